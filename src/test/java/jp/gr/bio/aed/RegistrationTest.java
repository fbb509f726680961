/*
 * Runs the registration chain against the servers of AppTest and checks what it leaves there: the
 * feed file and its dated copy on FTP, the blog posts, and no lock files afterwards. Error cases
 * write the settings straight into preferences and start at the condition screen, expecting one
 * dialog message per failing step and no work by later steps. The lock test shows that a fresh
 * lock blocks registration while an old one is removed. The last test checks that the address and
 * detail screens refuse empty input.
 */
package jp.gr.bio.aed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {

	@Test
	public void registersANewAedThroughFtpAndBlog() throws Exception {
		Activity top = flow.open(TopActivity.class);
		saveSettings(flow, Servers.FTP_PASSWORD, Servers.BLOG_PASSWORD);
		locate(35.681236, 139.767125);

		flow.click(R.id.ButtonRegist);
		flow.next();
		flow.click(R.id.ButtonNext);
		Activity address = flow.next();
		assertTrue(address instanceof RegistAddressActivity);
		// The geocoder shadow records the point it was asked about, so this proves the address
		// screen used the position set by locate().
		assertEquals(35.681236, MapGeocoder.latitude, 1e-6);
		assertEquals(139.767125, MapGeocoder.longitude, 1e-6);
		assertEquals("東京都千代田区 35.681,139.767", flow.text(R.id.EditTextAddress));

		flow.click(R.id.ButtonNext);
		Activity detail = flow.next();
		flow.type(R.id.EditTextName, "丸の内");
		flow.click(R.id.ButtonNameVoice);
		// Only the first recognition result is appended to the typed name; the second is ignored.
		voice(detail, "駅前", "駅まえ");
		assertEquals("丸の内駅前", flow.text(R.id.EditTextName));
		flow.click(R.id.ButtonNext);
		flow.next();
		registerAndClose(flow);
		assertTrue(flow.top() == top);

		String rss = read(servers.file("aedGeoRss.xml"));
		assertEquals(1, count(rss, "<entry>"));
		assertTrue(rss.contains("<title>丸の内駅前</title>"));
		// The point keeps six decimals, the same as the coordinates given to locate().
		assertTrue(rss.contains("<georss:point>35.681236,139.767125</georss:point>"));
		assertTrue(rss.contains("\"name\":\"丸の内駅前\",\"addr\":\"東京都千代田区 35.681,139.767\""));
		// The first eight digits of the data key name the copy of the feed saved beside it.
		Matcher key = Pattern.compile("<snccx:datakey>(\\d{8})\\d+</snccx:datakey>").matcher(rss);
		assertTrue(key.find());
		assertTrue(servers.file("aedGeoRss_" + key.group(1) + ".xml").isFile());
		// Neither the lock file nor the time-check file remains after a successful run.
		assertFalse(servers.file("AED_LOCK.png").exists());
		assertFalse(servers.file("AED_TIME_CHECK.png").exists());
		assertEquals(1, servers.blog.posts.size());
		assertEquals("丸の内駅前", servers.blog.posts.get(0).get("title"));

		// A second registration adds an entry instead of replacing the feed, and makes a second
		// post.
		toCondition(flow, "日比谷");
		registerAndClose(flow);
		rss = read(servers.file("aedGeoRss.xml"));
		assertEquals(2, count(rss, "<entry>"));
		assertTrue(rss.contains("<title>丸の内駅前</title>") && rss.contains("<title>日比谷前</title>"));
		assertEquals(2, servers.blog.posts.size());
	}

	@Test
	public void ftpErrorsStopRegistrationBeforeTheBlog() {
		// Another loopback address gives the server error and a wrong password gives the login
		// error, each with the same FTP line.
		assertEquals(text(R.string.regist_condition_ms_error_ftp_server, R.string.regist_condition_ms_error_ftp),
				registerFromCondition("127.0.0.2", Servers.FTP_PASSWORD, Servers.BLOG_PASSWORD, Servers.PICASA_PASSWORD, Servers.ALBUM));
		assertEquals(text(R.string.regist_condition_ms_error_ftp_login, R.string.regist_condition_ms_error_ftp),
				registerFromCondition("127.0.0.1", "wrong", Servers.BLOG_PASSWORD, Servers.PICASA_PASSWORD, Servers.ALBUM));
		// No post and no feed file show that FTP failures stop the chain before the blog.
		assertEquals(0, servers.blog.posts.size());
		assertFalse(servers.file("aedGeoRss.xml").exists());
	}

	@Test
	public void aFreshLockIsAConflictAndAStaleOneIsIgnored() throws Exception {
		File lock = servers.file("AED_LOCK.png");
		// A lock written just now counts as fresh: the run reports a conflict and leaves the lock
		// and the feed as they were.
		Files.write(lock.toPath(), "other".getBytes());
		assertEquals(text(R.string.regist_condition_ms_error_conflict), registerFromCondition("127.0.0.1", Servers.FTP_PASSWORD, Servers.BLOG_PASSWORD, Servers.PICASA_PASSWORD, Servers.ALBUM));
		assertEquals("other", read(lock));
		assertFalse(servers.file("aedGeoRss.xml").exists());

		// Backdated by six minutes, the lock is ignored: the run succeeds, deletes it and writes
		// one entry.
		lock.setLastModified(System.currentTimeMillis() - 6 * 60 * 1000);
		assertEquals(text(R.string.regist_condition_alert_ms_ok), registerFromCondition("127.0.0.1", Servers.FTP_PASSWORD, Servers.BLOG_PASSWORD, Servers.PICASA_PASSWORD, Servers.ALBUM));
		assertFalse(lock.exists());
		assertEquals(1, count(read(servers.file("aedGeoRss.xml")), "<entry>"));
	}

	@Test
	public void aRefusedBlogLoginIsReported() {
		// Only the blog password is wrong, so the blog login fails and no post is stored.
		assertEquals(text(R.string.regist_condition_ms_error_blog_login, R.string.regist_condition_ms_error_blog),
				registerFromCondition("127.0.0.1", Servers.FTP_PASSWORD, "wrong", Servers.PICASA_PASSWORD, Servers.ALBUM));
		assertEquals(0, servers.blog.posts.size());
	}

	@Test
	public void anEmptyAddressOrNameDoesNotMoveOn() {
		Activity address = flow.open(RegistAddressActivity.class);
		// Next with an empty address shows the error toast and starts no screen; the detail screen
		// does the same for an empty name.
		flow.click(R.id.ButtonNext);
		assertEquals(address.getString(R.string.regist_address_ms_error), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(address).getNextStartedActivity());

		Activity detail = flow.open(RegistDetailActivity.class);
		flow.click(R.id.ButtonNext);
		assertEquals(detail.getString(R.string.regist_detail_ms_error), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}
}
