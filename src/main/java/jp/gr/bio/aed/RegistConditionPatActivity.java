/*
 * Shows up to six pad rows, each an expiry date and an amount, for the adult or the child list
 * chosen by the MODE_PAT preference. The stored list is a string of "date,amount" records joined
 * by "|". onCreate splits it into numbered preference slots ITEM_PAT_EXPIRE_DATEn and
 * ITEM_PAT_AMOUNTn, and RegistConditionPatInfoActivity edits one slot per visit. onActivityResult
 * closes the gap a deleted slot leaves and redraws every row from the slots. Next joins the filled
 * slots back into the list string and stores their total.
 */
package jp.gr.bio.aed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import jp.gr.bio.aed.core.util.StringModifer;

public class RegistConditionPatActivity extends AedActivity {

	private Button buttonAdd;
	private EditText[] editTextPadExpireDate;
	private EditText[] editTextPadAmount;
	private TextView textViewTitle;

	/**
	 * Index of the slot last sent to the info screen. onActivityResult checks this slot for
	 * deletion, so it is set before each launch, and onSaveInstanceState keeps it across
	 * recreation.
	 */
	private int partsRow = 0;
	/**
	 * Number of rows shown. It is also the index of the next free slot when adding, which holds
	 * because filled slots stay packed from slot 0.
	 */
	private int partsRowSize = 0;
	/**
	 * Cap on rows. It must not exceed the six views bound in onCreate, since rows index into those
	 * arrays.
	 */
	private int partsRowMaxSize = 6;
	private String modePat;
	private StringModifer sm = new StringModifer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setDefaultSetting();
		this.setContentView(R.layout.activity_regist_condition_pat);

		SharedPreferences sp = aed.getSharedPreferences();
		HashMap<String, String> cv = new HashMap<String, String>();

		textViewTitle = (TextView) this.findViewById(R.id.TextViewTitle);
		buttonAdd = (Button) this.findViewById(R.id.ButtonAdd);

		// 部位 初期化
		editTextPadExpireDate = new EditText[6];
		editTextPadExpireDate[0] = (EditText) this.findViewById(R.id.EditTextPadExpireDate0);
		editTextPadExpireDate[1] = (EditText) this.findViewById(R.id.EditTextPadExpireDate1);
		editTextPadExpireDate[2] = (EditText) this.findViewById(R.id.EditTextPadExpireDate2);
		editTextPadExpireDate[3] = (EditText) this.findViewById(R.id.EditTextPadExpireDate3);
		editTextPadExpireDate[4] = (EditText) this.findViewById(R.id.EditTextPadExpireDate4);
		editTextPadExpireDate[5] = (EditText) this.findViewById(R.id.EditTextPadExpireDate5);
		editTextPadAmount = new EditText[6];
		editTextPadAmount[0] = (EditText) this.findViewById(R.id.EditTextPadAmount0);
		editTextPadAmount[1] = (EditText) this.findViewById(R.id.EditTextPadAmount1);
		editTextPadAmount[2] = (EditText) this.findViewById(R.id.EditTextPadAmount2);
		editTextPadAmount[3] = (EditText) this.findViewById(R.id.EditTextPadAmount3);
		editTextPadAmount[4] = (EditText) this.findViewById(R.id.EditTextPadAmount4);
		editTextPadAmount[5] = (EditText) this.findViewById(R.id.EditTextPadAmount5);
		int i = 0;
		// Every row starts hidden and every slot starts empty with amount "0", the pair the other
		// methods read as an unused slot. Parsed records then overwrite the first slots. The
		// fields are not focusable, so a tap reaches modifyListener instead of opening the
		// keyboard, and each tag carries its row index.
		for (i = 0; i < editTextPadExpireDate.length; i++) {
			editTextPadExpireDate[i].setTag(i);
			editTextPadExpireDate[i].setVisibility(View.GONE);
			editTextPadExpireDate[i].setFocusable(false);
			editTextPadExpireDate[i].setOnClickListener(modifyListener);
			editTextPadAmount[i].setTag(i);
			editTextPadAmount[i].setVisibility(View.GONE);
			editTextPadAmount[i].setFocusable(false);
			editTextPadAmount[i].setOnClickListener(modifyListener);
			cv.put("ITEM_PAT_EXPIRE_DATE" + i, "");
			cv.put("ITEM_PAT_AMOUNT" + i, "0");
		}

