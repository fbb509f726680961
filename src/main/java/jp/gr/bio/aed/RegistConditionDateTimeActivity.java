/*
 * Picks the default date and time with a DatePicker and a 24-hour TimePicker. They are seeded from
 * ITEM_DEFAULT_DATE or, when that is empty, from the current Tokyo time built the same way as in
 * RegistConditionActivity. Next joins the picked values, stores them under ITEM_DEFAULT_DATE and
 * returns RESULT_OK. Back returns with no result, which leaves the preference unchanged.
 */
package jp.gr.bio.aed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.TimeZone;

import jp.gr.bio.aed.core.util.SimpleTime;
import jp.gr.bio.aed.util.ItemSelection;

public class RegistConditionDateTimeActivity extends AedActivity {

	private DatePicker datePickerDefaultDate;
	private TimePicker timePickerDefaultDate;
	private ItemSelection itemSelection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setDefaultSetting();

		setContentView(R.layout.activity_regist_condition_date_time);

		itemSelection = new ItemSelection(aed);

		datePickerDefaultDate = (DatePicker) findViewById(R.id.DatePickerDefaultDate);
		timePickerDefaultDate = (TimePicker) findViewById(R.id.TimePickerDefaultDate);
		timePickerDefaultDate.setIs24HourView(true);

		String defaultDate = aed.getSharedPreferences().getString(
				"ITEM_DEFAULT_DATE", "");
		if ("".equals(defaultDate)) {
			SimpleTime simpletime = new SimpleTime(
					TimeZone.getTimeZone("Asia/Tokyo"));
			defaultDate = simpletime.getYearMonthDay00("/") + " "
					+ simpletime.getHour24Minute00(":", 10);
		}
		// Elements 0 to 4 hold the year, the 1-based month, the day, the hour and the minute; the
		// month is lowered by one for the 0-based DatePicker.
		int[] defaultDateArray = itemSelection.getBreakDateAndTime(defaultDate);
		datePickerDefaultDate.updateDate(defaultDateArray[0],
				defaultDateArray[1] - 1, defaultDateArray[2]);
		timePickerDefaultDate.setCurrentHour(defaultDateArray[3]);
		timePickerDefaultDate.setCurrentMinute(defaultDateArray[4]);

		Button buttonNext = (Button) findViewById(R.id.ButtonNext);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int year = datePickerDefaultDate.getYear();
				int month = datePickerDefaultDate.getMonth();
				int day = datePickerDefaultDate.getDayOfMonth();
				int hour = timePickerDefaultDate.getCurrentHour();
				int minute = timePickerDefaultDate.getCurrentMinute();
				// month + 1 restores the 1-based month, so a date picked in January (getMonth
				// returns 0) is stored with month 1.
				String defaultDate = itemSelection.getJoinDateAndTime(year,
						month + 1, day, hour, minute);

				aed.setSharedPreferences("ITEM_DEFAULT_DATE", defaultDate);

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
