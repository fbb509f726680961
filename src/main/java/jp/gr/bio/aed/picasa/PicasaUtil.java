/*
 * Uploads a JPEG file to a named Picasa Web Albums album through the google-api-client transport.
 * The constructor prepares one shared transport. gotAccount logs in and stores the Auth token in
 * that transport's default headers, so every later feed or upload request carries it and must
 * follow a successful login. writePicture runs the whole chain: log in, find the album id by title
 * across all feed pages, post the file, then pull the content URL out of the Atom reply. login
 * repeats the same ClientLogin steps as GoogleHttpConnection.login.
 */
package jp.gr.bio.aed.picasa;

import android.text.TextUtils;
import android.util.Xml;

import com.google.api.client.apache.ApacheHttpTransport;
import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.xml.atom.AtomParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.gr.bio.aed.util.Aed;
import jp.gr.bio.aed.util.AedLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PicasaUtil {
	private AedLog aedLog;
	private Aed aed;
	private HttpTransport mTransport;
	private static final String AUTH_TOKEN_TYPE = "lh2";
	private static final String ENCODING = "UTF-8";

	/**
	 * Picasaへアップロード用の各クラスをインスタンス化
	 * 
	 * @param Aed
	 */
	public PicasaUtil(Aed aed) {
		this.aed = aed;
		this.aedLog = new AedLog("PicasaUtil");
		
		
		// This is a static call, so the Apache transport is set for the HttpTransport class, not
		// just for this instance.
		HttpTransport.setLowLevelHttpTransport(ApacheHttpTransport.INSTANCE);
		this.mTransport = GoogleTransport.create();
		// Default headers go on each request built from mTransport, so GData version 2 is asked
		// for on all of them.
		GoogleHeaders headers = (GoogleHeaders) mTransport.defaultHeaders;
		headers.setApplicationName("bio-aed-checker");
		headers.gdataVersion = "2";
		
		AtomParser parser = new AtomParser();
		// Feed replies are parsed with this Atom parser, which maps XML namespaces through
		// Util.NAMESPACE_DICTIONARY.
		parser.namespaceDictionary = Util.NAMESPACE_DICTIONARY;
		this.mTransport.addParser(parser);
	}

	/**
	 * Picasaアルバムへの画像アップロード
	 * 
	 * @param mailaddress
	 * @param strpassword
	 * @param albumTitle
	 * @param savefilename
	 * @return
	 */
	public String writePicture(String mailaddress, String strpassword,
			String albumTitle, String savefilename) {
		String ret = null;

		// Returns the uploaded image URL. Returns null if credentials are empty, login fails, no
		// album is titled albumTitle, or the upload fails.
		try {

			// google apiを利用してPicasaにアクセスするためのアカウント情報を取得
			if (!gotAccount(mailaddress, strpassword))
				return null;
			
			// 次回画像投入先のaidを取得
			String aId = getAlbumId(albumTitle);
			if (aId == null)
				return null;

			// Picasaに画像アップロード
			ret = uploadPicture(aId, savefilename);

		} catch (Exception e) 
		{
			this.aedLog.error(e);
		}

		return ret;
	}

	/**
	 * Picasaにアクセスするためのアカウント情報を取得
	 * 
	 * @param mailaddress
	 * @param strpassword
	 * @return
	 */
	public boolean gotAccount(String mailaddress, String strpassword) {
		boolean ret = false;

		// do/while(false) acts as a breakable block; each break leaves ret false and the transport
		// headers untouched.
		do {
			if (mailaddress == null || "".equals(mailaddress))
				break;
			if (strpassword == null || "".equals(strpassword))
				break;

			String authToken = login(mailaddress, strpassword,
					AUTH_TOKEN_TYPE);
			
			// The token itself is kept out of the log; the log shows only whether it is null.
			this.aedLog.v("authToken", authToken == null ? "null" : "(hidden)");
			
			GoogleHeaders headers = (GoogleHeaders) this.mTransport.defaultHeaders;
			
			if (authToken == null || "".equals(authToken))
				break;
			
			// From here on, every request built from mTransport carries this token.
			headers.setGoogleLogin(authToken);

			ret = true;

		} while (false);

		return ret;
	}

	public static String login(String mailAddress, String mailPass, String service)
	{
		String auth_token = null;
		
		GoogleHttpConnection con = null;

		try
		{

			String url = "https://www.google.com/accounts/ClientLogin";
			con = new GoogleHttpConnection(url);
			String param = 
				"accountType=GOOGLE"
				+ "&Email=" + URLEncoder.encode(mailAddress)
				+ "&Passwd=" + URLEncoder.encode(mailPass)
				+ "&service=" + service;
			
			con.doPut(param);

            if (con.getResponseCode() == 200)
            {
            	String auth = null;
                
            	String bodyText = con.getHTML();
            	HashMap<String, String> hash = con.getHashMap(bodyText);
                if (hash.containsKey("Auth")) {
                	auth = hash.get("Auth");
                }
            	if (auth != null && auth.length() > 0) {
            		auth_token = auth;
            	}
            }
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			con.close();
		}

		return auth_token;
	}
	
	/**
	 * 写真をアップロードし、アップロードされたコンテンツのURLを取得
	 * 
	 * @param aid
	 * @param savefilename
	 * @return
	 */
	public String uploadPicture(String aid, String savefilename) {
		String ret = null;
		File mUploadFile = null;
		InputStream mUploadInputStream = null;
		HttpResponse response = null;

		try {
			// If the file cannot be opened, the method returns null at once; the finally block
			// still runs but has nothing to release.
			mUploadFile = new File(savefilename);

			try {
				mUploadInputStream = new FileInputStream(mUploadFile);
			} catch (Exception e) {
				this.aedLog.error(e);
				return null;
			}

			try {
				// PicasaApi Request用のクエリを作成
				HttpRequest request = mTransport.buildPostRequest();
				// Posting to an album feed adds the photo to that album; aid is an album id as
				// found by getAlbumId.
				request.url = PicasaUrl
						.relativeToRoot("feed/api/user/default/albumid/" + aid);

				GoogleHeaders headers = (GoogleHeaders) request.headers;
				// The Slug header names the photo after the file.
				headers.setSlugFromFileName(mUploadFile.getName());

				InputStreamContent isc = new InputStreamContent();
				isc.inputStream = mUploadInputStream;
				isc.type = "image/jpeg";
				// Length is taken from available() on the just-opened stream, before any byte is
				// read.
				isc.length = isc.inputStream.available();
				request.content = isc;

				// アップロード実行
				response = request.execute();

				// アップロードされたコンテンツのURLを取得
				ret = getContentUrl(response);

			} catch (Exception e) {
				this.aedLog.error(e);
			}
		} finally {
			// ignore releases the response content; the file stream is then closed whether or not
			// the upload worked.
			if (response != null) {
				try {
					response.ignore();
				} catch (IOException e) {
					this.aedLog.error(e);
				}
			}
			
			if (mUploadInputStream != null) {
				try {
					mUploadInputStream.close();
				} catch (IOException e) {
					this.aedLog.error(e);
				}
			}
		}

		return ret;
	}

	/**
	 * Picasaに登録されているアルバムを走査し、画像の登録先のアルバム名に該当するIDを取得
	 * 
	 * @param strtitle
	 * @return
	 */
	public String getAlbumId(String strtitle) {
		String ret = null;

		// アルバム一覧を取得
		List<AlbumEntry> albums = getAlbumList();

		do {
			if (albums == null || albums.size() <= 0) {
				break;
			}

			// Every entry is checked with no early exit, so when titles repeat the last match's id
			// wins; a null or empty list gives null.
			for (int i = 0; i < albums.size(); i++) {
				AlbumEntry entry = albums.get(i);

				if (entry != null && entry.title.equals(strtitle)) {
					ret = entry.id;
				}
			}
		} while (false);

		return ret;
	}

	/**
	 * Picasaに登録されているアルバムの一覧を取得
	 * 
	 * @return
	 */
	public List<AlbumEntry> getAlbumList() {
		List<AlbumEntry> albums = null;

		do {
			try {
				// The list is created before the first request, so an exception partway through
				// returns the albums already gathered rather than null.
				albums = new ArrayList<AlbumEntry>();

				// Picasa用のクエリを作成
				PicasaUrl url = PicasaUrl.relativeToRoot("feed/api/user/default");

				String nextLink = "";
				
				// Pages are fetched and appended until a feed has no next link; two pages of three
				// albums each give six entries.
				do {
					// アルバム一覧を取得
					UserFeed feed = UserFeed.executeGet(mTransport, url);

					// 配列に一覧を格納
					if (feed.albums != null) {
						albums.addAll(feed.albums);
					}

					// 次ページがあるかどうかを確認
					nextLink = feed.getNextLink();
					if (nextLink != null) {
						url = new PicasaUrl(nextLink);
					}

				} while (nextLink != null);

			} catch (Exception e) {
				this.aedLog.error(e);
			}
		} while (false);

		return albums;
	}

	/**
	 * Picasaからのレスポンスから、アップロードされたコンテンツのURLを抜き取る
	 * 
	 * @param resp
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private String getContentUrl(HttpResponse resp)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(resp.getContent(), ENCODING);
		boolean done = false;
		int type = parser.getEventType();

		// Walks start tags in document order and returns the url attribute of the first content
		// element, matched case-insensitively, whose url is non-empty; otherwise returns null.
		while ((type != XmlPullParser.END_DOCUMENT) && !done) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equalsIgnoreCase("content")) {
					String url = parser.getAttributeValue(null, "url");
					if (!TextUtils.isEmpty(url)) {
						return url;
					}
				}
			}
			type = parser.next();
		}

		return null;
	}
}