		// 部位
		modePat = sp.getString("MODE_PAT", "");
		String patParts = "";
		String title = "";
		// Only the exact value "ADOULT" selects the adult list. Any other value, including a
		// missing key, falls back to the child list, and Next uses the same test to choose where
		// it saves.
		if ("ADOULT".equals(modePat)) {
			patParts = sp.getString("ITEM_PAT_ADULT_PARTS", "");
			title = this.getString(R.string.regist_condition_pat_adult_lb_title);
		} else {
			patParts = sp.getString("ITEM_PAT_CHILD_PARTS", "");
			title = this.getString(R.string.regist_condition_pat_child_lb_title);
		}
		aedLog.v("title", title);
		aedLog.v("modePat", modePat);
		aedLog.v("patParts", patParts);
		textViewTitle.setText(title);

		// 部位 画面設定
		if (patParts != null && patParts.indexOf(",") != -1) {
			String[] recordArray = sm.parse(patParts, "|");
			if (recordArray != null) {
				partsRowSize = recordArray.length;
				if(partsRowSize > partsRowMaxSize) {
					partsRowSize = partsRowMaxSize;
				}
				for (i = 0; i < partsRowSize; i++) {
					String[] valueArray = sm.parse(recordArray[i], ",");
					// A record that does not split into exactly two values leaves its row hidden
					// and its slot empty.
					if (valueArray != null && valueArray.length == 2) {
						editTextPadExpireDate[i].setText(valueArray[0]);
						editTextPadAmount[i].setText(valueArray[1]);
						editTextPadExpireDate[i].setVisibility(View.VISIBLE);
						editTextPadAmount[i].setVisibility(View.VISIBLE);
						cv.put("ITEM_PAT_EXPIRE_DATE" + i, valueArray[0]);
						cv.put("ITEM_PAT_AMOUNT" + i, valueArray[1]);
					}
				}
			}
		}
		// The info screen reads the slots from preferences by row index, so they must be written
		// before it can open. A screen recreated while rows are edited (rotation, or the process
		// reclaimed) keeps the slots already in preferences and the row being edited, and redraws.
		if (savedInstanceState == null) {
			aed.setSharedPreferences(cv);
		} else {
			partsRow = savedInstanceState.getInt("partsRow");
			onActivityResult(0, RESULT_OK, null);
		}

		this.setButtonAddVisibility();

		// Next
		Button buttonNext = (Button) this.findViewById(R.id.ButtonNext);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = aed.getSharedPreferences();
				StringBuffer patPartsStr = new StringBuffer();
				int patAmountSum = 0;
				// Reads the slots back from preferences, not from the text fields, and skips empty
				// or "0" slots. Example: slots (A, 2) and (B, 3) give "A,2|B,3" and a sum of 5.
				// With no filled slot, the list becomes "" and the sum 0.
				for (int i = 0; i < editTextPadExpireDate.length; i++) {
					String patExpireDate = sp.getString("ITEM_PAT_EXPIRE_DATE" + i, "");
					String patAmount = sp.getString("ITEM_PAT_AMOUNT" + i, "0");
					if (!"".equals(patExpireDate) && !"0".equals(patAmount)) {
						if (patPartsStr.length() > 0) {
							patPartsStr.append("|");
						}
						patPartsStr.append(patExpireDate).append(",").append(patAmount);
						patAmountSum += Integer.parseInt(patAmount);
					}
				}

				if ("ADOULT".equals(modePat)) {
					aed.setSharedPreferences("ITEM_PAT_ADULT_PARTS", patPartsStr.toString());
					aed.setSharedPreferences("ITEM_PAT_ADULT_SUM", "" + patAmountSum);
				} else {
					aed.setSharedPreferences("ITEM_PAT_CHILD_PARTS", patPartsStr.toString());
					aed.setSharedPreferences("ITEM_PAT_CHILD_SUM", "" + patAmountSum);
				}

