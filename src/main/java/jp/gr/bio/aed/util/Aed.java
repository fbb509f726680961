/*
 * Holds the preference keys, flags, file names and display constants used across the app, and
 * wraps one Activity to read and write its single preference file named by PREFERENCES_FILE. The
 * registration screen's working record lives in those preferences as strings.
 * clearSharedPreferences resets every record key to blank or zero, marks the mode NEW and deletes
 * the stored photo files. setItemSharedPreferences copies a database Item in and marks the mode
 * MODIFY. Each writer builds one editor and commits once, so a batch of keys lands together;
 * createFile and checkNull are small helpers for writing text files and normalizing null strings.
 */
package jp.gr.bio.aed.util;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import jp.gr.bio.aed.core.util.SimpleTime;
import jp.gr.bio.aed.db.Item;

public class Aed {

	// アンドロイド端末のシェアドプレファレンス識別ID
	public static final String PREFERENCES_FILE = "AedChecker";

	/**
	 * Bare file names with no directory part, for the RSS XML document and its backup copy.
	 */
	public static final String RSS_XML_FILE = "aedGeoRss.xml";
	public static final String RSS_XML_BAK_FILE = "aedGeoRssBackup.xml";
	
	public static final String ITEM_LATITUDE        = "ITEM_LATITUDE";
	public static final String ITEM_LONGITUDE       = "ITEM_LONGITUDE";
	public static final String ITEM_ADDRESS         = "ITEM_ADDRESS";
	public static final String ITEM_NAME            = "ITEM_NAME";
	public static final String ITEM_DETAIL          = "ITEM_DETAIL";
	public static final String ITEM_DEFAULT_DATE    = "ITEM_DEFAULT_DATE";
	public static final String ITEM_DEFAULT_NO      = "ITEM_DEFAULT_NO";
	public static final String ITEM_DEFAULT_TEST    = "ITEM_DEFAULT_TEST";
	public static final String ITEM_PAT_ADULT_SUM   = "ITEM_PAT_ADULT_SUM";
	public static final String ITEM_PAT_ADULT_PARTS = "ITEM_PAT_ADULT_PARTS";
	public static final String ITEM_PAT_CHILD_SUM   = "ITEM_PAT_CHILD_SUM";
	public static final String ITEM_PAT_CHILD_PARTS = "ITEM_PAT_CHILD_PARTS";
	public static final String ITEM_BATTERY_CHARGE  = "ITEM_BATTERY_CHARGE";
	public static final String ITEM_BATTERY_CHANGE_DATE = "ITEM_BATTERY_CHANGE_DATE";
	/**
	 * Used as a prefix: this and ITEM_PAT_AMOUNT each get a digit 0 to 5 appended, giving six keys
	 * apiece, ITEM_PAT_EXPIRE_DATE0 through ITEM_PAT_EXPIRE_DATE5.
	 */
	public static final String ITEM_PAT_EXPIRE_DATE = "ITEM_PAT_EXPIRE_DATE";
	public static final String ITEM_PAT_AMOUNT      = "ITEM_PAT_AMOUNT";
	public static final String ITEM_PHOTO_URL       = "ITEM_PHOTO_URL";
	public static final String ITEM_RECORD_ID          = "ITEM_RECORD_ID";

	public static final String ITEM_SETTING_WEB_URL       = "ITEM_SETTING_WEB_URL";
	public static final String ITEM_SETTING_FTP_URL       = "ITEM_SETTING_FTP_URL";
	public static final String ITEM_SETTING_FTP_USER      = "ITEM_SETTING_FTP_USER";
	public static final String ITEM_SETTING_FTP_PASSWORD  = "ITEM_SETTING_FTP_PASSWORD";
	public static final String ITEM_SETTING_BLOG_URL      = "ITEM_SETTING_BLOG_URL";
	public static final String ITEM_SETTING_BLOG_USER     = "ITEM_SETTING_BLOG_USER";
	public static final String ITEM_SETTING_BLOG_PASSWORD = "ITEM_SETTING_BLOG_PASSWORD";
	public static final String ITEM_SETTING_PICASA_USER   = "ITEM_SETTING_PICASA_USER";
	public static final String ITEM_SETTING_PICASA_PASSWORD = "ITEM_SETTING_PICASA_PASSWORD";
	public static final String ITEM_SETTING_PICASA_ALBUM  = "ITEM_SETTING_PICASA_ALBUM";
	
