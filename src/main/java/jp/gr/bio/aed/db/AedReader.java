/*
 * Refreshes the shared AED list from a server: FTP is used to see whether aedGeoRss.xml has
 * changed and to hold a lock file while reading, and the feed itself is downloaded over HTTP from
 * the configured web URL. read() runs its steps in a fixed order: connect, binary login, change
 * check, lock, parse, unlock. Each step that fails appends its own localized line to message and
 * rethrows, so the outer handler adds a closing line, removes the lock if this call created it,
 * and returns false. parseXml() turns each feed entry into an Item and appends it to itemList,
 * which read() hands to ItemSearch.set together with the feed's modification time. getMessage()
 * returns the accumulated text once read() has finished.
 */
package jp.gr.bio.aed.db;

import android.content.SharedPreferences;
import android.util.Xml;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import jp.gr.bio.aed.R;
import jp.gr.bio.aed.core.util.SimpleTime;
import jp.gr.bio.aed.core.util.StringModifer;
import jp.gr.bio.aed.util.Aed;
import jp.gr.bio.aed.util.AedLog;
import jp.gr.bio.aed.util.ItemSelection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AedReader {
	private Aed aed;
	private AedLog aedLog;
	private ItemSelection itemSelection;
	private StringModifer sm = new StringModifer();
	private StringBuffer message;
	private String packageName;
	/**
	 * Filled by parseXml; this same list object is passed to ItemSearch.set, so ItemSearch keeps a
	 * reference to it rather than a separate list.
	 */
	private ArrayList<Item> itemList;

    private String httpUrl = null;
    private String ftpUrl = null;
    private String ftpUsername = null;
    private String ftpPassword = null;
    private SimpleTime simpleTimeNow;
    private String ls = System.getProperty("line.separator");

    public int lastUpdate;
    /**
     * Set in the lock step and read again by the outer handler, where it chooses between the
     * conflict message and the general FTP failure message.
     */
    private boolean isLock;

	@SuppressWarnings("unused")
	private AedReader() {
	}

	/**
	 * コンストラクタ
	 *
	 * @param aed
	 */
	public AedReader(Aed aed) {
		this.aed = aed;
		packageName = aed.packageName;
		aedLog = new AedLog("AedReader");
		itemSelection = new ItemSelection(aed);
		message = new StringBuffer();
		itemList = new ArrayList<Item>();
		simpleTimeNow = new SimpleTime(TimeZone.getTimeZone("Asia/Tokyo"));

		// Each setting falls back to an empty string when unset. httpUrl is used as a plain prefix
		// of "aedGeoRss.xml", so it must already end with the path separator.
		SharedPreferences sharedPreferences = aed.getSharedPreferences();
		httpUrl = sharedPreferences.getString("ITEM_SETTING_WEB_URL", "");
		ftpUrl = sharedPreferences.getString("ITEM_SETTING_FTP_URL", "");
		ftpUsername = sharedPreferences.getString("ITEM_SETTING_FTP_USER", "");
		ftpPassword = sharedPreferences.getString("ITEM_SETTING_FTP_PASSWORD", "");
	}

	/**
	 * セットアップ
	 */
	public boolean read() {
		boolean isConnect = false;
		boolean isCreateLock = false;
		boolean isCheckServer = false;
		boolean isExistRssXml;
		boolean isProcessComplete = true;
        // Makes sure the ItemSearch singleton exists and holds this aed before the static list is
        // replaced further down.
        ItemSearch.getInstance(aed);
        FTPClient ftp = null;
        try {
            try {
                ftp = new FTPClient();
                ftp.setRemoteHost(ftpUrl);
                ftp.connect();
                isConnect = true;
            } catch (Exception e) {
                aedLog.error(e);
                message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_server)).append("\n");
                // Every stage logs, appends its own message and wraps the failure in a
                // RuntimeException, so control jumps to the outer catch, which sets the false
                // result.
                throw new RuntimeException(e);
            }

            aedLog.v("FTP_01 isConnect", ""+isConnect);

            try{
                ftp.login(ftpUsername, ftpPassword);
                ftp.setType(FTPTransferType.BINARY);
                aedLog.v("FTP_02 login", "OK");
            } catch (Exception e) {
                aedLog.error(e);
                message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_login)).append("\n");
                throw new RuntimeException(e);
            }

            try {
                isExistRssXml = ftp.exists("aedGeoRss.xml");
                aedLog.v("FTP_04 isExistRssXml", "" + isExistRssXml);
                if (isExistRssXml) {
                    // A change is any difference from the time stored with the current list.
                    // Because ItemSearch.lastUpdate starts at 0, the first read in a process
                    // refreshes unless the server reports time 0.
                    long xmlTimeLong = ftp.modtime("aedGeoRss.xml").getTime();
                    if (ItemSearch.lastUpdate != xmlTimeLong) {
                        isCheckServer = true;
                    }
                    aedLog.v("FTP_04 isCheckServer", "" + isCheckServer);
                }else{
                    // Signals a missing feed with the "NO FILE" message, so the catch below can
                    // tell it apart from an FTP error.
                    throw new RuntimeException("NO FILE");
                }
            } catch (Exception e) {
                aedLog.error(e);
                // The "NO FILE" case selects search_ms_error_ftp_read; any other failure in this
                // step selects search_ms_error_ftp_not_exist.
                if ("NO FILE".equals(e.getMessage())){
                    message.append(aed.activity.getString(R.string.search_ms_error_ftp_read)).append("\n");
                }else {
                    message.append(aed.activity.getString(R.string.search_ms_error_ftp_not_exist)).append("\n");
                }
                throw new RuntimeException(e);
            }

            // When nothing changed, the lock, download and cleanup are all skipped and read()
            // still returns true.
            if (isCheckServer){
                try {
                    String localLockUrl = "/data/data/" + packageName + "/AED_TIME_CHECK.png";
                    String localLockFileUrl = "/data/data/" + packageName + "/AED_LOCK.png";
                    // Two marker files are created locally under the app's data directory, with
                    // contents "0" and "1", and are then uploaded below.
                    aed.createFile(localLockUrl, "0", false);
                    aed.createFile(localLockFileUrl, "1", false);
                    aedLog.v("FTP_03_01 create", "OK");
                    // Uploading the time-check file and reading its modtime gives the server's
                    // current time, so the lock's age is measured on the server's own clock and
                    // not on the device clock.
                    ftp.put(localLockUrl, "AED_TIME_CHECK.png");
                    aedLog.v("FTP_03_02 up", "OK");
                    Date checkTime = ftp.modtime("AED_TIME_CHECK.png");
                    long checkTimeLong = checkTime.getTime();
                    aedLog.v("ftp 03_03 checkTime",  checkTimeLong + "");

                    isLock = ftp.exists("AED_LOCK.png");
                    aedLog.v("FTP_03_04 isLock", ""+isLock);

                    if (isLock) {
                        long lockTimeLong =  ftp.modtime("AED_LOCK.png").getTime();
                        // A lock older than five minutes (300000 ms) by server time counts as
                        // stale and is overridden. For example, a check time of 1,000,000 and a
                        // lock time of 650,000 differ by 350,000 ms, so the lock is ignored.
                        if (checkTimeLong - lockTimeLong > 1000 * 60 * 5) {
                            isLock = false;
                        }
                    }
                    aedLog.v("FTP_03_05 isLock", ""+isLock);

                    // A live lock aborts with isLock still true, and that value later selects the
                    // conflict message.
                    if(isLock){
                        throw new RuntimeException("LOCK_FILE ERROR");
                    }
                    aedLog.v("FTP_03_06 lock", "OK");
                    // Overwrites any stale lock. From here on isCreateLock marks that this call
                    // owns the lock and must remove it on failure.
                    ftp.put(localLockFileUrl, "AED_LOCK.png");
                    isCreateLock = true;
                    aedLog.v("FTP_03_07 up lock", "OK");

                } catch (Exception e) {
                    aedLog.error(e);
                    // A lock conflict adds no line in this step; the outer handler reports the
                    // conflict instead.
                    if (!isLock) {
                        message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_look)).append("\n");
                    }
                    throw new RuntimeException(e);
                }

                if (isExistRssXml) {
                    try {
                        // Re-read now that the lock is held, so the list is stored with the
                        // modification time seen under the lock; parsing is skipped if
                        // ItemSearch.lastUpdate already matches it.
                        long xmlTimeLong = ftp.modtime("aedGeoRss.xml").getTime();
                        if (ItemSearch.lastUpdate == xmlTimeLong) {
                            aedLog.v("FTP_05 lastUpdate", "OLD");
                        } else {
                            parseXml();
                            aedLog.v("FTP_05 readRssFile", "OK");
                            // The list and the time are stored together, so the next read compares
                            // against exactly the version that was parsed.
                            ItemSearch.set(itemList, xmlTimeLong);
                        }
                    } catch (Exception e) {
                        aedLog.error(e);
                        message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_get)).append("\n");
                        throw new RuntimeException(e);
                    }
                }

                try {
                    // Both markers are removed on success. The exists checks keep an
                    // already-missing file from failing this step.
                    if (ftp.exists("AED_LOCK.png")) {
                        ftp.delete("AED_LOCK.png");
                    }
                    if (ftp.exists("AED_TIME_CHECK.png")) {
                        ftp.delete("AED_TIME_CHECK.png");
                    }
                    aedLog.v("FTP_07 lock clear", "OK");
                } catch (Exception e) {
                    aedLog.error(e);
                    message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_delete)).append("\n");
                    throw new RuntimeException(e);
                }
            }
            ftp.quit();
            // Clearing ftp after quit keeps the finally block from quitting a second time.
            ftp = null;
            aedLog.v("FTP99 END");
        } catch (Exception e) {
            aedLog.error(e);
            // Reached from any failed stage. A conflict adds regist_condition_ms_error_conflict
            // and every other failure adds search_ms_error_ftp, after that stage's own line.
            isProcessComplete = false;
            if(isLock){
                message.append(aed.activity.getString(R.string.regist_condition_ms_error_conflict));
            }else{
                message.append(aed.activity.getString(R.string.search_ms_error_ftp));
            }
            // Cleanup runs only when this call uploaded the lock, so this block never deletes a
            // lock held by another client. A failed cleanup only adds a message.
            if (isCreateLock) {
                try {
                    if (ftp.exists("AED_LOCK.png")) {
                        ftp.delete("AED_LOCK.png");
                    }
                    if (ftp.exists("AED_TIME_CHECK.png")) {
                        ftp.delete("AED_TIME_CHECK.png");
                    }
                    aedLog.v("FTP_08 lock clear", "OK");
                } catch (Exception ee) {
                    aedLog.error(ee);
                    message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_delete));
                }
            }
        } finally {
            // Runs only on failure after a successful connect, because the success path has
            // already set ftp to null; errors from quit are only logged.
            if (ftp != null && isConnect) {
                try {
                    ftp.quit();
                } catch (Exception e) {
                    aedLog.error(e);
                }
            }
        }
		return isProcessComplete;
	}

    /**
     * Downloads the feed over HTTP and builds one Item per entry element, appending each to
     * itemList. Failures after the stream opens, including a missing JSON key or a malformed
     * number, are logged and rethrown as RuntimeException; failures while opening the URL
     * propagate as IOException.
     */
    public void parseXml() throws IOException, XmlPullParserException {
        String RSS_FEED_URL = httpUrl + "aedGeoRss.xml";
        URL rssUrl = new URL(RSS_FEED_URL);
        InputStream is = rssUrl.openConnection().getInputStream();
        RssItem currentRssItem = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            // A null encoding tells the pull parser to detect the encoding from the document.
            parser.setInput(is, null);
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Child tags are read only between an entry's start and end tags; those
                        // outside an entry are ignored because currentRssItem is still null.
                        if (name.equals("entry")) {
                            currentRssItem = new RssItem();
                        } else if (currentRssItem != null) {
                            if (name.equals("title")) {
                                // nextText consumes the element's text and its end tag, so the
                                // END_TAG case below only sees closing entry tags and other
                                // elements that had no text read.
                                currentRssItem.title = parser.nextText();
                            } else if (name.equals("updated")) {
                                currentRssItem.updated = parser.nextText();
                            } else if (name.equals("content")) {
                                currentRssItem.content = parser.nextText();
                            } else if (name.equals("point")) {
                                currentRssItem.point = parser.nextText();
                            } else if (name.equals("data")) {
                                currentRssItem.data = parser.nextText();
                            } else if (name.equals("datakey")) {
                                currentRssItem.datakey = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("entry")) {
                            Item item = new Item();
                            item.recordId = currentRssItem.datakey;
                            item.updated = currentRssItem.updated;

                            // Only when the parsed point yields exactly two parts are they taken,
                            // first as latitude and second as longitude; otherwise both stay 0.
                            String[] pointArray = sm.parse(currentRssItem.point, ",");
                            if (null != pointArray && pointArray.length == 2) {
                                item.latitude = Double.parseDouble(pointArray[0]);
                                item.longitude = Double.parseDouble(pointArray[1]);
                            }

                            // Every key read below must be present in the data object, and chk and
                            // charge must be integer strings; otherwise the whole parse fails.
                            JSONObject jsonData = new JSONObject(currentRssItem.data);
                            item.name = jsonData.getString("name");
                            item.address = sm.substitute(jsonData.getString("addr"), "<br>", ls);
                            item.detail = sm.substitute(jsonData.getString("exp"), "<br>", ls);
                            item.defaultDate = itemSelection.getDateAndTime(jsonData.getString("date"));
                            item.defaultNo = jsonData.getString("no");
                            item.defaultTest = Integer.parseInt(jsonData.getString("chk"));
                            item.batteryCharge = Integer.parseInt(jsonData.getString("charge"));
                            item.batteryChangeDate = itemSelection.getDate(jsonData.getString("exchange"));
                            item.photoUrl = jsonData.getString("photo");

                            //Arrays.sort() 用ソートキー再構築
                            int[] dateTimeArray = itemSelection.getBreakDateAndTime(item.defaultDate);
                            // Concatenates the five parts from getBreakDateAndTime, with the last
                            // four passed through sm.xx, into one long number that ComparatorDate
                            // sorts by.
                            item.date = Long.parseLong(String.valueOf(dateTimeArray[0]) + sm.xx(dateTimeArray[1]) + sm.xx(dateTimeArray[2]) + sm.xx(dateTimeArray[3]) + sm.xx(dateTimeArray[4]));

                            StringBuilder sbAdult = new StringBuilder();
                            StringBuilder sbChild = new StringBuilder();
                            int sumAdult = 0;
                            int sumChild = 0;
                            // A pad with type "1" counts as adult and any other type as child.
                            // Each pad adds "limit,vol" to its list, joined by "|", and adds vol
                            // to its sum: adult pads with vol 2 and 1 give patAdultSum 3 and parts
                            // "d1,2|d2,1".
                            JSONArray jsonArray = jsonData.getJSONArray("pad");
                            for( int i = 0, size = jsonArray.length(); i < size; i++ ) {
                                JSONObject padData = jsonArray.getJSONObject(i);
                                if("1".equals(padData.getString("type"))) {
                                    if(sbAdult.length() > 0){
                                        sbAdult.append("|");
                                    }
                                    sbAdult.append(itemSelection.getDate(padData.getString("limit"))).append(",").append(padData.getString("vol"));
                                    sumAdult = sumAdult + Integer.parseInt(padData.getString("vol"));
                                } else {
                                    if(sbChild.length() > 0){
                                        sbChild.append("|");
                                    }
                                    sbChild.append(itemSelection.getDate(padData.getString("limit"))).append(",").append(padData.getString("vol"));
                                    sumChild = sumChild + Integer.parseInt(padData.getString("vol"));
                                }
                            }
                            item.patAdultParts = sbAdult.toString();
                            item.patChildParts = sbChild.toString();
                            item.patAdultSum = sumAdult;
                            item.patChildSum = sumChild;
                            itemList.add(item);
                        }
                        break;
                }
            }
        } catch (Exception e){
            aedLog.error(e);
            throw new RuntimeException(e);
        } finally {
            // Closed on every exit path from the parse, including failures.
            is.close();
        }
    }

	public String getMessage() {
		return message.toString();
	}
}
