/*
 * Wraps one HttpURLConnection for form-encoded requests to Google services, with optional
 * ClientLogin token and cookie headers. openConnection builds the connection from url and the
 * header flags. doPut or doGet opens it on demand and sets the method; doPut also writes the body.
 * When useCookie is set, both then gather Set-Cookie values into cookie. getResponseCode,
 * getHeaderField, getHTML and getData read that same connection, so a request must come first.
 * close releases the streams and drops conn, so the next doPut or doGet starts a fresh connection.
 * The static login method chains these steps to exchange an email and password for an Auth token.
 */
package jp.gr.bio.aed.picasa;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Google Picasa Web Album用のHttpConnectionクラス
 *
 */

public class GoogleHttpConnection {

	/**
	 * Address used by openConnection; openConnection(String) replaces it.
	 */
	public String url = null;
	/**
	 * Cookie header value built by setCookie from "name=value; " pairs, sent only while useCookie
	 * is true.
	 */
	public String cookie = null;
	/**
	 * Sent as "GoogleLogin auth=..." while useAuthToken is true, which it is by default; cookies
	 * are off by default.
	 */
	public String authToken = null;
	/**
	 * Current connection, null before the first request and again after close.
	 */
	private HttpURLConnection conn = null;
	public boolean useCookie = false;
	public boolean useAuthToken = true;
	/**
	 * Cookies from the last response, rebuilt from scratch by each setCookie call.
	 */
	public Map<String, String> cookiesMap = null;

	private static final String ENCODING = "UTF-8";

	// authトークン取得のためのコンストラクタ
	public GoogleHttpConnection(String URL)
	{
		url = URL;
	}

	public GoogleHttpConnection(String URL, String auth_token)
	{
		url = URL;
		authToken = auth_token;
	}

