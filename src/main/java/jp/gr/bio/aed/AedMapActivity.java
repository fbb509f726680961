/*
 * Works like the plain activity base, but on top of MapActivity. Each lifecycle callback is logged
 * under the subclass's simple name, an Aed helper is created, and the screen reports that it draws
 * no route. The tag and aed are only set once onCreate has run.
 */
package jp.gr.bio.aed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.google.android.maps.MapActivity;

import jp.gr.bio.aed.util.Aed;
import jp.gr.bio.aed.util.AedLog;

public class AedMapActivity extends MapActivity {
	public Aed aed;
	public AedLog aedLog = new AedLog("AedMapActivity");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String fragmentName = toString();
			// Same derivation as the plain base. For example, "jp.gr.bio.aed.SomeMap@1f2e3d"
			// yields "SomeMap". If it throws, the default tag is kept and aed may stay null.
			fragmentName = fragmentName.substring(fragmentName.lastIndexOf(".") + 1, fragmentName.lastIndexOf("@"));
			aedLog = new AedLog(fragmentName);
			aed = new Aed(this);
		} catch (Exception e) {
		}
		aedLog.v("onCreate was called.");
	}

	/**
	 * Must be called before content is set, or requestWindowFeature fails.
	 */
	protected void setDefaultSetting() {
		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * MapActivity requires this answer. False states that the map shows no driving route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		aedLog.v("onStart was called.");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		aedLog.v("onRestart was called.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		aedLog.v("onResume was called.");
	}

	@Override
	protected void onPause() {
		super.onPause();
		aedLog.v("onPause was called.");
	}

	@Override
	protected void onStop() {
		super.onStop();
		aedLog.v("onStop was called.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		aedLog.v("onDestroy was called.");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		aedLog.v("onConfigurationChanged was called.");
	}
}
