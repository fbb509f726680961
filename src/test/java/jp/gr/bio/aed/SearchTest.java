/*
 * Drives the search list end to end against the local servers. It registers three places at known
 * distances and inspection dates, then pads the published GeoRSS file with 24 copies. It checks
 * the list's length, its order and its word filter, all set through the condition screen. It then
 * checks that registering an opened item again rewrites its entry in place rather than adding one.
 * A second test checks that an update with no GeoRSS file shows the read error, and that
 * dismissing it returns to the top screen.
 */
package jp.gr.bio.aed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.gr.bio.aed.adapter.SearchListInflater;
import jp.gr.bio.aed.db.ItemSearch;

import org.junit.Test;

public class SearchTest extends AppTest {

	/** Registers at the given position with the given inspection date. */
	private void registerAt(double latitude, double longitude, String name, int year, int month, int day) {
		locate(latitude, longitude);
		toCondition(flow, name);
		flow.click(R.id.EditTextDefaultDate);
		((DatePicker) flow.next().findViewById(R.id.DatePickerDefaultDate)).updateDate(year, month - 1, day);
		flow.click(R.id.ButtonNext);
		registerAndClose(flow);
	}

	private List<String> names() {
		ListView list = (ListView) flow.top().findViewById(R.id.ListViewName);
		List<String> names = new ArrayList<String>();
		// Collects the display name of each adapter item in list order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((SearchListInflater) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private void condition(int sort, int count, String words) {
		flow.click(R.id.ButtonCondition);
		Activity condition = flow.next();
		((Spinner) condition.findViewById(R.id.SpinnerSort)).setSelection(sort);
		((Spinner) condition.findViewById(R.id.SpinnerSortCount)).setSelection(count);
		flow.type(R.id.EditTextSortWord, words);
		flow.click(R.id.ButtonSet);
	}

	private void openItem(int position) {
		// Taps the row through Robolectric's shadow; an opened row must lead to the modify screen.
		shadowOf((ListView) flow.top().findViewById(R.id.ListViewName)).performItemClick(position);
		assertTrue(flow.next() instanceof ModifyActivity);
	}

	@Test
	public void updateListsFiltersAndReregistersInPlace() throws Exception {
		flow.open(TopActivity.class);
		saveSettings(flow, Servers.FTP_PASSWORD, Servers.BLOG_PASSWORD);
		// From 35N 135E: 1 km north, 0.9 km east, about 7 km north-east
		registerAt(35.008983, 135.0, "北公園", 2025, 1, 10);
		registerAt(35.0, 135.009870, "東公園", 2025, 3, 10);
		registerAt(35.05, 135.05, "西駅", 2025, 2, 10);
		// 24 more entries, copies of the last one under other datakeys, as AedRegister writes them
		String rss = read(servers.file("aedGeoRss.xml"));
		// Takes the last entry, the one for 西駅, from its tab-indented start up to the closing feed
		// tag.
		String entry = rss.substring(rss.lastIndexOf("\t<entry>"), rss.lastIndexOf("</feed>"));
		StringBuilder copies = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			// Appending the loop index to the digits gives each copy its own key. For example, key
			// 123 becomes 1230 through 12323.
			copies.append(entry.replaceAll("<snccx:datakey>(\\d+)</snccx:datakey>", "<snccx:datakey>$1" + i + "</snccx:datakey>"));
		}
		Files.write(servers.file("aedGeoRss.xml").toPath(), rss.replace("</feed>", copies + "</feed>").getBytes(StandardCharsets.UTF_8));
		// ItemSearch keeps its last update time in a static field, which outlives a single screen;
		// it is zeroed after the file is rewritten.
		ItemSearch.lastUpdate = 0;

