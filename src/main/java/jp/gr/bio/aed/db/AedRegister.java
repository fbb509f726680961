/*
 * Publishes one AED's settings to three destinations in a fixed order: a photo upload to an album
 * service through PicasaUtil, a geo-tagged Atom feed kept on an FTP server, and a blog post sent
 * through XmlRpcUnitNewEntry. The constructor reads the settings from shared preferences and
 * filters and derives all values into fields. regist() then calls picasaRegist(), rssRegist() and
 * blogRegist() and stops at the first failure; each step appends a localized error text to a
 * shared buffer that getMessage() returns. The feed step guards the remote file with a lock file
 * whose age is measured with the server's own modification times. It merges the new entry into the
 * existing feed through parseXml() and uploads the result. Fields such as imageUrl and rssRecordId
 * are written by earlier steps and read by later ones, so the order of the calls matters.
 */
package jp.gr.bio.aed.db;

import android.content.SharedPreferences;
import android.util.Xml;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import jp.gr.bio.aed.R;
import jp.gr.bio.aed.core.util.HTMLFilter;
import jp.gr.bio.aed.core.util.SimpleTime;
import jp.gr.bio.aed.core.util.StringModifer;
import jp.gr.bio.aed.picasa.PicasaUtil;
import jp.gr.bio.aed.util.Aed;
import jp.gr.bio.aed.util.AedLog;
import jp.gr.bio.aed.util.ItemSelection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** AEDの登録処理を行う。
 * 
 * <p>設定画面等で入力されたAED情報をPicasa, RSS, Blogへ登録する。</p>
 */
public class AedRegister{
	// ----------------------------- 変数定義 -------------------------------
	/** アプリケーションパッケージ */
	private String packageName;
	/** Picasa,RSS,BLOGの登録結果メッセージ */
	private StringBuffer message;
	//
	private boolean isLock;				// RSSファイルがすでにロック状態か判断
	/**
	 * Key that identifies this AED's entry in the feed. regist() loads it from preferences,
	 * rssRegist() generates and saves one when it is empty, and it is written as the entry's
	 * datakey and as the blog's hidden rssDataKey, so parseXml() can find and replace the earlier
	 * entry for the same AED.
	 */
	private String rssRecordId;			// RSSの登録ID
	//
	private String httpUrl = null;		// RSS取得先URL
	/**
	 * Starts as the photo URL saved in preferences. picasaRegist() replaces it with the uploaded
	 * photo's URL when a local photo exists, and both generated documents add an image link only
	 * when it is non-null and non-empty.
	 */
	private String imageUrl= null;		// 画像URL
	/**
	 * FTP host for the feed; the username and password below are passed unchanged to
	 * FTPClient.login in rssRegist().
	 */
	private String ftpUrl = null;		// RSS登録先情報
	private String ftpUsername = null;	// RSS登録先情報
	private String ftpPassword = null;	// RSS登録先情報
	/**
	 * Blog endpoint and account, handed to the XmlRpcUnitNewEntry constructor in blogRegist().
	 */
	private String blogUrl = null;		// BLOG登録先情報
	private String blogUsername = null;	// BLOG登録先情報
	private String blogPassword = null;	// BLOG登録先情報
	/**
	 * Album account and album name used by picasaRegist(); the album name is resolved to an ID
	 * before any upload.
	 */
	private String picasaUsername = null;	// PICASA登録先情報
	private String picasaPassword = null;	// PICASA登録先情報
	private String picasaAlbum = null;		// PICASA登録先情報
	/**
	 * Line separator appended after every line of the generated feed and blog markup, and also
	 * used to turn "<br>" back into line breaks for the local item in MODIFY mode.
	 */
	private String ls = System.getProperty("line.separator");
	/**
	 * Scratch arrays shared by the constructor and the document builders. getRssHtml() and
	 * getBlogHtml() overwrite valueArray and valueRssArray while they loop, so these fields hold
	 * no lasting state.
	 */
	private String[] partsArray = null;
	private String[] valueArray = null;
	private String[] valueRssArray = null;
	private StringModifer sm = new StringModifer();
	// 設定画面で登録する項目
	private String latitude;
	private String longitude;
	private String address;
	private String name;
	private String detail;
	private String defaultDate;
	private String defaultNo;
	private String defaultTest;
	private String batteryCharge;
	private String batteryChangeDate;
	/**
	 * Pad entries as "|"-separated items, each a "date,amount" pair. The Sum strings next to them
	 * are used only when they are parsed to int for the local item in MODIFY mode.
	 */
	private String patAdultSum;
	private String patAdultParts;
	private String patChildSum;
	private String patChildParts;
	//
	private String addressHtml;
	/**
	 * HTML-filtered copies of the user text, taken before the plain fields are script-filtered.
	 * They go into the visible HTML of the feed entry and the blog post, while the plain fields go
	 * into the JSON, the post title and the local item.
	 */
	private String nameHtml;
	private String detailHtml;
	private String defaultNoHtml;
	//
	private String modeRegist;
	//
	private double latitudeDbl;
	/**
	 * Coordinates in degrees, derived in the constructor from the integer micro-degree strings in
	 * preferences.
	 */
	private double longitudeDbl;
	//
	private String rssNowTime;
	/**
	 * defaultDate and batteryChangeDate converted by ItemSelection.getRssDateAndTime, for the
	 * feed's JSON and the blog's hidden update span.
	 */
	private String defaultDateRss;
	private String batteryChangeDateRss;
	//
	private String defaultTestName;
	/**
	 * Display names for the test-method and charge codes, shown in the HTML tables; the raw codes
	 * go into the JSON instead.
	 */
	private String batteryChargeName;
	/**
	 * Date and time halves of defaultDate, left empty unless defaultDate is exactly 16 characters
	 * long.
	 */
	private String defaultDateYMD;
	private String defaultDateHM;
	//
	private ArrayList<String[]> patAdultList;
	/**
	 * Each element is a {date, amount} pair. The Rss lists hold the same pairs with the date
	 * converted for the feed, and both lists get their element in the same step, so index i names
	 * the same pad in both.
	 */
	private ArrayList<String[]> patAdultRssList;
	private ArrayList<String[]> patChildList;
	private ArrayList<String[]> patChildRssList;
	// RSS・ブログ用ラベル
	private String lbAed;
	/**
	 * Labels loaded from string resources in the constructor, used as table headings, JSON id, pad
	 * type names and footer link text in both documents.
	 */
	private String lbWriteDate;
	private String lbName;
	private String lbAddr ;
	private String lbExp;
	private String lbNum;
	private String lbSelftest;
	private String lbBattery;
	private String lbCharg;
	private String lbExchange;
	private String lbPad;
	private String lbPadAdult;
	private String lbPadChild;
	private String lbPadExpireDate;
	private String lbPadAmount;
	private String lbPadAdultType;
	private String lbPadChildType;
	//
	private String lbMapTitle;
	private String lbMapSubtitle;
	private String lbMapFooter;
	private String lbMapFooterUrl;
	//
	private AedLog aedLog;
	/**
	 * simpleTimeNow is fixed at construction, so rssNowTime, the local item's updated text, and
	 * the seconds and milliseconds of a generated record ID all come from when this object was
	 * built, not from when rssRegist() runs.
	 */
	private Aed aed;
	private ItemSelection itemSelection;
	private SimpleTime simpleTimeNow;
	// ------------------------- コンストラクタ -----------------------------
	/**
	 * 外部及び、内部使用不可能なデフォルトコンストラクタ
	 */
	@SuppressWarnings("unused")
	private AedRegister(){
	}
	
