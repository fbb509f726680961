package jp.gr.bio.aed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.speech.RecognizerIntent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the tests of the servers' jobs share: the servers, a clean app data folder, the device's
 * position and geocoder, and the registration chain as a user runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.MapGeocoder.class)
public abstract class AppTest {


	/** Answers the address lines of the point it is asked about, as a device's geocoder would. */
	@Implements(Geocoder.class)
	public static class MapGeocoder {
		static double latitude;
		static double longitude;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			latitude = lat;
			longitude = lon;
			Address address = new Address(Locale.JAPAN);
			address.setAddressLine(0, "日本");
			address.setAddressLine(1, "東京都千代田区");
			address.setAddressLine(2, String.format(Locale.US, "%.3f,%.3f", lat, lon));
			return Arrays.asList(address);
		}
	}

	static Servers servers;
	protected final Flow flow = new Flow();

	@BeforeClass
	public static void startServers() throws Exception {
		servers = new Servers();
	}

	@AfterClass
	public static void stopServers() {
		servers.stop();
	}

	/** Empties the FTP root, the blog and the app's data folder (which a device always has). */
	@Before
	public void clean() {
		servers.clear();
		deleteAll(new File("/data/data/jp.gr.bio.aed"));
		new File("/data/data/jp.gr.bio.aed").mkdirs();
	}

	static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	static void locate(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getAllProviders()) {
			Location location = new Location(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setTime(System.currentTimeMillis());
			shadowOf(manager).setLastKnownLocation(provider, location);
		}
	}

	static void saveSettings(Flow flow, String ftpPassword, String blogPassword) {
		TopActivityTest.saveSettings(flow, servers.webUrl(), "127.0.0.1", ftpPassword, servers.blog.getUrl(), blogPassword, Servers.PICASA_PASSWORD, Servers.ALBUM);
	}

	static void voice(Activity activity, String... words) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
		ArrayList<String> results = new ArrayList<String>(Arrays.asList(words));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
	}

	/** From the button that starts the place screen, through the address screen to the detail screen. */
	static Activity toDetail(Flow flow, int startButton) {
		flow.click(startButton);
		flow.next();
		flow.click(R.id.ButtonNext);
		flow.next();
		flow.click(R.id.ButtonNext);
		return flow.next();
	}

	/** From the top menu: place, address, detail (typed name, one voice word), up to the condition screen. */
	static void toCondition(Flow flow, String name) {
		Activity detail = toDetail(flow, R.id.ButtonRegist);
		flow.type(R.id.EditTextName, name);
		flow.click(R.id.ButtonNameVoice);
		voice(detail, "前");
		flow.click(R.id.ButtonNext);
		flow.next();
	}

	/** The condition screen's Next; OK on the success dialog closes the chain. */
	static void registerAndClose(Flow flow) {
		flow.click(R.id.ButtonNext);
		AlertDialog done = Flow.dialogAfter(null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.regist_condition_alert_ms_ok), shadowOf(done).getMessage());
		flow.press(done, DialogInterface.BUTTON_POSITIVE);
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	/** The settings and the place and name that the registration chain leaves, then the condition screen's Next. */
	protected String registerFromCondition(String ftpHost, String ftpPassword, String blogPassword, String picasaPassword, String album) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("AedChecker", 0).edit();
		editor.putString("MODE_SETTING", "OK").putString("ITEM_SETTING_WEB_URL", servers.webUrl() + "/");
		editor.putString("ITEM_SETTING_FTP_URL", ftpHost).putString("ITEM_SETTING_FTP_USER", Servers.FTP_USER).putString("ITEM_SETTING_FTP_PASSWORD", ftpPassword);
		editor.putString("ITEM_SETTING_BLOG_URL", servers.blog.getUrl()).putString("ITEM_SETTING_BLOG_USER", Servers.BLOG_USER).putString("ITEM_SETTING_BLOG_PASSWORD", blogPassword);
		editor.putString("ITEM_SETTING_PICASA_USER", Servers.PICASA_USER).putString("ITEM_SETTING_PICASA_PASSWORD", picasaPassword).putString("ITEM_SETTING_PICASA_ALBUM", album);
		editor.putString("ITEM_LATITUDE", "35681236").putString("ITEM_LONGITUDE", "139767125").putString("ITEM_ADDRESS", "東京都千代田区").putString("ITEM_NAME", "丸の内").commit();
		flow.open(RegistConditionActivity.class);
		flow.click(R.id.ButtonNext);
		return shadowOf(Flow.dialogAfter(null)).getMessage().toString();
	}

	protected static String text(int... ids) {
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			message.append(RuntimeEnvironment.getApplication().getString(ids[i])).append(i < ids.length - 1 ? "\n" : "");
		}
		return message.toString();
	}
}