	// Googleサービス認証
	public static String login(String mailAddress, String mailPass, String service)
	{
		// Stays null on a non-200 reply, on a reply without a non-empty Auth line, or on any
		// exception, which is only printed.
		String auth_token = null;
		
		GoogleHttpConnection con = null;

		try
		{

			String url = "https://www.google.com/accounts/ClientLogin";
			con = new GoogleHttpConnection(url);
			// Email and password are URL-encoded; service is appended as given.
			String param = 
				"accountType=GOOGLE"
				+ "&Email=" + URLEncoder.encode(mailAddress)
				+ "&Passwd=" + URLEncoder.encode(mailPass)
				+ "&service=" + service;
			
			// Redirects are not followed, so a 3xx reply also ends with a null token.
			con.doPut(param);

            if (con.getResponseCode() == 200)
            {
            	String auth = null;
                
            	// The reply holds one name=value pair per line, read into a map here to pick out
            	// Auth.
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

	// bodyを行ごとに「名前=値」としてHashMapに変換
	public HashMap<String, String> getHashMap(String body)
	{
		String[] elements;

		// CRLF and lone CR both become LF first, so any line ending splits the same way. With
		// limit 2, "a=b=c" maps a to "b=c", a line without '=' maps its name to null, and a
		// repeated name keeps its last value.
		body = body.replace("\r\n", "\n");
		body = body.replace('\r', '\n');
		elements = body.split("\n");
		HashMap<String, String> hash = new HashMap<String,String>();
		for(String element : elements)
		{
		    String[] pair = element.split("=", 2);
		    String name = pair[0];
		    String value = null;
		    if(pair.length >= 2){
		    	value = pair[1];
		    }
		    hash.put(name, value);
		}
		return hash;
	}
	
	/**
	 * Replaces url before opening, so later calls on this object also use the new address.
	 */
	public HttpURLConnection openConnection(String URL)throws IOException {
		
		url = URL;
		
		return openConnection();
	}
	
	public HttpURLConnection openConnection() throws IOException {
		
		URL myurl = new URL(url);
		// openConnection does not connect yet; headers set here and in doPut or doGet apply until
		// the request is sent.
		conn = (HttpURLConnection)myurl.openConnection();
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Redirects come back as their own response codes instead of being followed.
		conn.setInstanceFollowRedirects(false);
		// Responses may then arrive compressed; getHTML and getData check for gzip before
		// decoding.
		conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
		
		if (useAuthToken && authToken != null) {
			conn.setRequestProperty("Authorization", "GoogleLogin auth=" + authToken);
		}
		
		if (useCookie && cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		
		return conn;
	}
		


	/**
	 * Must run after the request is written: reading the header fields makes the connection send
	 * it and wait for the response headers.
	 */
	public void setCookie() {		
		cookiesMap = new HashMap<String, String>();
		putCookiesToMap(cookiesMap);
		cookie = cookiesMapToString(cookiesMap);
	}
	
	private String cookiesMapToString(Map<String, String> cookiesMap) {
		
		StringBuffer cookie = new StringBuffer();
		 
	    // For {a=1, b=null} this gives "a=1; b; ", keeping the trailing separator; pair order
	    // follows the HashMap's key set.
	    for(String key : cookiesMap.keySet()) {
	        final String value = cookiesMap.get(key);
	        if(value != null){
	            cookie.append(key + "=" + value + "; ");
	        }else{
	            cookie.append(key + "; ");
	        }
	    }
	 
	    return cookie.toString();
	}
	
	
	/**
	 * Works only while conn is open and before the request is sent.
	 */
	public void setRequestProperty(String key, String value) {
		conn.setRequestProperty(key, value);
	}
	
	public void doPut(String contentData) throws IOException {
		doPut(contentData, null);
	}
	
	public void doPut(String contentData, KeyValue[] kv) throws IOException {
		
		OutputStreamWriter out;
		
		// Opens lazily, so headers set through setRequestProperty after an explicit openConnection
		// are kept.
		if (conn == null)
			openConnection();
		
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		conn.setRequestProperty("Content-Length", ""+contentData.length());
		
		// Extra headers from kv are set after the defaults, so a matching key replaces the default
		// value.
		if (kv != null) {
			for (KeyValue tmp : kv) {
				conn.setRequestProperty(tmp.key, tmp.value);
			}
		}
		
		// The body is written as UTF-8 and the stream closed; the reply is read later through
		// getResponseCode or getHTML.
		out = new OutputStreamWriter(conn.getOutputStream(), ENCODING);
		out.write(contentData);
		out.flush();
		out.close();
		if (useCookie)
		{
			setCookie();
		}
	}
	
	public void doGet() throws IOException
	{
		if (conn == null)
			openConnection();
		
		// Nothing is sent until a response method runs, unless useCookie makes setCookie read the
		// headers at once.
		conn.setRequestMethod("GET");
		conn.setDoOutput(false);
		if (useCookie)
		{
			setCookie();
		}
	}
	
	public int getResponseCode() throws IOException {
		return conn.getResponseCode();	
	}
	
	/**
	 * Each step has its own try, so one failure, such as asking a GET connection for an output
	 * stream, does not skip the rest.
	 */
	public void close() {

		try {
			OutputStream out = conn.getOutputStream();
			out.close();
		} catch (Exception e) {
		}

		try {
			InputStream in = conn.getInputStream();
			in.close();
		} catch (Exception e) {
		}

		try {
			conn.disconnect();
		} catch (Exception e) {
		}

		// With conn null, the reading methods need a new doPut or doGet first.
		conn = null;

	}
	
	public String getHeaderField(String key) {
		return conn.getHeaderField(key);
	}

    public String getHTML() throws IOException 
    {

		boolean usingGZIP = false;
        // Content-Encoding may carry several values; an exact "gzip" entry in any position
        // switches to decompression.
        Map<String, List<String>> map = conn.getHeaderFields();
        List<String> encodings = map.get("Content-Encoding");
        if (encodings != null)
        {
        	for (int i=0; i<encodings.size(); i++)
        	{
        		if (encodings.get(i).equals("gzip"))
        		{
        			usingGZIP = true;
        			break;
        		}
        	}
        }

        StringBuffer buf = new StringBuffer();
        
        BufferedReader in = null;
        try
        {
            int size = 512*1024;
            if (usingGZIP) 
            {
            	in = new BufferedReader(new InputStreamReader(new GZIPInputStream(conn.getInputStream()), ENCODING), size);
            }
            else
            {
            	in = new BufferedReader(new InputStreamReader(conn.getInputStream(), ENCODING), size);
            }
			// Reads one char at a time into the buffer until end of stream; the finally block
			// closes the reader even when reading throws.
			while (true)
			{
				int c = in.read();
				if (c == -1) break;
				buf.append((char)c);
			}
        }
        finally
        {
        	if (in != null) in.close();
        }
        return buf.toString();
    }
    
    public String getData() throws IOException 
    {
		// A gzip body, as asked for by Accept-Encoding, is decompressed before it is decoded.
		boolean usingGZIP = "gzip".equals(conn.getContentEncoding());

        StringBuffer buf = new StringBuffer();
        
        BufferedReader in = null;
        try
        {
            int size = 512*1024;
            if (usingGZIP) 
            {
            	in = new BufferedReader(new InputStreamReader(new GZIPInputStream(conn.getInputStream()), ENCODING), size);
            }
            else
            {
            	in = new BufferedReader(new InputStreamReader(conn.getInputStream(), ENCODING), size);
            }
			while (true)
			{
				int c = in.read();
				if (c == -1) break;
				buf.append((char)c);
			}
        }
        finally
        {
        	if (in != null) in.close();
        }
        return buf.toString();
    }

    private void putCookiesToMap(Map<String, String> cookiesMap)
	{
		List<String> cookies = null;
	 
		// HttpURLConnection lists the status line under a null key, hence the null check; the
		// first key equal to set-cookie in any letter case is used.
		Map<String, List<String>> header = conn.getHeaderFields();
		if(header!=null) {
			for(String key : header.keySet()) {
				if(key!=null && key.compareToIgnoreCase("set-cookie")==0){
					cookies = header.get(key);
					break;
				}
			}
		 
			if(cookies!=null) {
				for(int i = 0; i < cookies.size(); i++) {
					// Each header splits on ';' plus any following spaces, so "SID=x; Path=/;
					// Secure" gives SID=x, Path=/ and Secure.
					String[] cookie = cookies.get(i).split("; *");
		 
					for(int j = 0; j < cookie.length; j++) {
						String[] pair = cookie[j].split("=", 2);
						String name = pair[0];
						String value = null;
						if(pair.length >= 2){
							value = pair[1];
						}
		 
						// These attribute names are matched case-sensitively and dropped, so only
						// SID=x stays from that example; a later cookie with the same name
						// overwrites an earlier one.
						if("Domain".equals(name) || "HttpOnly".equals(name) || "Expires".equals(name) 
								|| "Secure".equals(name) || "Path".equals(name)){
							continue;
						}
						// A cookie whose value is EXPIRED is left out of the map.
						if("EXPIRED".equals(value)){
							continue;
						}
		 
						cookiesMap.put(name, value);
					}
				}
			}
		}
    }
}