	/**
	 * AED登録用コンストラクタ
	 * ・設定値を読み込み、登録用の値を準備する
	 * 
	 * @param aed アプリケーション共通情報
	 */
	public AedRegister(Aed aed){
		// Every setting is read once here, so later changes to preferences are not seen by this
		// instance; registering changed settings needs a new AedRegister.
		this.aed = aed;
		this.packageName = aed.packageName;
		this.itemSelection = new ItemSelection(aed);
		this.aedLog = new AedLog("AedRegister");
		// The clock uses the Asia/Tokyo zone. rssNowTime formats this moment for the feed's
		// updated elements and is reused for the feed header and for this AED's entry.
		this.simpleTimeNow = new SimpleTime(TimeZone.getTimeZone("Asia/Tokyo"));
		this.rssNowTime = itemSelection.getRssDateAndTime(simpleTimeNow.getYearMonthDay00("/")+" "+simpleTimeNow.getHour24Minute00(":"));
		//
		SharedPreferences setting = aed.getSharedPreferences();
		// Missing settings default to empty strings, except the coordinates and pad sums, which
		// default to "0", and the code values, which default to "-1". This way the parseInt calls
		// below and in rssRegist() receive numbers even when nothing was saved.
		httpUrl = setting.getString("ITEM_SETTING_WEB_URL", "");					// RSS取得先URL
		ftpUrl = setting.getString("ITEM_SETTING_FTP_URL", "");			// RSS登録先情報
		ftpUsername = setting.getString("ITEM_SETTING_FTP_USER", "");	// RSS登録先情報
		ftpPassword = setting.getString("ITEM_SETTING_FTP_PASSWORD", "");	// RSS登録先情報
		blogUrl = setting.getString("ITEM_SETTING_BLOG_URL", "");			// BLOG登録先情報
		blogUsername = setting.getString("ITEM_SETTING_BLOG_USER", "");	// BLOG登録先情報
		blogPassword = setting.getString("ITEM_SETTING_BLOG_PASSWORD", "");// BLOG登録先情報
		picasaUsername = setting.getString("ITEM_SETTING_PICASA_USER", "");	// PICASA登録先情報
		picasaPassword = setting.getString("ITEM_SETTING_PICASA_PASSWORD", "");// PICASA登録先情報
		picasaAlbum = setting.getString("ITEM_SETTING_PICASA_ALBUM", "");// PICASA登録先情報
		latitude = setting.getString("ITEM_LATITUDE", "0");					// 緯度
		longitude = setting.getString("ITEM_LONGITUDE", "0");				// 経度
		address = setting.getString("ITEM_ADDRESS", "");					// 住所
		name = setting.getString("ITEM_NAME", "");							// 設置場所
		detail = setting.getString("ITEM_DETAIL", "");						// 設定場所の説明
		defaultDate = setting.getString("ITEM_DEFAULT_DATE", "");			// 点検日
		defaultNo = setting.getString("ITEM_DEFAULT_NO", "");				// 管理番号
		defaultTest = setting.getString("ITEM_DEFAULT_TEST", "-1");		// 点検方法
		batteryCharge = setting.getString("ITEM_BATTERY_CHARGE", "-1");	// 電池充電
		batteryChangeDate = setting.getString("ITEM_BATTERY_CHANGE_DATE", "");// 電池交換期限
		patAdultSum = setting.getString("ITEM_PAT_ADULT_SUM", "0");				// パット（成人）内容物数
		patAdultParts = setting.getString("ITEM_PAT_ADULT_PARTS", "");			// パット（成人）内容物
		patChildSum = setting.getString("ITEM_PAT_CHILD_SUM", "0");				// パット（小児）内容物数
		patChildParts = setting.getString("ITEM_PAT_CHILD_PARTS", "");			// パット（小児）内容物
		//
		addressHtml = HTMLFilter.filter(address);
		nameHtml = HTMLFilter.filter(name);
		detailHtml = HTMLFilter.filter(detail);
		defaultNoHtml = HTMLFilter.filter(defaultNo);
		// 改行の処理
		name = HTMLFilter.filterLineBreak(name, "");
		nameHtml = HTMLFilter.filterLineBreak(nameHtml, "");
		defaultNo = HTMLFilter.filterLineBreak(defaultNo, "");
		defaultNoHtml = HTMLFilter.filterLineBreak(defaultNoHtml, "");
		address = HTMLFilter.filterLineBreak(address);
		addressHtml = HTMLFilter.filterLineBreak(addressHtml);
		detail = HTMLFilter.filterLineBreak(detail);
		detailHtml = HTMLFilter.filterLineBreak(detailHtml);
		//
		address = HTMLFilter.filterScript(address);
		name = HTMLFilter.filterScript(name);
		detail = HTMLFilter.filterScript(detail);
		defaultNo = HTMLFilter.filterScript(defaultNo);
		//
		imageUrl = setting.getString("ITEM_PHOTO_URL", "");			// 画像URL
		// "MODIFY" makes rssRegist() also update the locally stored item. Any other value,
		// including the default "NEW", skips that update.
		modeRegist = setting.getString("MODE_REGIST", "NEW");// 新規登録か編集か
		//
		latitudeDbl = Integer.parseInt(latitude) / 1E6;
		longitudeDbl = Integer.parseInt(longitude) / 1E6;
		//
		defaultDateRss = itemSelection.getRssDateAndTime(defaultDate);
		batteryChangeDateRss = itemSelection.getRssDateAndTime(batteryChangeDate);
		//
		defaultTestName = itemSelection.getDefaultTestName(defaultTest);
		batteryChargeName = itemSelection.getBatteryChargeName(batteryCharge);
		//
		defaultDateYMD = "";
		defaultDateHM = "";
		// A 16-character value such as "yyyy/MM/dd HH:mm" splits at its first space into the
		// 10-character date and the 5-character time. Any other length leaves both halves empty,
		// and the feed's first table row then shows empty cells.
		if(defaultDate != null && defaultDate.length() == 16){
			int index = defaultDate.indexOf(" ");
			defaultDateYMD = defaultDate.substring(0, index);
			defaultDateHM = defaultDate.substring(index+1, defaultDate.length());
		}
		// パットの一覧用のリストを生成
		patAdultList = new ArrayList<String[]>();
		patAdultRssList = new ArrayList<String[]>();
		// Parsing starts only if the text contains a comma. Each "|" item must split into exactly
		// two fields; malformed items are dropped from both lists together, so the lists stay the
		// same length. For example, "d1,1|bad|d2,2" yields two pads.
		if(patAdultParts != null && patAdultParts.indexOf(",") != -1){
			partsArray = sm.parse(patAdultParts, "|"); // "|" で分割
			if(partsArray != null){
				for(int i=0; i<partsArray.length; i++){
					valueArray = sm.parse(partsArray[i], ","); // "," で分割
					if(valueArray != null && valueArray.length == 2){
						patAdultList.add(valueArray);
						// A fresh array is made for each pad because the list keeps the reference;
						// reusing one array would make every element show the last pad.
						valueRssArray = new String[2];
						valueRssArray[0] = itemSelection.getRssDateAndTime(valueArray[0]);
						valueRssArray[1] = valueArray[1];
						patAdultRssList.add(valueRssArray);
					}
				}
			}
		}
		// Child pads are parsed the same way into their own pair of lists; the adult lists are
		// left untouched.
		patChildList = new ArrayList<String[]>();
		patChildRssList = new ArrayList<String[]>();
		if(patChildParts != null && patChildParts.indexOf(",") != -1){
			partsArray = sm.parse(patChildParts, "|");
			if(partsArray != null){
				for(int i=0; i<partsArray.length; i++){
					valueArray = sm.parse(partsArray[i], ",");
					if(valueArray != null && valueArray.length == 2){
						patChildList.add(valueArray);
						valueRssArray = new String[2];
						valueRssArray[0] = itemSelection.getRssDateAndTime(valueArray[0]);
						valueRssArray[1] = valueArray[1];
						patChildRssList.add(valueRssArray);
					}
				}
			}
		}
		//
		aedLog.v("latitude",latitude);
		aedLog.v("longitude",longitude);
		aedLog.v("address",address);
		aedLog.v("name",name);
		aedLog.v("detail",detail);
		aedLog.v("defaultDate",defaultDate);
		aedLog.v("defaultNo",defaultNo);
		aedLog.v("defaultTest",defaultTest);
		aedLog.v("batteryCharge",batteryCharge);
		aedLog.v("batteryChangeDate",batteryChangeDate);
		aedLog.v("patAdultSum",patAdultSum);
		aedLog.v("patAdultParts",patAdultParts);
		aedLog.v("patChildSum",patChildSum);
		aedLog.v("patChildParts",patChildParts);
		aedLog.v("defaultDateRss",defaultDateRss);
		aedLog.v("batteryChangeDateRss",batteryChangeDateRss);
		aedLog.v("defaultTestName",defaultTestName);
		aedLog.v("batteryChargeName",batteryChargeName);
		aedLog.v("defaultDateYMD",defaultDateYMD);
		aedLog.v("defaultDateHM",defaultDateHM);
		// ラベル
		lbAed    		 = aed.activity.getString(R.string.hp_lb_aed);
		lbWriteDate 	 = aed.activity.getString(R.string.hp_lb_write_date);
		lbName 			 = aed.activity.getString(R.string.hp_lb_name);
		lbAddr 			 = aed.activity.getString(R.string.hp_lb_addr);
		lbExp  			 = aed.activity.getString(R.string.hp_lb_exp);
		lbNum  			 = aed.activity.getString(R.string.hp_lb_num);
		lbSelftest       = aed.activity.getString(R.string.hp_lb_selftest);
		lbBattery        = aed.activity.getString(R.string.hp_lb_battery);
		lbCharg          = aed.activity.getString(R.string.hp_lb_charg);
		lbExchange       = aed.activity.getString(R.string.hp_lb_exchange);
		lbPad            = aed.activity.getString(R.string.hp_lb_pad);
		lbPadAdult       = aed.activity.getString(R.string.hp_lb_pad_adult);
		lbPadChild       = aed.activity.getString(R.string.hp_lb_pad_child);
		lbPadExpireDate  = aed.activity.getString(R.string.hp_lb_pad_expire_date);
		lbPadAmount      = aed.activity.getString(R.string.hp_lb_pad_amount);
		lbPadAdultType   = aed.activity.getString(R.string.hp_lb_pad_adult_type);
		lbPadChildType   = aed.activity.getString(R.string.hp_lb_pad_child_type);
		//
		lbMapTitle		 = aed.activity.getString(R.string.hp_lb_map_title);
		lbMapSubtitle    = aed.activity.getString(R.string.hp_lb_map_subtitle);
		lbMapFooter      = aed.activity.getString(R.string.hp_lb_map_footer);
		lbMapFooterUrl   = aed.activity.getString(R.string.hp_lb_map_footer_url);
		//
		// Picasa,RSS,BLOGの登録結果メッセージ
		this.message = new StringBuffer();
	}
	// ------------------------- PUBLIC -----------------------------
	/**
	 * 登録処理を実行
	 * 
	 * @return boolean 登録成功時は、trueを、失敗時は、falseを返す
	 */
	public boolean regist(){
		// Photo runs first, so imageUrl is final before either document is built. The feed runs
		// before the blog, so a new rssRecordId exists before the blog embeds it. A failed step
		// has already appended its text to message.
		boolean isRegist = true;
		aedLog.v("00000----------------------------------------------------------------------");
		// rssId取得
		rssRecordId = aed.getSharedPreferences().getString("ITEM_RECORD_ID", "");
		aedLog.v("regist() rssRecordId" , rssRecordId);
		// Picasa登録
		if(isRegist){
			isRegist = picasaRegist();
		}
		// RSS登録
		if(isRegist){
			isRegist = rssRegist();
		}
		// Blog登録
		if(isRegist){
			isRegist = blogRegist();
		}
		return isRegist;
	}
	
