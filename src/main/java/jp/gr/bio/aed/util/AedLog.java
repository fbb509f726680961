/*
 * Sends messages to android.util.Log under one tag given at construction. Verbose calls are
 * discarded; error calls go to Log.e, and the exception forms also print the stack trace.
 */
package jp.gr.bio.aed.util;

import android.util.Log;

public class AedLog {
	private String baseTag = "nice"; 
	
	@SuppressWarnings("unused")
	private AedLog() {}
	public AedLog(String tag) {
		baseTag = tag;
	}
	public void v(String message) {
//debug ここにvの処理をかく
	}
	public void v(String message, String message2) {
		v(message +" = "+ message2);
	}
	public void error(String message) {
		Log.e(baseTag, message);
	}
	public void error(String message, String message2) {
		error(message +" = "+ message2);
	}
	public void error(Exception e) {
		e.printStackTrace();
		Log.e(baseTag, e.toString());
	}
	public void error(Throwable e) {
		e.printStackTrace();
		Log.e(baseTag, e.toString());
	}
}
