/*
 * Turns resource string arrays into spinner contents and lookups, and converts dates between a
 * slash-separated form and an RSS timestamp form. Four choice lists each come as a label array and
 * an id array loaded once in the constructor. addArray fills an adapter with labels in array
 * order, so a spinner position equals the array index, which getSpinnerPosition and getSpinnerName
 * use to map a stored id back to a position or label. The date methods split strings by fixed
 * character positions and rebuild them with the other separators. isFirstSetting reads the
 * settings flag through the shared Aed.
 */
package jp.gr.bio.aed.util;

import android.content.SharedPreferences;
import android.widget.ArrayAdapter;

import jp.gr.bio.aed.R;
import jp.gr.bio.aed.core.util.StringModifer;

public class ItemSelection {

	private Aed aed;
	
	/**
	 * Label and id arrays are parallel pairs: index i of an id array names the same choice as
	 * index i of its label array.
	 */
	public String[] defaultTestArray;
	public String[] defaultTestIdArray;
	
	public String[] batteryChargeArray;
	public String[] batteryChargeIdArray;

	public String[] sortArray;
	public String[] sortIdArray;

	public String[] sortCountArray;
	public String[] sortCountIdArray;
	
	
	private ItemSelection() {}

	/**
	 * Loads all eight arrays from the Activity's resources at construction, so the Aed must
	 * already hold its Activity.
	 */
	public ItemSelection(Aed aed) {
		this.aed = aed;
		
		defaultTestArray = aed.activity.getResources().getStringArray(R.array.regist_condition_al_default_test);
		defaultTestIdArray = aed.activity.getResources().getStringArray(R.array.regist_condition_al_default_test_id);
		
		batteryChargeArray = aed.activity.getResources().getStringArray(R.array.regist_condition_al_battery_charge);
		batteryChargeIdArray = aed.activity.getResources().getStringArray(R.array.regist_condition_al_battery_charge_id);

		sortArray = aed.activity.getResources().getStringArray(R.array.search_condition_al_sort);
		sortIdArray = aed.activity.getResources().getStringArray(R.array.search_condition_al_sort_id);

		sortCountArray = aed.activity.getResources().getStringArray(R.array.search_condition_al_sort_count);
		sortCountIdArray = aed.activity.getResources().getStringArray(R.array.search_condition_al_sort_count_id);
		
	}

	public ArrayAdapter<String> addDefaultTestArray(ArrayAdapter<String> tmpStringArrayAdapter) {
		return addArray(tmpStringArrayAdapter, defaultTestArray);
	}

	public ArrayAdapter<String> addBatteryChargeArray(ArrayAdapter<String> tmpStringArrayAdapter) {
		return addArray(tmpStringArrayAdapter, batteryChargeArray);
	}

	public ArrayAdapter<String> addSortArray(ArrayAdapter<String> tmpStringArrayAdapter) {
		return addArray(tmpStringArrayAdapter, sortArray);
	}

	public ArrayAdapter<String> addSortCountArray(ArrayAdapter<String> tmpStringArrayAdapter) {
		return addArray(tmpStringArrayAdapter, sortCountArray);
	}

	/**
	 * Appends each label in order, so a label's adapter position equals its index in the array,
	 * and hence in the id array; the same adapter is returned.
	 */
	public ArrayAdapter<String> addArray(ArrayAdapter<String> tmpStringArrayAdapter, String[] array) {
		for (int i=0; i<array.length; i++) {
			tmpStringArrayAdapter.add(array[i]);
		}
		return tmpStringArrayAdapter;
	}

	public int getDefaultTestPosition(String selectItem) {
		return getSpinnerPosition(selectItem, defaultTestIdArray);
	}

	public int getBatteryChargePosition(String selectItem) {
		return getSpinnerPosition(selectItem, batteryChargeIdArray);
	}

	public int getSortPosition(String selectItem) {
		return getSpinnerPosition(selectItem, sortIdArray);
	}

	public int getSortCountPosition(String selectItem) {
		return getSpinnerPosition(selectItem, sortCountIdArray);
	}

	/**
	 * Linear search for selectItem among the ids. It returns 0 both for a match at index 0 and for
	 * no match, so an unknown id selects the first entry. A null selectItem throws
	 * NullPointerException.
	 */
	public int getSpinnerPosition(String selectItem, String[] array) {
		int returnInt = 0;
		
		for (int i=0; i<array.length; i++) {
			if (selectItem.equals(array[i])) {
				returnInt = i;
				break;
			}
		}
		
		return returnInt;
	}
	
	public String getDefaultTestName(String selectItem) {
		return getSpinnerName(selectItem, defaultTestIdArray, defaultTestArray);
	}

	public String getBatteryChargeName(String selectItem) {
		return getSpinnerName(selectItem, batteryChargeIdArray, batteryChargeArray);
	}

	/**
	 * Same search as getSpinnerPosition, but returns the label at the matching index, or "" when
	 * no id matches.
	 */
	public String getSpinnerName(String selectItem, String[] idArray, String[] nameArray) {
		String returnStr = "";
		
		for (int i=0; i<idArray.length; i++) {
			if (selectItem.equals(idArray[i])) {
				returnStr = nameArray[i];
				break;
			}
		}
		
		return returnStr;
	}