	public static final String ITEM_SEARCH_SORT       = "ITEM_SEARCH_SORT";
	public static final String ITEM_SEARCH_SORT_COUNT   = "ITEM_SEARCH_SORT_COUNT";
	public static final String ITEM_SEARCH_SORT_WORD  = "ITEM_SEARCH_SORT_WORD";
	
	/**
	 * Values stored under the MODE_REGIST key: NEW after clearSharedPreferences, MODIFY after
	 * setItemSharedPreferences.
	 */
	public static final String FLAG_REGIST_NEW    = "NEW";
	public static final String FLAG_REGIST_MODIFY = "MODIFY";

	/**
	 * Values read under the MODE_SETTING key; ItemSelection.isFirstSetting treats a missing key as
	 * NG.
	 */
	public static final String FLAG_SETTING_OK    = "OK";
	public static final String FLAG_SETTING_NG    = "NG";

	public static final String FLAG_PHOTO_RETAKE_OK    = "OK";
	public static final String FLAG_PHOTO_RETAKE_NG    = "NG";

	public static final String FLAG_PAT_ADULT = "ADOULT";
	public static final String FLAG_PAT_CHILD = "CHILD";

	public static final String MODE_REGIST        = "MODE_REGIST";

	public static final String MODE_SETTING       = "MODE_SETTING";
	
	public static final String MODE_PHOTO_RETAKE  = "MODE_PHOTO_RETAKE";
	
	public static final String MODE_PAT           = "MODE_PAT";

	public static final String IMAGE_DIR          = "images";
	
	/**
	 * Photo and preview are kept under /data/data/<package>/photo/, the path
	 * clearSharedPreferences builds from packageName.
	 */
	public static final String PHOTO_DIR          = "photo";
	public static final String PHOTO_NAME          = "aed.jpg";
	public static final String PHOTO_PREVIEW_NAME  = "aedPreview.jpg";

	public static final String LOCK_FILE = "AED_LOCK.png";
	public static final String TIME_CHECK_FILE = "AED_TIME_CHECK.png";
	
	public static final String LIST_BG_COLOR_EVEN = "#e5e5ecF9";
	public static final String LIST_BG_COLOR_ODD = "#F6F6F6F3";

	public static final String IMAGE_WIDTH_MAP   = "128";
	public static final String IMAGE_HEIGHT_MAP  = "96";
	
	public static final String IMAGE_WIDTH_BLOG   = "256";
	public static final String IMAGE_HEIGHT_BLOG  = "192";
	
	public AedLog aedLog;
	
	public String packageName;

	public Activity activity;

	/**
	 * Private, so every Aed is built with an Activity; each preference method dereferences
	 * activity.
	 */
	private Aed() {}

	public Aed(Activity activity) {
		this.activity = activity;
		aedLog = new AedLog("Aed");
		packageName = activity.getPackageName();
	}
	
	/**
	 * Opens the same file and mode that every writer here uses, so readers see what those writers
	 * committed.
	 */
	public SharedPreferences getSharedPreferences() {
		return activity.getSharedPreferences(PREFERENCES_FILE, sharedPreferencesMode);
	}
	
