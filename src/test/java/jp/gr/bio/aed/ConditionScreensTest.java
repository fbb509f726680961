/*
 * Drives the condition screen and its date and pad sub-screens through Flow. Each test checks that
 * a picker's value reaches both the field on screen and the "AedChecker" preferences. Pad rows are
 * added, edited and removed through the pad list screen and its row editor, then stored as one
 * joined string and a sum. The second test recreates the list screen while the row editor is open
 * and checks that the rows survive.
 */
package jp.gr.bio.aed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConditionScreensTest {

	private final Flow flow = new Flow();

	/**
	 * Presses Add on the pad list, then fills the row editor that opens.
	 */
	private void addPad(int year, int month, int day, int amount) {
		flow.click(R.id.ButtonAdd);
		setPad(year, month, day, amount);
	}

	/**
	 * Fills whatever screen the last click started, so the same helper serves a new row and an
	 * existing one.
	 */
	private void setPad(int year, int month, int day, int amount) {
		fillPad(flow.next(), year, month, day, amount);
	}

	/**
	 * The month argument here is 1-based, but DatePicker months are 0-based, hence month - 1; Next
	 * then confirms the row.
	 */
	private void fillPad(Activity info, int year, int month, int day, int amount) {
		((DatePicker) info.findViewById(R.id.DatePickerPatExpireDate)).updateDate(year, month - 1, day);
		((Spinner) info.findViewById(R.id.SpinnerPatAmount)).setSelection(amount);
		flow.click(R.id.ButtonNext);
	}

	@Test
	public void dateScreensAndPadRowsStoreTheirValues() {
		Activity condition = flow.open(RegistConditionActivity.class);
		SharedPreferences sp = condition.getSharedPreferences("AedChecker", 0);

		flow.click(R.id.EditTextDefaultDate);
		Activity dateTime = flow.next();
		((DatePicker) dateTime.findViewById(R.id.DatePickerDefaultDate)).updateDate(2026, 2, 5);
		TimePicker time = (TimePicker) dateTime.findViewById(R.id.TimePickerDefaultDate);
		time.setCurrentHour(14);
		time.setCurrentMinute(30);
		flow.click(R.id.ButtonNext);
		assertEquals("2026/03/05 14:30", flow.text(R.id.EditTextDefaultDate));
		assertEquals("2026/03/05 14:30", sp.getString("ITEM_DEFAULT_DATE", ""));

		flow.click(R.id.EditTextBatteryChangeDate);
		((DatePicker) flow.next().findViewById(R.id.DatePickerBatteryChangeDate)).updateDate(2027, 9, 1);
		flow.click(R.id.ButtonNext);
		assertEquals("2027/10/01", flow.text(R.id.EditTextBatteryChangeDate));
		flow.click(R.id.EditTextBatteryChangeDate);
		flow.next();
		// Delete on the date screen empties both the field and the stored preference, which reads
		// "" and not the "-" default.
		flow.click(R.id.ButtonDelete);
		assertEquals("", flow.text(R.id.EditTextBatteryChangeDate));
		assertEquals("", sp.getString("ITEM_BATTERY_CHANGE_DATE", "-"));

		flow.click(R.id.EditTextPatAdult);
		flow.next();
		// A fresh row editor left untouched is refused on Next: an error toast shows and the
		// editor stays on top.
		flow.click(R.id.ButtonAdd);
		flow.next();
		flow.click(R.id.ButtonNext);
		assertEquals(condition.getString(R.string.regist_condition_pat_info_ms_error), ShadowToast.getTextOfLatestToast());
		assertTrue(flow.top() instanceof RegistConditionPatInfoActivity);
		flow.click(R.id.ButtonBack);
		// Spinner position 3 shows as "3", so the selected position and the shown amount are the
		// same number here.
		addPad(2028, 1, 31, 2);
		addPad(2029, 2, 1, 3);
		assertEquals("2028/01/31", flow.text(R.id.EditTextPadExpireDate0));
		assertEquals("3", flow.text(R.id.EditTextPadAmount1));

		// Clicking an existing row reopens its editor, and setPad then overwrites that row in
		// place instead of adding one.
		flow.click(R.id.EditTextPadAmount1);
		setPad(2029, 2, 1, 4);
		assertEquals("4", flow.text(R.id.EditTextPadAmount1));

		// Deleting row 0 moves row 1 up into slot 0 and hides the slot it left.
		flow.click(R.id.EditTextPadExpireDate0);
		flow.next();
		flow.click(R.id.ButtonDelete);
		assertEquals("2029/02/01", flow.text(R.id.EditTextPadExpireDate0));
		assertEquals("4", flow.text(R.id.EditTextPadAmount0));
		assertFalse(flow.visible(R.id.EditTextPadAmount1));

		// Five more rows make six; then Add is hidden, and a click on it only shows the limit
		// toast and leaves the pad screen on top.
		for (int month = 3; month <= 7; month++) {
			addPad(2029, month, 1, 1);
		}
		assertFalse(flow.visible(R.id.ButtonAdd));
		flow.click(R.id.ButtonAdd);
		assertEquals(condition.getString(R.string.regist_condition_pat_ms_error), ShadowToast.getTextOfLatestToast());
		assertTrue(flow.top() instanceof RegistConditionPatActivity);

		flow.click(R.id.ButtonNext);
		// Rows are stored as "date,amount" joined by "|", and the sum is 4 + 5 × 1 = 9.
		assertEquals("2029/02/01,4|2029/03/01,1|2029/04/01,1|2029/05/01,1|2029/06/01,1|2029/07/01,1", sp.getString("ITEM_PAT_ADULT_PARTS", ""));
		assertEquals("9", sp.getString("ITEM_PAT_ADULT_SUM", ""));
		assertEquals("9", flow.text(R.id.EditTextPatAdult));
	}

	@Test
	public void padRowsStayWhenTheListIsRecreatedUnderTheRowEditor() {
		flow.open(RegistConditionActivity.class);
		flow.click(R.id.EditTextPatChild);
		flow.next();
		addPad(2028, 1, 31, 2);
		flow.click(R.id.ButtonAdd);
		Activity info = flow.next();
		// The row editor's result must reach the recreated list, which still has row 0 and so adds
		// the new row as row 1.
		flow.recreateUnderTop();
		fillPad(info, 2029, 2, 1, 3);
		assertEquals("2028/01/31", flow.text(R.id.EditTextPadExpireDate0));
		assertEquals("2029/02/01", flow.text(R.id.EditTextPadExpireDate1));
		assertTrue(flow.visible(R.id.EditTextPadAmount1));
	}
}