	private StringModifer sm = new StringModifer();

	public String getJoinDate(int year, int month, int dayOfMonth) {
		String joinDate = year+"/"+sm.xx(month)+"/"+sm.xx(dayOfMonth);
		return joinDate;
	}

	public String getJoinDateAndTime(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
		String joinDate = getJoinDate(year, month, dayOfMonth) +" "+ sm.xx(hourOfDay) +":"+ sm.xx(minute);
		return joinDate;
	}

	/**
	 * Reads a slash-style date by fixed positions: year from characters 0–3, month 5–6, day 8–9.
	 * When the string is at least 16 long it also reads hour 11–12 and minute 14–15. Separators
	 * are skipped, not checked. Null or input shorter than 10 gives all zeros, and non-digits in
	 * those spots throw NumberFormatException.
	 */
	public int[] getBreakDateAndTime(String str) {
		int[] returnIntArray = new int[5];
		if (str != null && str.length() >= 10) {
			returnIntArray[0] = Integer.parseInt(str.substring(0, 4));
			returnIntArray[1] = Integer.parseInt(str.substring(5, 7));
			returnIntArray[2] = Integer.parseInt(str.substring(8, 10));
			if (str.length() >= 16) {
				returnIntArray[3] = Integer.parseInt(str.substring(11, 13));
				returnIntArray[4] = Integer.parseInt(str.substring(14, 16));
			}
		}
		return returnIntArray;
	}	
	
	/**
	 * Same positions, but only for strings of exactly 20 characters, the length of the
	 * yyyy-MM-ddTHH:mm:ssZ form; seconds are ignored and any other length gives all zeros.
	 */
	public int[] getBreakRssDateAndTime(String str) {
		int[] returnIntArray = new int[5];
		if (str != null && str.length() == 20) {
			returnIntArray[0] = Integer.parseInt(str.substring(0, 4));
			returnIntArray[1] = Integer.parseInt(str.substring(5, 7));
			returnIntArray[2] = Integer.parseInt(str.substring(8, 10));
			returnIntArray[3] = Integer.parseInt(str.substring(11, 13));
			returnIntArray[4] = Integer.parseInt(str.substring(14, 16));
		}
		return returnIntArray;
	}	

	/**
	 * A year of 0 marks input too short to parse, and then "" is returned; the time part is fixed
	 * at 00:00:00Z whatever the input holds.
	 */
	public String getRssDate(String date) {
		String returnStr = "";
		int[] dateArray = getBreakDateAndTime(date);
		if (dateArray != null && dateArray[0] > 0) {
			returnStr = dateArray[0] +"-"+ sm.xx(dateArray[1]) +"-"+ sm.xx(dateArray[2]) +"T"+ "00:00:00Z";
		}
		return returnStr;
	}
	
	/**
	 * Like getRssDate, but carries over hour and minute, with seconds fixed at 00. A date-only
	 * input takes hour and minute from slots left at 0.
	 */
	public String getRssDateAndTime(String dateTime) {
		String returnStr = "";
		if (dateTime != null) {
			if (!"".equals(dateTime)) {
				int[] dateArray = getBreakDateAndTime(dateTime);
				if (dateArray != null && dateArray[0] > 0) {
					returnStr = dateArray[0] +"-"+ sm.xx(dateArray[1]) +"-"+ sm.xx(dateArray[2]) +"T"+ sm.xx(dateArray[3]) +":"+ sm.xx(dateArray[4]) +":"+ "00Z";
				}
			}
		}
		return returnStr;
	}
	
	/**
	 * Reverse of getRssDate: keeps only the date part of a 20-character RSS timestamp; other
	 * lengths give "".
	 */
	public String getDate(String rssDate) {
		String returnStr = "";
		int[] dateAndTimeArray = getBreakRssDateAndTime(rssDate);
		if (dateAndTimeArray != null && dateAndTimeArray[0] > 0) {
			returnStr = getJoinDate(dateAndTimeArray[0], dateAndTimeArray[1], dateAndTimeArray[2]);
		}
		return returnStr;
	}	
	
	/**
	 * Reverse of getRssDateAndTime: keeps date, hour and minute, dropping seconds; null, empty or
	 * wrong-length input gives "".
	 */
	public String getDateAndTime(String rssDateTime) {
		String returnStr = "";
		if (rssDateTime != null) {
			if (!"".equals(rssDateTime)) {
				int[] dateAndTimeArray = getBreakRssDateAndTime(rssDateTime);
				if (dateAndTimeArray != null && dateAndTimeArray[0] > 0) {
					returnStr = getJoinDateAndTime(dateAndTimeArray[0], dateAndTimeArray[1], dateAndTimeArray[2], dateAndTimeArray[3], dateAndTimeArray[4]);
				}
			}
		}
		return returnStr;
	}

	/**
	 * Returns true only when MODE_SETTING holds OK; preferences without that key read as NG and
	 * return false.
	 */
	public boolean isFirstSetting() {
		boolean returnBool = false;
		SharedPreferences sp = aed.getSharedPreferences();
		if (sp.getString(Aed.MODE_SETTING, Aed.FLAG_SETTING_NG).equals(Aed.FLAG_SETTING_OK)) {
			returnBool = true;
		}
		return returnBool;
	}

}