	/**
	 * Copies every entry of the map into preferences in one commit; a null or empty map writes
	 * nothing. Keys and values pass through checkNull, so null or the text "null" is stored as an
	 * empty string.
	 */
	public void setSharedPreferences(HashMap<String,String> tmpHashMap) {
		if (tmpHashMap != null) {
			Set<String> itemSet = tmpHashMap.keySet();	
			if (itemSet != null && !itemSet.isEmpty()) {
				SharedPreferences sp = activity.getSharedPreferences(PREFERENCES_FILE, sharedPreferencesMode);
				SharedPreferences.Editor spe = sp.edit();
				
				Iterator<String> i = itemSet.iterator();
				while (i.hasNext()) {
					String key = checkNull(i.next());
					String val = checkNull(tmpHashMap.get(key));
					spe.putString(key, val);
				}
				// commit writes synchronously before returning, so a read straight after sees the
				// new values.
				spe.commit();
			}
		}
	}
	
	/**
	 * Single-key write: a null key is ignored, but the value is stored as given, without
	 * checkNull.
	 */
	public void setSharedPreferences(String key, String val) {
		if (key != null) {
			SharedPreferences sp = activity.getSharedPreferences(PREFERENCES_FILE, sharedPreferencesMode);
			SharedPreferences.Editor spe = sp.edit();
			spe.putString(key, val); 
			spe.commit();
		}
	}
	
	// アンドロイドでシェアドプレファレンスにモードを指定しない場合に定義
	public int sharedPreferencesMode = 0;

	/**
	 * Resets the working record to its empty state: numeric fields get "0", the test and battery
	 * choices get "-1", text and dates get "", and all six expire/amount slot pairs are cleared.
	 * It then makes sure the photo directory exists and deletes both the photo and its preview, so
	 * no old image carries into the next record.
	 */
	public void clearSharedPreferences() {

		SharedPreferences sp = activity.getSharedPreferences(PREFERENCES_FILE, sharedPreferencesMode);
		SharedPreferences.Editor spe = sp.edit();
		
		spe.putString(ITEM_LATITUDE, "0");
		spe.putString(ITEM_LONGITUDE, "0");
		spe.putString(ITEM_ADDRESS, "");
		spe.putString(ITEM_NAME, "");
		spe.putString(ITEM_DETAIL, "");
		spe.putString(ITEM_DEFAULT_DATE, "");
		spe.putString(ITEM_DEFAULT_NO, "");
		spe.putString(ITEM_DEFAULT_TEST, "-1");
		spe.putString(ITEM_BATTERY_CHARGE, "-1");
		spe.putString(ITEM_BATTERY_CHANGE_DATE, "");
		spe.putString(ITEM_PAT_ADULT_SUM, "0");
		spe.putString(ITEM_PAT_ADULT_PARTS, "0");
		spe.putString(ITEM_PAT_CHILD_SUM, "0");
		spe.putString(ITEM_PAT_CHILD_PARTS, "0");
		for (int i=0; i<6; i++) {
			spe.putString((ITEM_PAT_EXPIRE_DATE + i), "");
			spe.putString((ITEM_PAT_AMOUNT + i), "0");
		}

		spe.putString(ITEM_PHOTO_URL, "");

		spe.putString(ITEM_RECORD_ID, "");
		
		spe.putString(MODE_REGIST, FLAG_REGIST_NEW);
		
		spe.commit();
		
		String saveDir = "/data/data/"+ packageName +"/"+ PHOTO_DIR +"/";
		String photoPath = saveDir + PHOTO_NAME;
		String photoPreviewPath = saveDir + PHOTO_PREVIEW_NAME;

		File dirP = new File(saveDir);
		aedLog.v("photoDir.exists()", dirP.exists()+"");
		if (!dirP.exists()) {
			dirP.mkdirs();
		}
		
		// Each file is deleted only if present, so a run with no photo taken yet passes without
		// error.
		File file = new File(photoPath);
		if (file.exists()) {
			file.delete();
		}

		File file2 = new File(photoPreviewPath);
		if (file2.exists()) {
			file2.delete();
		}
		
	}

