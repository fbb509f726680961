/*
 * Edits one pad slot, an expiry date and an amount from 0 to 9, whose index arrives as the "row"
 * extra from RegistConditionPatActivity. It fills a date picker and a spinner from that slot's
 * preferences. Save writes the chosen values back, and Delete writes an empty date with amount
 * "0". Both finish with RESULT_OK so the caller redraws, while Back finishes without a result.
 */
package jp.gr.bio.aed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.HashMap;
import java.util.TimeZone;

import jp.gr.bio.aed.core.util.SimpleTime;
import jp.gr.bio.aed.util.ItemSelection;

public class RegistConditionPatInfoActivity extends AedActivity {

	private DatePicker datePickerPatExpireDate;
	private Spinner spinnerPatAmount;
	private ItemSelection itemSelection;

	/**
	 * Slot index as a string, appended directly to the preference keys. It stays "0" when the
	 * intent has no extras.
	 */
	private String row = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setDefaultSetting();
		this.setContentView(R.layout.activity_regist_condition_pat_info);

		itemSelection = new ItemSelection(aed);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			row = extras.getString("row");
			aedLog.v("row", row);
		}

		datePickerPatExpireDate = (DatePicker) this.findViewById(R.id.DatePickerPatExpireDate);

		spinnerPatAmount = (Spinner) this.findViewById(R.id.SpinnerPatAmount);
		ArrayAdapter<String> adapterPatAmount = new ArrayAdapter<String>(this, R.layout.spinner_item);
		adapterPatAmount.setDropDownViewResource(R.layout.spinner_dropdown_item);
		// Item i is the string of i, so a stored amount is selected by its numeric value and the
		// selected item is the amount to store.
		for(int i = 0; i < 10; i++) {
			adapterPatAmount.add("" + i);
		}
		spinnerPatAmount.setAdapter(adapterPatAmount);

		SharedPreferences sp = aed.getSharedPreferences();
		String patExpireDate = sp.getString("ITEM_PAT_EXPIRE_DATE" + row, "");
		String patAmount= sp.getString("ITEM_PAT_AMOUNT" + row, "0");
		// An unused slot opens on today's date in the Asia/Tokyo time zone.
		if ("".equals(patExpireDate)) {
			SimpleTime st = new SimpleTime(TimeZone.getTimeZone("Asia/Tokyo"));
			patExpireDate = st.getYearMonthDay00("/");
		}

		int[] patExpireDateArray = itemSelection.getBreakDateAndTime(patExpireDate);
		// DatePicker months count from 0, so the stored month is lowered by one here and raised by
		// one on save.
		datePickerPatExpireDate.updateDate(patExpireDateArray[0], patExpireDateArray[1] - 1, patExpireDateArray[2]);
		spinnerPatAmount.setSelection(Integer.parseInt(patAmount));

		// Next
		Button buttonNext = (Button) this.findViewById(R.id.ButtonNext);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String patAmount = (String) spinnerPatAmount.getSelectedItem();
				// The caller treats an amount of "0" as an empty slot, so saving it is refused;
				// Delete is the way to clear a slot.
				if ("0".equals(patAmount)) {
					Toast.makeText(aed.activity, RegistConditionPatInfoActivity.this.getString(R.string.regist_condition_pat_info_ms_error), Toast.LENGTH_SHORT).show();
				} else {
					int year = datePickerPatExpireDate.getYear();
					int month = datePickerPatExpireDate.getMonth();
					int day = datePickerPatExpireDate.getDayOfMonth();
					String patExpireDate = itemSelection.getJoinDate(year, month + 1, day);

					HashMap<String, String> cv = new HashMap<String, String>();
					cv.put("ITEM_PAT_EXPIRE_DATE" + row, patExpireDate);
					cv.put("ITEM_PAT_AMOUNT" + row, patAmount);
					aed.setSharedPreferences(cv);

					setResult(RESULT_OK);
					finish();
				}
			}
		});

		// 削除 Button
		Button buttonDelete = (Button) this.findViewById(R.id.ButtonDelete);
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String patExpireDate = "";
				String patAmount = "0";
				// The caller's onActivityResult reads this empty pair as a deletion and shifts the
				// later slots up.
				HashMap<String, String> cv = new HashMap<String, String>();
				cv.put("ITEM_PAT_EXPIRE_DATE" + row, patExpireDate);
				cv.put("ITEM_PAT_AMOUNT" + row, patAmount);
				aed.setSharedPreferences(cv);

				setResult(RESULT_OK);
				finish();
			}
		});
		// A stored amount of "0" means the slot is new and has nothing to delete. INVISIBLE,
		// unlike GONE, keeps the button's space in the layout.
		if ("0".equals(patAmount)) {
			buttonDelete.setVisibility(View.INVISIBLE);
		}

		// Back
		Button buttonBack = (Button) this.findViewById(R.id.ButtonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
