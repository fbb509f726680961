/*
 * Picks the battery change date on a DatePicker seeded from ITEM_BATTERY_CHANGE_DATE, or from
 * today's date in the Asia/Tokyo zone when that value is empty. Next writes the picked date back
 * and Delete writes an empty string; both return RESULT_OK so the caller re-reads the preference,
 * while Back returns with no result.
 */
package jp.gr.bio.aed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.TimeZone;

import jp.gr.bio.aed.core.util.SimpleTime;
import jp.gr.bio.aed.util.ItemSelection;

public class RegistConditionDateActivity extends AedActivity {

	private DatePicker datePickerBatteryChangeDate;
	private ItemSelection itemSelection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setDefaultSetting();

		setContentView(R.layout.activity_regist_condition_date);

		itemSelection = new ItemSelection(aed);

		datePickerBatteryChangeDate = (DatePicker) findViewById(R.id.DatePickerBatteryChangeDate);

		// バッテリー交換日
		String batteryChangeDate = aed.getSharedPreferences().getString(
				"ITEM_BATTERY_CHANGE_DATE", "");
		if ("".equals(batteryChangeDate)) {
			SimpleTime simpletime = new SimpleTime(
					TimeZone.getTimeZone("Asia/Tokyo"));
			batteryChangeDate = simpletime.getYearMonthDay00("/");
		}
		// Elements 0 to 2 hold the year, the 1-based month and the day. DatePicker months are
		// 0-based, so a March date stored with month 3 is passed as 2.
		int[] defaultDateArray = itemSelection
				.getBreakDateAndTime(batteryChangeDate);
		datePickerBatteryChangeDate.updateDate(defaultDateArray[0],
				defaultDateArray[1] - 1, defaultDateArray[2]);

		Button buttonNext = (Button) findViewById(R.id.ButtonNext);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int year = datePickerBatteryChangeDate.getYear();
				int month = datePickerBatteryChangeDate.getMonth();
				int day = datePickerBatteryChangeDate.getDayOfMonth();
				// getMonth is 0-based, so March's 2 becomes 3 before joining, which matches the
				// form that onCreate reads back.
				String batteryChangeDate = itemSelection.getJoinDate(year,
						month + 1, day);

				aed.setSharedPreferences("ITEM_BATTERY_CHANGE_DATE",
						batteryChangeDate);

				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		Button buttonDelete = (Button) findViewById(R.id.ButtonDelete);
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An empty value shows a blank field in the caller and makes onCreate fall back to
				// today's date on the next visit.
				aed.setSharedPreferences("ITEM_BATTERY_CHANGE_DATE", "");

				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		Button buttonBack = (Button) findViewById(R.id.ButtonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

	}

}