	/**
	 * Loads an Item into the working record and marks it MODIFY; item must not be null.
	 */
	public void setItemSharedPreferences(Item item) {

		SharedPreferences sp = activity.getSharedPreferences(PREFERENCES_FILE, sharedPreferencesMode);
		SharedPreferences.Editor spe = sp.edit();
		
		// Degrees become integer millionths: 12.5 gives 12500000, and -0.0000015 gives -1 because
		// the int cast truncates toward zero. This matches the "0" written by
		// clearSharedPreferences.
		spe.putString(ITEM_LATITUDE, ""+ (int)(item.latitude * 1000000.0));
		spe.putString(ITEM_LONGITUDE, ""+ (int)(item.longitude * 1000000.0));
		spe.putString(ITEM_ADDRESS, item.address);
		spe.putString(ITEM_NAME, item.name);
		spe.putString(ITEM_DETAIL, item.detail);
		// ITEM_DEFAULT_DATE gets the current time in the Asia/Tokyo zone, not a value from the
		// item: a slash-separated date and a colon-separated time from SimpleTime joined by a
		// space.
		SimpleTime simpleTime = new SimpleTime(TimeZone.getTimeZone("Asia/Tokyo"));
		String nowDateAndTime = simpleTime.getYearMonthDay00("/") +" "+ simpleTime.getHour24Minute00(":", 10);
		spe.putString(ITEM_DEFAULT_DATE, nowDateAndTime);
		spe.putString(ITEM_DEFAULT_NO, item.defaultNo);
		spe.putString(ITEM_DEFAULT_TEST, ""+ item.defaultTest);
		spe.putString(ITEM_BATTERY_CHARGE, ""+ item.batteryCharge);
		spe.putString(ITEM_BATTERY_CHANGE_DATE, item.batteryChangeDate);
		spe.putString(ITEM_PAT_ADULT_SUM, ""+ item.patAdultSum);
		spe.putString(ITEM_PAT_ADULT_PARTS, item.patAdultParts);
		spe.putString(ITEM_PAT_CHILD_SUM, ""+ item.patChildSum);
		spe.putString(ITEM_PAT_CHILD_PARTS, item.patChildParts);
		// Unlike the other fields, these six slot pairs are not read from the item; they are reset
		// to "" and "0" exactly as in clearSharedPreferences.
		for (int i=0; i<6; i++) {
			spe.putString((ITEM_PAT_EXPIRE_DATE + i), "");
			spe.putString((ITEM_PAT_AMOUNT + i), "0");
		}
		spe.putString(ITEM_PHOTO_URL, item.photoUrl);
		
		spe.putString(ITEM_RECORD_ID, item.recordId);
		
		spe.putString(MODE_REGIST, FLAG_REGIST_MODIFY);
		
		spe.commit();
		
	}

	/**
	 * Writes str to filePath. With mode true an existing file is overwritten; with mode false the
	 * write happens only when the file does not yet exist, leaving any existing file untouched. An
	 * IOException is logged and rethrown as a RuntimeException.
	 */
	public void createFile(String filePath, String str, boolean mode) throws Exception {
		FileWriter fw = null;
		try {
			File file = new File(filePath);
			if (mode || file == null || (!file.exists())) {
				file.createNewFile();
				fw = new FileWriter(file);
				fw.write(str);
				fw.close();
				// Clearing the reference keeps finally from closing the writer twice; it stays
				// non-null only if the write threw, and then finally closes it.
				fw = null;
			}
		} catch(IOException e) {
			aedLog.error(e);
			throw new RuntimeException(e);
		} finally {
			if (fw != null) {
				fw.close();
			}
		}
	}

	/**
	 * Returns defaultStr for null and for the literal text "null", which is what string
	 * concatenation makes of a null reference; any other value, "" included, comes back unchanged.
	 */
	public String checkNull(String str, String defaultStr) {
		if (str == null || "null".equals(str)) {
			str = defaultStr;
		}
		return str;
	}
	
	public String checkNull(String str) {
		return checkNull(str, "");
	}
	
}
