/*
 * Holds the raw text of one feed entry's child tags while parseXml runs.
 */
package jp.gr.bio.aed.db;

public class RssItem {
    public String title = "";
    public String updated = "";
    public String content = "";
    public String point = "";
    public String data = "";
    public String datakey = "";
}