				// RESULT_OK tells the caller the list was saved. Back finishes without it.
				setResult(RESULT_OK);
				finish();
			}
		});

		// 追加 button
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the cap on the add path as well, even though setButtonAddVisibility hides
				// this button at the cap.
				if (partsRowSize == partsRowMaxSize) {
					Toast.makeText(aed.activity, RegistConditionPatActivity.this.getString(R.string.regist_condition_pat_ms_error), Toast.LENGTH_SHORT).show();
				} else {
					// A new row goes into the first slot after the filled ones: with three rows
					// shown, it edits slot 3.
					partsRow = partsRowSize;
					Intent intent = new Intent(RegistConditionPatActivity.this, RegistConditionPatInfoActivity.class);
					intent.putExtra("row", "" + partsRow);
					startActivityForResult(intent, 0);
				}
			}
		});

		// Back
		Button buttonBack = (Button) this.findViewById(R.id.ButtonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private View.OnClickListener modifyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Integer index set in onCreate, turned into an int through its string
			// form.
			partsRow = Integer.parseInt("" + v.getTag());
			Intent intent = new Intent(RegistConditionPatActivity.this, RegistConditionPatInfoActivity.class);
			intent.putExtra("row", "" + partsRow);
			startActivityForResult(intent, 0);
		}
	};

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// The info screen's Back finishes without a result, so only saves and deletions reach the
		// redraw.
		if(resultCode == RESULT_OK) {
			SharedPreferences sp = aed.getSharedPreferences();
			partsRowSize = 0;

			String patExpireDate = sp.getString("ITEM_PAT_EXPIRE_DATE" + partsRow, "");
			String patAmount = sp.getString("ITEM_PAT_AMOUNT" + partsRow, "0");
			// An empty date or a "0" amount at the edited slot means the slot was deleted or never
			// filled, and every later slot moves up one. Example: with slots 0-2 filled and slot 1
			// deleted, slot 1 takes slot 2's values and slot 2 takes the empty slot 3, so filled
			// slots stay packed from 0. The last slot reads a seventh key, which defaults to
			// empty.
			if ("".equals(patExpireDate) || "0".equals(patAmount)) {
				HashMap<String, String> cv = new HashMap<String, String>();
				for (int i = partsRow; i < editTextPadExpireDate.length; i++) {
					cv.put("ITEM_PAT_EXPIRE_DATE" + i, sp.getString("ITEM_PAT_EXPIRE_DATE" + (i + 1), ""));
					cv.put("ITEM_PAT_AMOUNT" + i, sp.getString("ITEM_PAT_AMOUNT" + (i + 1), "0"));
				}
				aed.setSharedPreferences(cv);
			}

			// partsRowSize is recounted from the stored slots, so the add index and the add button
			// follow the saved state rather than the old count.
			for (int i = 0; i < editTextPadExpireDate.length; i++) {
				patExpireDate = sp.getString("ITEM_PAT_EXPIRE_DATE" + i, "");
				patAmount = sp.getString("ITEM_PAT_AMOUNT" + i, "0");
				aedLog.v("onActivityResult()---------------");
				aedLog.v("patExpireDate", patExpireDate);
				aedLog.v("patAmount", patAmount);

				editTextPadExpireDate[i].setText(patExpireDate);
				editTextPadAmount[i].setText(patAmount);
				if ("".equals(patExpireDate) || "0".equals(patAmount)) {
					editTextPadExpireDate[i].setVisibility(View.GONE);
					editTextPadAmount[i].setVisibility(View.GONE);
				} else {
					editTextPadExpireDate[i].setVisibility(View.VISIBLE);
					editTextPadAmount[i].setVisibility(View.VISIBLE);
					partsRowSize++;
				}
			}
			this.setButtonAddVisibility();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("partsRow", partsRow);
	}

	private void setButtonAddVisibility() {
		// The add button shows only while fewer than partsRowMaxSize rows are filled.
		if (partsRowSize < partsRowMaxSize) {
			buttonAdd.setVisibility(View.VISIBLE);
		} else {
			buttonAdd.setVisibility(View.GONE);
		}
	}
}
