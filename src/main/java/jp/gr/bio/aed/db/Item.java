/*
 * Holds one AED record built by AedReader.parseXml; meter is filled only by ItemSearch distance
 * sorting, date is the numeric sort key, and -1 marks an unset test or charge value.
 */
package jp.gr.bio.aed.db;

public class Item {
	public String recordId = "";
	public String updated = "";
	public String photoUrl = "";
	public double meter = 0;
	public long date = 0;
	public double latitude = 0;
	public double longitude = 0;
	public String address = "";
	public String name = "";
	public String detail = "";
	public String defaultDate = "";
	public String defaultNo = "";
	public int defaultTest = -1;
	public int batteryCharge = -1;
	public String batteryChangeDate = "";
	public int patAdultSum = 0;
	public String patAdultParts = "";
	public int patChildSum = 0;
	public String patChildParts = "";
}