		locate(35.0, 135.0);
		flow.click(R.id.ButtonUpdate);
		flow.next();
		// The list has no adapter until loading finishes. This polls up to 600 rounds, idling and
		// sleeping each round, before reading the names.
		for (int i = 0; i < 600 && ((ListView) flow.top().findViewById(R.id.ListViewName)).getAdapter() == null; i++) {
			Flow.idle();
			Flow.sleep();
		}
		List<String> names = names();
		// Only 25 of the 27 entries are listed under the default count. The nearest come first: 東
		// at 0.9 km, 北 at 1 km, 西駅 at about 7 km.
		assertEquals(25, names.size());
		assertEquals(Arrays.asList("東公園前", "北公園前", "西駅前"), names.subList(0, 3));

		condition(0, 1, "");
		// Count position 1 lifts the limit enough to show all 27.
		assertEquals(27, names().size());
		condition(1, 0, "公園");
		// Sort 1 puts 北 (inspected 10 January) before 東 (10 March); sort 2 reverses them.
		assertEquals(Arrays.asList("北公園前", "東公園前"), names());
		condition(2, 0, "公園");
		assertEquals(Arrays.asList("東公園前", "北公園前"), names());
		flow.click(R.id.ButtonCondition);
		Activity condition = flow.next();
		((Spinner) condition.findViewById(R.id.SpinnerSort)).setSelection(0);
		// The words end with an ideographic space. After voice input adds 東, only the entry
		// matching both 公園 and 東 stays.
		flow.type(R.id.EditTextSortWord, "公園\u3000");
		flow.click(R.id.ButtonSortWordVoice);
		voice(condition, "東", "ひがし");
		flow.click(R.id.ButtonSet);
		assertEquals(Arrays.asList("東公園前"), names());

		openItem(0);
		flow.click(R.id.ButtonCondition);
		flow.next();
		flow.type(R.id.EditTextDefaultNo, "A-123");
		registerAndClose(flow);
		assertTrue(flow.top() instanceof SearchActivity);
		rss = read(servers.file("aedGeoRss.xml"));
		// Registering again keeps the entry count at 27 and one 東公園前 title, now carrying the
		// number.
		assertEquals(27, count(rss, "<entry>"));
		assertEquals(1, count(rss, "<title>東公園前</title>"));
		assertTrue(entryOf(rss, "東公園前").contains("\"no\":\"A-123\""));

		openItem(0);
		toDetail(flow, R.id.ButtonPlace);
		flow.type(R.id.EditTextName, "東公園二");
		flow.click(R.id.ButtonNext);
		flow.next();
		registerAndClose(flow);
		assertTrue(flow.top() instanceof SearchActivity);
		rss = read(servers.file("aedGeoRss.xml"));
		assertEquals(27, count(rss, "<entry>"));
		assertEquals(0, count(rss, "<title>東公園前</title>"));
		// The renamed entry keeps its original point, and the old title is gone.
		assertTrue(entryOf(rss, "東公園二").contains("<georss:point>35.0,135.00987</georss:point>"));
		assertEquals(Arrays.asList("東公園二"), names());
	}

	private static String entryOf(String rss, String title) {
		// Splitting on the entry tag leaves the feed header as the first piece. The function
		// returns "" when no entry has the title, so the caller's contains() fails.
		for (String entry : rss.split("<entry>")) {
			if (entry.contains("<title>" + title + "</title>")) {
				return entry;
			}
		}
		return "";
	}

	@Test
	public void updateWithoutAGeoRssFileShowsAnErrorThatClosesTheList() {
		Activity top = flow.open(TopActivity.class);
		saveSettings(flow, Servers.FTP_PASSWORD, Servers.BLOG_PASSWORD);
		flow.click(R.id.ButtonUpdate);
		flow.next();
		AlertDialog error = Flow.dialogAfter(null);
		// The error text is two strings joined by a newline.
		assertEquals(top.getString(R.string.search_ms_error_ftp_read) + "\n" + top.getString(R.string.search_ms_error_ftp), shadowOf(error).getMessage());
		flow.press(error, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(flow.top() == top);
	}
}
