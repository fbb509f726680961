/*
 * Tests the top screen and the settings screen. Register and update stay blocked with an error
 * toast until settings are saved. End closes the app only after the dialog's positive button.
 * Settings save only when every field is filled, and are then stored in shared preferences.
 */
package jp.gr.bio.aed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

	private final Flow flow = new Flow();

	/**
	 * Fills all ten setting fields and presses set. The user names come from Servers, and the rest
	 * come from the arguments, so a test can blank any one of them.
	 */
	static void saveSettings(Flow flow, String webUrl, String ftpHost, String ftpPassword, String blogUrl, String blogPassword, String picasaPassword, String album) {
		flow.click(R.id.ButtonSetting);
		flow.next();
		flow.type(R.id.EditTextWebUrl, webUrl);
		flow.type(R.id.EditTextFtpUrl, ftpHost);
		flow.type(R.id.EditTextFtpUser, Servers.FTP_USER);
		flow.type(R.id.EditTextFtpPassword, ftpPassword);
		flow.type(R.id.EditTextBlogUrl, blogUrl);
		flow.type(R.id.EditTextBlogUser, Servers.BLOG_USER);
		flow.type(R.id.EditTextBlogPassword, blogPassword);
		flow.type(R.id.EditTextPicasaUser, Servers.PICASA_USER);
		flow.type(R.id.EditTextPicasaPassword, picasaPassword);
		flow.type(R.id.EditTextPicasaAlbum, album);
		flow.click(R.id.ButtonSet);
	}

	@Test
	public void registAndUpdateWaitForSavedSettings() {
		TopActivity top = flow.open(TopActivity.class);
		flow.click(R.id.ButtonRegist);
		assertEquals(top.getString(R.string.top_ms_error), ShadowToast.getTextOfLatestToast());
		flow.click(R.id.ButtonUpdate);
		assertEquals(top.getString(R.string.top_ms_error), ShadowToast.getTextOfLatestToast());
		// Neither blocked button may start another screen.
		assertNull(shadowOf(top).getNextStartedActivity());

		// Nothing listens on these ports; the test only checks which screen registration opens
		// next.
		saveSettings(flow, "http://127.0.0.1:8021", "127.0.0.1", "ftp", "http://127.0.0.1:8022/", "blog", "picasa", "AED");
		flow.click(R.id.ButtonRegist);
		assertTrue(flow.next() instanceof RegistPlaceActivity);
	}

	@Test
	public void endAsksAndOkClosesTheApp() {
		TopActivity top = flow.open(TopActivity.class);
		flow.click(R.id.ButtonEnd);
		AlertDialog dialog = Flow.dialogAfter(null);
		flow.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(!top.isFinishing());
		flow.click(R.id.ButtonEnd);
		flow.press(Flow.dialogAfter(dialog), DialogInterface.BUTTON_POSITIVE);
		assertTrue(top.isFinishing());
	}

	@Test
	public void settingsSaveOnlyWhenAllTenAreFilled() {
		TopActivity top = flow.open(TopActivity.class);
		// An empty FTP password gives the error toast and keeps the settings screen open.
		saveSettings(flow, "http://127.0.0.1:8021", "127.0.0.1", "", "http://127.0.0.1:8022/", "blog", "picasa", "AED");
		assertEquals(top.getString(R.string.setting_ms_error), ShadowToast.getTextOfLatestToast());
		assertTrue(flow.top() instanceof SettingActivity);

		flow.type(R.id.EditTextFtpPassword, "ftp");
		flow.click(R.id.ButtonSet);
		assertTrue(flow.top() == top);
		// Mode 0 is Context.MODE_PRIVATE. MODE_SETTING holds "OK" once a save succeeds.
		SharedPreferences sp = top.getSharedPreferences("AedChecker", 0);
		assertEquals("OK", sp.getString("MODE_SETTING", ""));
		// The web URL was typed without a trailing slash and is stored with one.
		assertEquals("http://127.0.0.1:8021/", sp.getString("ITEM_SETTING_WEB_URL", ""));
		assertEquals("ftp", sp.getString("ITEM_SETTING_FTP_PASSWORD", ""));
		assertEquals("AED", sp.getString("ITEM_SETTING_PICASA_ALBUM", ""));
	}
}