	/**
	 * PICASAの登録
	 * @return boolean
	 */
	public boolean picasaRegist(){
		// Uploads the local photo if one exists; having no photo counts as success and leaves
		// imageUrl at its preference value. Each failure throws to the single catch, which returns
		// false and appends the general photo error. Login and album failures first append their
		// own line, so the user sees both texts.
		boolean isPicasaRegist = true;
		try{
			aedLog.v("PICASA 00001");
			// 画像UPload
			String photoDir = "/data/data/"+packageName+"/photo/";
			String photoPath = photoDir+"aed.jpg";
			aedLog.v("PICASA 00001.1 photoPath", photoPath);
			// 画像が存在しているか調べる
			File file = new File(photoPath);
			if(file.exists()){
				aedLog.v("PICASA 00001.2 photo isEist","true");
				// Picasaログイン
				PicasaUtil picasaUtil = new PicasaUtil(aed);
				if(!picasaUtil.gotAccount(picasaUsername , picasaPassword)){
					this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_picasa_login)).append("\n");
					throw new RuntimeException("PICASA_LOGIN_ERROR");
				}
				String albumId = picasaUtil.getAlbumId(picasaAlbum);
				if(albumId == null){
					this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_picasa_album)).append("\n");
					throw new RuntimeException("PICASA_ALBUM_ERROR");
				}
				// The returned URL replaces imageUrl for getRssHtml() and getBlogHtml(); a null
				// result counts as a failed upload.
				imageUrl = picasaUtil.uploadPicture(albumId, photoPath);
				if(imageUrl == null){
					throw new RuntimeException("PICASA_ERROR");
				}
				aedLog.v("PICASA 00001.2 up Photo","OK");
			}
			aedLog.v("PICASA 00001.3 imageUrl", imageUrl);
		} catch(Exception e){
			aedLog.error(e);
			isPicasaRegist = false;
			this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_picasa));
		}
		return isPicasaRegist;
	}
	
	/**
	 * BLOGの登録
	 * @return boolean
	 */
	public boolean blogRegist(){
		// Any failure ends in the outer catch with the general blog error; a failure of the
		// constructor first adds the login error. The returned post ID is only logged.
		boolean isBlogRegist;
		try {
			isBlogRegist = true;
			XmlRpcUnitNewEntry xmlRpcUnitNewEntry;
			// BLOG登録
			aedLog.v("BLOG 00001");
			try{
				xmlRpcUnitNewEntry = new XmlRpcUnitNewEntry(blogUrl, blogUsername, blogPassword);
			} catch (Exception e){
				aedLog.error(e);
				this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_blog_login)).append("\n");
				throw new RuntimeException(e);
			}
			aedLog.v("BLOG 00002");
			// The title uses the plain name, which has already had line breaks removed and scripts
			// filtered in the constructor.
			String title = this.name;
			String html = getBlogHtml();
			String postId = xmlRpcUnitNewEntry.NewPost(title, html);
			aedLog.v("BLOG 00003 = "+postId);
		} catch (Exception e){
			aedLog.error(e);
			isBlogRegist = false;
			this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_blog));
		}
		return isBlogRegist;
	}
	
	/**
	 * FTPのRSSの登録処理
	 * <p>rssRecordIdが空白なら新規IDを生成する。</p>
	 * <p>RSSファイルが既に存在する場合は、既存エントリーに対し反映を行う。</p>
	 * @return boolean
	 */
	public boolean rssRegist(){
		// Steps run in this order: connect, log in, take the remote lock, build the feed file
		// locally, upload it plus a backup, optionally update the local item, then release the
		// lock. Each stage appends its own message before rethrowing, and the outer catch adds a
		// general or conflict message. It removes the lock only if this call created it.
		aedLog.v("ftp ---------------------------------------------------------");
		boolean isRssRegist = true;
		// These flags record how far the call got, so cleanup in catch and finally only touches
		// what actually exists.
		boolean isConnect = false; // ftpサーバに接続済みか
		boolean isCreateLock = false; //既にLOCKファイルを作成済みか
		FTPClient ftpClient = null;
		try {
			// FTPサーバに接続
			String rssXmlFilePath;
			try{
				ftpClient = new FTPClient();
				ftpClient.setRemoteHost(ftpUrl);
				ftpClient.connect();
				isConnect = true;
			} catch (Exception e){
				aedLog.error(e);
				this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_server)).append("\n");
				throw new RuntimeException(e);
			} 
			aedLog.v("FTP_01 isConnect" , isConnect+"");
			// FTPサーバにログイン
			try{
				ftpClient.login(ftpUsername, ftpPassword);
				ftpClient.setType(FTPTransferType.BINARY);
				aedLog.v("FTP_02 login","OK");
			} catch (Exception e){
				aedLog.error(e);
				this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_login)).append("\n");
				throw new RuntimeException(e);
			}
			// ロックの確認と生成
			try{
				// Both marker files are created locally first because put() uploads from a local
				// path; nothing here reads their contents.
				String checkTimeFile = "/data/data/"+packageName+"/AED_TIME_CHECK.png";
				String lockFile = "/data/data/"+packageName+"/AED_LOCK.png";
				aed.createFile(checkTimeFile, "0",false);
				aed.createFile(lockFile, "1", false);
				aedLog.v("FTP_03_01 create","OK");
				ftpClient.put(checkTimeFile,"AED_TIME_CHECK.png");
				aedLog.v("FTP_03_02 up","OK");
				// チェック時間を設定
				Date checkTime = ftpClient.modtime("AED_TIME_CHECK.png");
				long checkTimeLong = checkTime.getTime();
				aedLog.v("ftp 03_03 checkTime",checkTimeLong+"");
				isLock = ftpClient.exists("AED_LOCK.png");
				aedLog.v("FTP_03_04 isLock",isLock+"");
				if(isLock){
					Date lockTime = ftpClient.modtime("AED_LOCK.png");
					long lockTimeLong = lockTime.getTime();
					// For example, a lock written at 10:00:00 with the check file at 10:06:00
					// gives 360000 ms, which is over 300000, so the lock is treated as stale and
					// taken over. A check at 10:04:00 gives 240000, and registration stops.
					long checkTimeElapsedLong = checkTimeLong - lockTimeLong;
					// 5分以上経過したロックは無効とみなす
					if(checkTimeElapsedLong > 300000){
						isLock = false;
					}
				}
				aedLog.v("FTP_03_05 isLock",isLock+"");
				if (isLock){
					// ロック時
					throw new RuntimeException("LOCK_FILE ERROR");
				} else {
					// ロックファイル生成
					aedLog.v("FTP_03_06 lock","OK");
					// Uploading the lock file takes the lock. From here on a failure must delete
					// it, which isCreateLock tells the outer catch.
					ftpClient.put(lockFile,"AED_LOCK.png");
					isCreateLock = true;
					// rssIdの設定（新規登録時）
					int year = checkTime.getYear();
					String month = sm.xx(checkTime.getMonth()+1);
					String day = sm.xx(checkTime.getDate());
					String hour = sm.xx(checkTime.getHours());
					String minute = sm.xx(checkTime.getMinutes());
					String second = simpleTimeNow.getSecond00();
					String millisecond = simpleTimeNow.getMillisecond000();
					// 1900年起算の値なら西暦に補正する
					if(year < 1000){
						year = year + 1900;
					}
					if(rssRecordId == null || "".equals(rssRecordId)){
						rssRecordId = new StringBuilder(String.valueOf(year))
										.append(month).append(day)
										.append(hour).append(minute).append(second)
										.append(millisecond).toString();
						aed.setSharedPreferences("ITEM_RECORD_ID", rssRecordId);
					}
					aedLog.v("FTP_03_07 rssRecordId",rssRecordId);
				}
			} catch (Exception e){
				aedLog.error(e);
				// When another client holds the lock, only the outer catch's conflict text is
				// added; any other failure here adds the lock-error text.
				if(!isLock){
					// ロックファイル生成エラー
					this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_look)).append("\n");
				}
				throw new RuntimeException(e);
			}
			boolean isExistRssXml; // RSSファイル判断
			// RSSファイル生成用xml
			rssXmlFilePath = "/data/data/"+packageName+"/aedGeoRss.xml";
			// RSSファイルの存在を確認
			try{
				// If there is no remote feed, a one-entry feed from getNewRssHtml() is written
				// locally; an existing feed is rebuilt in the next block instead.
				isExistRssXml = ftpClient.exists("aedGeoRss.xml");
				aedLog.v("FTP_04 isExistRssXml" , isExistRssXml + "");
				if(!isExistRssXml){
					// RSSファイル生成
					this.aed.createFile(rssXmlFilePath, getNewRssHtml(), true);
					aedLog.v("FTP_04_01 createNewRssFile","OK");
				}
			} catch (Exception e){
				aedLog.error(e);
				// ゲオRSSファイル生成エラー
				this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_create)).append("\n");
				throw new RuntimeException(e);
			}
			// Rebuild: a fresh header, then every existing entry through parseXml(), with this
			// record's entry replaced or appended, then the closing tag. The writer is closed and
			// nulled on success so the finally block does not close it twice.
			if(isExistRssXml){
				// 既にRSSファイルが存在する場合は、それに対して登録した編集ファイルを生成する
				FileWriter fileWriter = null;
				try {
					try {
						File file = new File(rssXmlFilePath);
						file.createNewFile();
						fileWriter = new FileWriter(file);
						fileWriter.write(getRssHtmlFront());
						// parseXml() reads the current feed over HTTP from httpUrl, not through
						// this FTP session, so the merge sees the uploaded file only if httpUrl
						// serves the FTP directory.
						parseXml(fileWriter, this.getRssHtml());
						fileWriter.write(getRssHtmlEnd());
						fileWriter.close();
						fileWriter = null;
						aedLog.v("FTP_05 createModRssFile","OK");
					} catch (IOException e){
						aedLog.error(e);
						throw new RuntimeException(e);
					} finally {
						// 終了処理
						if(fileWriter != null){
							fileWriter.close();
						}
					}
				} catch (Exception e){
					aedLog.error(e);
					// ゲオRSSファイルの取得・編集エラー
					this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_get)).append("\n");
					throw new RuntimeException(e);
				}
			}
			// RSSファイルをアップロード
			try{
				ftpClient.put(rssXmlFilePath,"aedGeoRss.xml");
				aedLog.v("FTP_06 upRssFile","OK");
				// バックアップも上げる
				String rssBackupFile = sm.substitute("aedGeoRss.xml", ".xml", "_"+rssRecordId.substring(0, 8)+".xml");
				aedLog.v("FTP_06_02 rssBackupFile",rssBackupFile);
				if(!ftpClient.exists(rssBackupFile)){
					ftpClient.put(rssXmlFilePath,rssBackupFile);
					aedLog.v("FTP_06_02 up Backup","OK");
				}
				// MODIFY mode also rewrites the locally stored item with the same values. A
				// failure here counts as an upload failure, and the lock is still released by the
				// outer catch.
				if(this.modeRegist.equals("MODIFY")){
					// 編集時はローカルのアイテムも更新
					ItemSearch itemSearch = ItemSearch.getInstance(aed);
					Item item = itemSearch.getItemForId(rssRecordId);
					item.recordId = rssRecordId;
					item.updated = simpleTimeNow.getYearMonthDay00("/")+" "+simpleTimeNow.getHour24Minute00(":");
					item.photoUrl = imageUrl;
					item.meter = 0;
					int[] dateArray =  itemSelection.getBreakDateAndTime(defaultDate);
					// The five parts from getBreakDateAndTime are joined as text, year first and
					// the other four through sm.xx, then parsed as a single long.
					item.date = Long.parseLong(new StringBuilder(String.valueOf(dateArray[0]))
														.append(sm.xx(dateArray[1]))
														.append(sm.xx(dateArray[2]))
														.append(sm.xx(dateArray[3]))
														.append(sm.xx(dateArray[4]))
														.toString());
					item.latitude = latitudeDbl;
					item.longitude = longitudeDbl;
					item.address = sm.substitute(this.address, "<br>", ls);
					item.name = this.name;
					item.detail = sm.substitute(this.detail, "<br>", ls);
					item.defaultDate = this.defaultDate;
					item.defaultNo = this.defaultNo;
					item.defaultTest = Integer.parseInt(this.defaultTest);
					item.batteryCharge = Integer.parseInt(this.batteryCharge);
					item.batteryChangeDate = this.batteryChangeDate;
					item.patAdultSum = Integer.parseInt(this.patAdultSum);
					item.patAdultParts = this.patAdultParts;
					item.patChildSum = Integer.parseInt(this.patChildSum);
					item.patChildParts = this.patChildParts;
					//
					itemSearch.updateItem(this.rssRecordId, item);
				}
			}catch (Exception e){
				aedLog.error(e);
				// ゲオＲＳＳファイル更新時エラー
				this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_up)).append("\n");
				throw new RuntimeException(e);
			}
			// lockのクリア
			try{
				// Both marker files are deleted; the exists() checks keep an already missing file
				// from failing this step.
				if (ftpClient.exists("AED_LOCK.png")){
					ftpClient.delete("AED_LOCK.png");
				}
				if (ftpClient.exists("AED_TIME_CHECK.png")){
					ftpClient.delete("AED_TIME_CHECK.png");
				}
				aedLog.v("FTP_07 lock clear","OK");
			} catch (Exception e){
				aedLog.error(e);
				// ロックファイルクリアエラー
				this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_delete)).append("\n");
				throw new RuntimeException(e);
			}
			// The client is quit and nulled here so the finally block does not quit a second time.
			ftpClient.quit();
			ftpClient = null;
			aedLog.v("FTP99 END");
		} catch (Exception e1){
			aedLog.error(e1);
			isRssRegist = false;
			// isLock is still true only when another client's fresh lock stopped this call, so the
			// user gets the conflict text instead of the general FTP error.
			if(isLock){
				this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_conflict));
			} else {
				// RSS登録エラー
				this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp));
			}
			// エラー時にロックファイル解除
			if(isCreateLock){
				try{
					if (ftpClient.exists("AED_LOCK.png")){
						ftpClient.delete("AED_LOCK.png");
					}
					if (ftpClient.exists("AED_TIME_CHECK.png")){
						ftpClient.delete("AED_TIME_CHECK.png");
					}
					aedLog.v("FTP_08 lock clear","OK");
				} catch (Exception e){
					aedLog.error(e);
					// ロックファイルクリアエラー
					this.message.append(aed.activity.getString(R.string.regist_condition_ms_error_ftp_delete));
				}
			}
		} finally {
			// Reached when an exception left the client connected; a failed quit also marks the
			// registration as failed.
			if(ftpClient != null && isConnect){
				// 接続を切る
				try {
					ftpClient.quit();
				} catch (Exception e){
					aedLog.error(e);
					isRssRegist = false;
				}
			}
		}
		return isRssRegist;
	}
	
	/** RSSファイルにパースを行う
	 * 
	 * @param fileWriter ファイル扱いクラス
	 * @param rssHtml HTML文
	 * @throws IOException ファイル入出力例外
	 * @throws XmlPullParserException XMLパース例外
	 */
	public void parseXml(FileWriter fileWriter, String rssHtml) throws IOException, XmlPullParserException {
		// Streams the live feed from httpUrl and rewrites its entries into fileWriter, which must
		// already hold the header from getRssHtmlFront(). Tags before the first entry are skipped
		// because currentItem is still null. Take a feed with entries A and B: registering B
		// copies A and writes rssHtml where B was, while registering C copies A and B and appends
		// C.
		final String RSS_FEED_URL = httpUrl + "aedGeoRss.xml"; 
		URL url = new URL(RSS_FEED_URL);
		InputStream is = url.openConnection().getInputStream();
		boolean isUpdate = false;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, null);
			int eventType = parser.getEventType();
			RssItem currentItem = null;
			// END_DOCUMENTでループを抜ける
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String tagName = parser.getName();
						if (tagName.equals("entry")) {
							// A new item for each entry, so one entry's values are never carried
							// into the next entry's record.
							currentItem = new RssItem();
						} else if(currentItem != null){
							if (tagName.equals("title")) {
								// nextText() returns decoded text, which is why values are
								// re-escaped with escapeXml or escapeCdata when they are written
								// back.
								currentItem.title = parser.nextText();
							} else if (tagName.equals("updated")) {
								currentItem.updated = parser.nextText();
							} else if (tagName.equals("content")) {
								currentItem.content = parser.nextText();
							} else if (tagName.equals("point")) {
								currentItem.point = parser.nextText();
							} else if (tagName.equals("data")) {
								currentItem.data = parser.nextText();
							} else if (tagName.equals("datakey")) {
								currentItem.datakey = parser.nextText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("entry")) {
							// Matching is by datakey against rssRecordId, so rssRecordId must
							// already be set when this method runs.
							if(!currentItem.datakey.equals(rssRecordId)){
								// 他のエントリーはそのまま書き出す
								fileWriter.write("\t<entry>");fileWriter.write(ls);
								fileWriter.write("\t\t<title>");fileWriter.write(escapeXml(currentItem.title));
								fileWriter.write("</title>");fileWriter.write(ls);
								fileWriter.write("\t\t<updated>");fileWriter.write(escapeXml(currentItem.updated));
								fileWriter.write("</updated>");fileWriter.write(ls);
								fileWriter.write("\t\t<content type=\"html\">");
								fileWriter.write("<![CDATA[");fileWriter.write(escapeCdata(currentItem.content));fileWriter.write("]]>");
								fileWriter.write("</content>");fileWriter.write(ls);
								fileWriter.write("\t\t<georss:point>");fileWriter.write(escapeXml(currentItem.point));
								fileWriter.write("</georss:point>");fileWriter.write(ls);
								fileWriter.write("\t\t<snccx:data type=\"json\">");
								fileWriter.write("<![CDATA[");fileWriter.write(escapeCdata(currentItem.data));fileWriter.write("]]>");
								fileWriter.write("</snccx:data>");fileWriter.write(ls);
								fileWriter.write("\t\t<snccx:datakey>");fileWriter.write(escapeXml(currentItem.datakey));
								fileWriter.write("</snccx:datakey>");fileWriter.write(ls);
								fileWriter.write("\t</entry>");fileWriter.write(ls);
							}else{
								// 同じIDのエントリーは新しい内容で置き換える
					        	isUpdate = true;
				        		fileWriter.write(rssHtml);
							}
						}
						break;
					}
					eventType = parser.next();
				}
			aedLog.v("isUpdate",""+isUpdate);
			// No entry matched, so the new entry goes after all the existing ones.
			if(!isUpdate){
        		fileWriter.write(rssHtml);
			}
		} catch (Exception e) {
			aedLog.error(e);
			throw new RuntimeException(e);
		} finally {
			// The stream is closed on every path, including when a parse or write error is
			// rethrown as RuntimeException.
			is.close();
		}
	}

	/**
	 * Escapes the five XML special characters in text copied back into elements, so "a<b & 'c'"
	 * becomes "a&lt;b &amp; &#39;c&#39;". Null is returned as is.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeCdata(String s) {
		// Splits every "]]>" across two CDATA sections so copied content cannot end its section
		// early. For example, "x]]>y" becomes "x]]]]><![CDATA[>y", which reads back as the
		// original text. Null is returned as is.
		return s == null ? s : s.replace("]]>", "]]]]><![CDATA[>");
	}

	/** RSS文書（エントリーを除く）の先頭部分を生成
	 * @return RSSのテキスト型文書
	 */
	public String getRssHtmlFront() {
		// Feed header up to the first entry: the XML declaration, the feed element with Atom,
		// GeoRSS and snccx namespaces, then title, subtitle and updated from rssNowTime. The feed
		// element is left open, and getRssHtmlEnd() closes it.
		StringBuilder rssHtml = new StringBuilder(128);
		rssHtml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append(ls);
		rssHtml.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:georss=\"http://www.georss.org/georss\" xmlns:snccx=\"http://www.maker.example/snc/xml\">").append(ls);
		rssHtml.append("\t<title>").append(lbMapTitle).append("</title>").append(ls);
		rssHtml.append("\t<subtitle>").append(lbMapSubtitle).append("</subtitle>").append(ls);
		rssHtml.append("\t<updated>").append(rssNowTime).append("</updated>").append(ls);
		return rssHtml.toString();
	}
	
	/** RSS文書（エントリーを除く）の終わり部分を生成
	 * @return RSSのテキスト型文書
	 */
	public String getRssHtmlEnd() {
		return "</feed>" + ls;
	}
	
	/**
	 * 新規RSSテキスト生成処理
	 * @return RSSのテキスト型文書
	 */
	public String getNewRssHtml(){
		// A complete feed holding only this AED's entry, used when the server has no feed yet.
		StringBuilder rssHtml = new StringBuilder(2048);
		rssHtml.append(getRssHtmlFront());
		rssHtml.append(getRssHtml());
		rssHtml.append(getRssHtmlEnd());
		return rssHtml.toString();
	}
	
	/**
	 * RSSのエントリー部分の文書を返す
	 * @return RSSのテキスト型文書
	 */
	public String getRssHtml(){
		// Builds this AED's entry: title from nameHtml, an HTML content block in CDATA with test,
		// battery and pad tables, an optional photo link, a point, a JSON data block, and the
		// datakey that parseXml() matches on. The pad JSON is collected while the pad tables are
		// written and appended near the end.
		StringBuilder rssHtml = new StringBuilder(2048);
		StringBuilder patJson = new StringBuilder();
		// 以下本体
		rssHtml.append("\t<entry>").append(ls);
		rssHtml.append("\t\t<title>").append(nameHtml).append("</title>").append(ls);
		rssHtml.append("\t\t<updated>").append(rssNowTime).append("</updated>").append(ls);
		rssHtml.append("\t\t<content type=\"html\">");
		rssHtml.append("<![CDATA[");
		rssHtml.append("\t\t\t\t<div dir=\"ltr\">").append(addressHtml).append("<br/>").append(ls);
		rssHtml.append("\t\t\t\t\t<table>").append(ls);
		rssHtml.append("\t\t\t\t\t\t<colgroup>").append(ls);
		rssHtml.append("\t\t\t\t\t\t\t<col style=\"width:7em\" /><col style=\"width:5em\" /><col style=\"width:4em\" />").append(ls);
		rssHtml.append("\t\t\t\t\t\t</colgroup>").append(ls);
		rssHtml.append("\t\t\t\t\t\t<tr><td>").append(this.defaultDateYMD).append("</td><td>").append(this.defaultDateHM).append("</td><td></td></tr>").append(ls);
		rssHtml.append("\t\t\t\t\t\t<tr><td>").append(lbSelftest).append("</td><td></td><td>").append(this.defaultTestName).append("</td></tr>").append(ls);
		rssHtml.append("\t\t\t\t\t\t<tr><td>").append(lbBattery ).append("</td><td>").append(lbCharg).append("</td><td>").append(this.batteryChargeName).append("</td></tr>").append(ls);
		rssHtml.append("\t\t\t\t\t\t<tr><td></td><td>").append(lbExchange);
		rssHtml.append("</td><td>").append(this.batteryChangeDate).append("</td></tr>").append(ls);
		rssHtml.append("\t\t\t\t\t</table>").append(ls);
		rssHtml.append("\t\t\t\t\t<br/>").append(lbPad).append("").append(ls);
		rssHtml.append("\t\t\t\t\t<table>").append(ls);
		rssHtml.append("\t\t\t\t\t\t<colgroup>").append(ls);
		rssHtml.append("\t\t\t\t\t\t\t<col style=\"width:4em\" /><col style=\"width:6em\" /><col style=\"width:3em\" />").append(ls);
		rssHtml.append("\t\t\t\t\t\t</colgroup>").append(ls);
		rssHtml.append("\t\t\t\t\t\t<tr><td>").append(lbPadAdult).append("</td><td>").append(lbPadExpireDate);
		rssHtml.append("</td><td style=\"text-align:center\">").append(lbPadAmount).append("</td></tr>").append(ls);
		// 成人用パット
		int i;
		// Calls get(i) on both adult lists, relying on the equal length and order the constructor
		// gives them.
		for(i=0; i < patAdultList.size(); i++){
			this.valueArray = patAdultList.get(i);
			this.valueRssArray = patAdultRssList.get(i);
			rssHtml.append("\t\t\t\t\t\t<tr><td></td><td>").append(valueArray[0]);
			rssHtml.append("</td><td style=\"text-align:center\">").append(valueArray[1]).append("</td></tr>").append(ls);
			// A comma is added only between objects, across both the adult and child loops. One
			// adult and one child pad give [{"type":adult label,...},{"type":child label,...}],
			// and no pads give [].
			if(patJson.length() > 0){
				patJson.append(",");
			}
			// JSON PAD
			patJson.append("{\"type\":\"").append(lbPadAdultType).append("\"");
			patJson.append(",\"limit\":\"").append(valueRssArray[0]).append("\"");
			patJson.append(",\"vol\":\"").append(valueRssArray[1]).append("\"}");
		}
		rssHtml.append("\t\t\t\t\t</table>").append(ls);
		// 小児用パット
		rssHtml.append("\t\t\t\t\t<table>").append(ls);
		rssHtml.append("\t\t\t\t\t\t<colgroup>").append(ls);
		rssHtml.append("\t\t\t\t\t\t\t<col style=\"width:4em\" /><col style=\"width:6em\" /><col style=\"width:3em\" />").append(ls);
		rssHtml.append("\t\t\t\t\t\t</colgroup>").append(ls);
		rssHtml.append("\t\t\t\t\t\t<tr><td>").append(lbPadChild).append("</td><td>").append(lbPadExpireDate);
		rssHtml.append("</td><td style=\"text-align:center\">").append(lbPadAmount).append("</td></tr>").append(ls);
		for(i=0; i < patChildList.size(); i++){
			this.valueArray = patChildList.get(i);
			this.valueRssArray = patChildRssList.get(i);
			rssHtml.append("\t\t\t\t\t\t<tr><td></td><td>").append(valueArray[0]);
			rssHtml.append("</td><td style=\"text-align:center\">").append(valueArray[1]).append("</td></tr>").append(ls);
			// JSON PAD
			if(patJson.length() > 0){
				patJson.append(",");
			}
			patJson.append("{\"type\":\"").append(lbPadChildType).append("\"");
			patJson.append(",\"limit\":\"").append(valueRssArray[0]).append("\"");
			patJson.append(",\"vol\":\"").append(valueRssArray[1]).append("\"}");
		}
		rssHtml.append("\t\t\t\t\t</table>").append(ls);
		if(imageUrl != null && !"".equals(imageUrl)){
			rssHtml.append("\t\t\t\t\t<a href=\"").append(imageUrl).append("\" target=\"AedImage\">");
			rssHtml.append("<img src=\"").append(imageUrl).append("\" alt=\"").append(name).append("\" width=\"").append(Aed.IMAGE_WIDTH_MAP).append("\" height=\"").append(Aed.IMAGE_HEIGHT_MAP).append("\" /></A><br/>").append(ls);
		}
		rssHtml.append("\t\t\t\t\t<a href=\"").append(lbMapFooterUrl).append("\" target=\"BioAed\">").append(lbMapFooter).append("</a><br/>").append(ls);
		rssHtml.append("\t\t\t\t</div>");
		rssHtml.append("]]>");
		rssHtml.append("</content>").append(ls);
		// The point is written as latitude and longitude in degrees joined by a comma, e.g.
		// "12.345678,98.765432".
		rssHtml.append("\t\t<georss:point>").append(String.valueOf(latitudeDbl)).append(",").append(String.valueOf(longitudeDbl)).append("</georss:point>").append(ls);
		rssHtml.append("\t\t<snccx:data type=\"json\">");
		rssHtml.append("<![CDATA[");
		// The JSON uses the plain, script-filtered text and the raw codes for chk and charge
		// rather than the display names, with dates in the converted feed form.
		rssHtml.append("\t\t\t\t{\"id\":\"").append(lbAed).append("\",\"name\":\"").append(name).append("\",\"addr\":\"").append(address).append("\",").append(ls);
		rssHtml.append("\t\t\t\t\"exp\":\"").append(detail).append("\",\"date\":\"").append(defaultDateRss).append("\",\"no\":\"").append(defaultNo).append("\",\"chk\":\"").append(defaultTest).append("\",").append(ls);
		rssHtml.append("\t\t\t\t\"charge\":\"").append(batteryCharge).append("\",\"exchange\":\"").append(batteryChangeDateRss).append("\",").append(ls);
		rssHtml.append("\t\t\t\t\"photo\":\"").append(imageUrl).append("\",").append(ls);
		rssHtml.append("\t\t\t\t\"pad\":[").append(patJson.toString()).append("]");
		rssHtml.append("}");
		rssHtml.append("]]>");
		rssHtml.append("</snccx:data>").append(ls);
		// The datakey carries rssRecordId, which parseXml() compares against on a later
		// registration.
		rssHtml.append("\t\t<snccx:datakey>").append(rssRecordId).append("</snccx:datakey>").append(ls);
		rssHtml.append("\t</entry>").append(ls);
		return rssHtml.toString();
	}

	/**
	 * ブログ登録用HTML文字列生成
	 * @return blogHtmlのHTML文書
	 */
	public String getBlogHtml(){
		// Builds the post body as HTML with property attributes. A caption holds the name and a
		// hidden rssDataKey that ties the post to its feed entry. It is followed by address,
		// detail, date and number rows, a test and battery table, one pad block each for adult and
		// child pads, then an optional photo and the footer link. Visible user text comes from the
		// Html copies.
		StringBuilder blogHtml = new StringBuilder(3072);
		// 以下本体
		blogHtml.append("<div id=\"ict-o\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema#\" xmlns:snctp=\"http://www.maker.example/snc/xml\">").append(ls);
		blogHtml.append("\t<table>").append(ls);
		blogHtml.append("\t\t<caption>").append(ls);
		blogHtml.append("\t\t\t<span property=\"snctp:id\" style=\"display: none;\">").append(lbAed).append("</span>").append(ls);
		blogHtml.append("\t\t\t<span property=\"snctp:name\">").append(nameHtml).append("</span>").append(ls);
		// If blogRegist() runs before rssRecordId is set, StringBuilder.append writes "null" here.
		blogHtml.append("\t\t\t<input type=\"hidden\" name=\"rssDataKey\" value=\"").append(rssRecordId).append("\">").append(ls);
		blogHtml.append("\t\t</caption>").append(ls);
		blogHtml.append("").append(ls);
		blogHtml.append("\t\t<tbody>").append(ls);
		blogHtml.append("\t\t\t<tr>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(lbAddr).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(ls);
		blogHtml.append("\t\t\t\t\t<span property=\"snctp:adr\">").append(addressHtml).append("</span>").append(ls);
		blogHtml.append("\t\t\t\t</td>").append(ls);
		blogHtml.append("\t\t\t</tr>").append(ls);
		blogHtml.append("\t\t\t<tr>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(lbExp).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(ls);
		blogHtml.append("\t\t\t\t\t<span property=\"snctp:exp\">").append(detailHtml).append("</span>").append(ls);
		blogHtml.append("\t\t\t\t</td>").append(ls);
		blogHtml.append("\t\t\t</tr>").append(ls);
		blogHtml.append("\t\t\t<tr>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(lbWriteDate).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(ls);
		blogHtml.append("\t\t\t\t\t").append(defaultDate).append(ls);
		blogHtml.append("\t\t\t\t\t").append("<span property=\"snctp:update\" type=\"xsd:timeInstant\" style=\"display: none;\">").append(defaultDateRss).append("</span>").append(ls);
		blogHtml.append("\t\t\t\t</td>").append(ls);
		blogHtml.append("\t\t\t</tr>").append(ls);
		blogHtml.append("\t\t\t<tr>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(lbNum).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(ls);
		blogHtml.append("\t\t\t\t\t<span property=\"snctp:\">").append(defaultNoHtml).append("</span>").append(ls);
		blogHtml.append("\t\t\t\t</td>").append(ls);
		blogHtml.append("\t\t\t</tr>").append(ls);
		blogHtml.append("\t\t</tbody>").append(ls);
		blogHtml.append("\t</table>").append(ls);
		blogHtml.append("").append(ls);
		blogHtml.append("\t<table>").append(ls);
		blogHtml.append("\t\t<colgroup>").append(ls);
		blogHtml.append("\t\t\t<col style=\"width: 7em;\" />").append(ls);
		blogHtml.append("\t\t\t<col style=\"width: 5em;\" />").append(ls);
		blogHtml.append("\t\t\t<col style=\"width: 4em;\" />").append(ls);
		blogHtml.append("\t\t</colgroup>").append(ls);
		blogHtml.append("\t\t<tbody>").append(ls);
		blogHtml.append("\t\t\t<tr>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(lbSelftest).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t<td></td>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(this.defaultTestName).append("</td>").append(ls);
		blogHtml.append("\t\t\t</tr>").append(ls);
		blogHtml.append("\t\t\t<tr>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(lbBattery).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(lbCharg).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(this.batteryChargeName).append("</td>").append(ls);
		blogHtml.append("\t\t\t</tr>").append(ls);
		blogHtml.append("\t\t\t<tr>").append(ls);
		blogHtml.append("\t\t\t\t<td></td>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(lbExchange).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(this.batteryChangeDate).append("</td>").append(ls);
		blogHtml.append("\t\t\t</tr>").append(ls);
		blogHtml.append("\t\t</tbody>").append(ls);
		blogHtml.append("\t</table>").append(ls);
		blogHtml.append("").append(ls);
		blogHtml.append("\t<table>").append(ls);
		blogHtml.append("\t\t<tbody>").append(ls);
		blogHtml.append("\t\t\t<tr>").append(ls);
		blogHtml.append("\t\t\t\t<td>").append(lbPad).append("</td>").append(ls);
		blogHtml.append("\t\t\t</tr>").append(ls);
		blogHtml.append("\t\t</tbody>").append(ls);
		blogHtml.append("\t</table>").append(ls);
		blogHtml.append("\t<div about=\"snctp:pad\">").append(ls);
		blogHtml.append("\t\t<span property=\"snctp:type\" style=\"display: none;\">").append(this.lbPadAdultType).append("</span>").append(ls);
		blogHtml.append("").append(ls);
		blogHtml.append("\t\t<table>").append(ls);
		blogHtml.append("\t\t\t<colgroup>").append(ls);
		blogHtml.append("\t\t\t\t<col style=\"width: 4em;\" />").append(ls);
		blogHtml.append("\t\t\t\t<col style=\"width: 6em;\" />").append(ls);
		blogHtml.append("\t\t\t\t<col style=\"width: 3em;\" />").append(ls);
		blogHtml.append("\t\t\t</colgroup>").append(ls);
		blogHtml.append("\t\t\t<tbody>").append(ls);
		blogHtml.append("\t\t\t\t<tr>").append(ls);
		blogHtml.append("\t\t\t\t\t<td>").append(lbPadAdult).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t\t<td>").append(lbPadExpireDate).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t\t<td style=\"text-align: center;\">").append(lbPadAmount).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t</tr>").append(ls);
		int i;
		for(i=0; i < patAdultList.size(); i++){
			this.valueArray = patAdultList.get(i);
			blogHtml.append("\t\t\t\t<tr>").append(ls);
			blogHtml.append("\t\t\t\t\t<td></td>").append(ls);
			blogHtml.append("\t\t\t\t\t<td>").append(ls);
			// Each pad date is shown as entered and repeated in a hidden limit span with every "/"
			// turned into "-", so "yyyy/MM/dd" becomes "yyyy-MM-dd".
			blogHtml.append("\t\t\t\t\t\t").append(valueArray[0]).append("<span property=\"snctp:limit\" style=\"display: none;\">");
			blogHtml.append(sm.substitute(valueArray[0], "/", "-")).append("</span>").append(ls);
			blogHtml.append("\t\t\t\t\t</td>").append(ls);
			blogHtml.append("\t\t\t\t\t<td style=\"text-align: center;\">").append(ls);
			blogHtml.append("\t\t\t\t\t\t<span property=\"snctp:vol\">").append(valueArray[1]).append("</span>").append(ls);
			blogHtml.append("\t\t\t\t\t</td>").append(ls);
			blogHtml.append("\t\t\t\t</tr>").append(ls);
		}
		blogHtml.append("\t\t\t</tbody>").append(ls);
		blogHtml.append("\t\t</table>").append(ls);
		blogHtml.append("").append(ls);
		blogHtml.append("\t</div>").append(ls);
		blogHtml.append("\t<div about=\"snctp:pad\">").append(ls);
		blogHtml.append("\t\t<span property=\"snctp:type\" style=\"display: none;\">").append(this.lbPadChildType).append("</span>").append(ls);
		blogHtml.append("").append(ls);
		blogHtml.append("\t\t<table>").append(ls);
		blogHtml.append("\t\t\t<colgroup>").append(ls);
		blogHtml.append("\t\t\t\t<col style=\"width: 4em;\" />").append(ls);
		blogHtml.append("\t\t\t\t<col style=\"width: 6em;\" />").append(ls);
		blogHtml.append("\t\t\t\t<col style=\"width: 3em;\" />").append(ls);
		blogHtml.append("\t\t\t</colgroup>").append(ls);
		blogHtml.append("\t\t\t<tbody>").append(ls);
		blogHtml.append("\t\t\t\t<tr>").append(ls);
		blogHtml.append("\t\t\t\t\t<td>").append(lbPadChild).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t\t<td>").append(lbPadExpireDate).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t\t<td style=\"text-align: center;\">").append(lbPadAmount).append("</td>").append(ls);
		blogHtml.append("\t\t\t\t</tr>").append(ls);
		// Child pads get the same markup as the adult block, under the child type and label.
		for(i=0; i < patChildList.size(); i++){
			this.valueArray = patChildList.get(i);
			blogHtml.append("\t\t\t\t<tr>").append(ls);
			blogHtml.append("\t\t\t\t\t<td></td>").append(ls);
			blogHtml.append("\t\t\t\t\t<td>").append(ls);
			blogHtml.append("\t\t\t\t\t\t").append(valueArray[0]).append("<span property=\"snctp:limit\" style=\"display: none;\">");
			blogHtml.append(sm.substitute(valueArray[0], "/", "-")).append("</span>").append(ls);
			blogHtml.append("\t\t\t\t\t</td>").append(ls);
			blogHtml.append("\t\t\t\t\t<td style=\"text-align: center;\">").append(ls);
			blogHtml.append("\t\t\t\t\t\t<span property=\"snctp:vol\">").append(valueArray[1]).append("</span>").append(ls);
			blogHtml.append("\t\t\t\t\t</td>").append(ls);
			blogHtml.append("\t\t\t\t</tr>").append(ls);
		}
		blogHtml.append("\t\t\t</tbody>").append(ls);
		blogHtml.append("\t\t</table>").append(ls);
		blogHtml.append("").append(ls);
		blogHtml.append("\t\t<table>").append(ls);
		blogHtml.append("\t\t\t<tbody>").append(ls);
		blogHtml.append("\t\t\t\t<tr>").append(ls);
		blogHtml.append("\t\t\t\t\t<td>").append(ls);
		// The photo appears only when imageUrl is non-empty; its alt text uses the plain name
		// rather than nameHtml.
		if(imageUrl != null && !"".equals(imageUrl)){
			blogHtml.append("\t\t\t\t\t\t<span rel=\"snctp:photo\">").append(ls);
			blogHtml.append("\t\t\t\t\t\t\t<a href=\"").append(imageUrl).append("\" target=\"AedImage\">");
			blogHtml.append("<img alt=\"").append(name).append("\" src=\"").append(imageUrl);
			blogHtml.append("\" width=\"").append(Aed.IMAGE_WIDTH_BLOG).append("\" height=\"").append(Aed.IMAGE_HEIGHT_BLOG).append("\" /></A>").append(ls);
			blogHtml.append("\t\t\t\t\t\t</span>").append(ls);
		}
		blogHtml.append("\t\t\t\t\t\t<br />&nbsp;&nbsp;&nbsp; <a href=\"").append(lbMapFooterUrl).append("\" target=\"BioAed\">").append(lbMapFooter).append("</a>").append(ls);
		blogHtml.append("\t\t\t\t\t</td>").append(ls);
		blogHtml.append("\t\t\t\t</tr>").append(ls);
		blogHtml.append("\t\t\t</tbody>").append(ls);
		blogHtml.append("\t\t</table>").append(ls);
		blogHtml.append("\t</div>").append(ls);
		blogHtml.append("</div>").append(ls);
		return blogHtml.toString();
	}

	public String getMessage(){
		// Returns every message appended since construction. The buffer is never cleared, so
		// repeated regist() calls on one instance accumulate texts.
		return message.toString();
	}

}
