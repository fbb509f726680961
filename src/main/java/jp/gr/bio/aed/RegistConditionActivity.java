/*
 * Edits the inspection-condition settings kept in the shared preferences reached through aed, then
 * runs registration. The default date, the battery change date and the pad counts are edited on
 * separate screens started for a result. Those screens write the preference, and this screen
 * re-reads it in onActivityResult. The two spinners store their chosen id as soon as an item is
 * selected, and only the Adr No text is saved from its view, on Next and in onDestroy. Next shows
 * a blocking progress dialog and runs AedRegister on a worker thread, which passes the outcome
 * through a Handler message that builds the result dialog.
 */
package jp.gr.bio.aed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.TimeZone;

import jp.gr.bio.aed.core.util.SimpleTime;
import jp.gr.bio.aed.db.AedRegister;
import jp.gr.bio.aed.util.ItemSelection;

public class RegistConditionActivity extends AedActivity {

	private EditText editTextDefaultDate;
	private EditText editTextDefaultNo;
	private Spinner spinnerDefaultTest;
	private Spinner spinnerBatteryCharge;
	private EditText editTextBatteryChangeDate;
	private EditText editTextPatAdult;
	private EditText editTextPatChild;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult compares against them to
	 * decide which field to refresh, so each value must be distinct.
	 */
	private int REQUEST_CODE_DEFAULT_DATE = 15401;
	private int REQUEST_CODE_BATTERY_CHANGE_DATE = 15402;
	private int REQUEST_CODE_PAT_ADULT = 15403;
	private int REQUEST_CODE_PAT_CHILD = 15404;

	private ItemSelection itemSelection;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setDefaultSetting();
		setContentView(R.layout.activity_regist_condition);

		// ItemSelection supplies the spinner labels, the position-to-id arrays and the
		// id-to-position lookups used below.
		itemSelection = new ItemSelection(aed);

		// 単位
		getString(R.string.commn_lb_unit);

		// デフォルト設定日時
		editTextDefaultDate = (EditText) findViewById(R.id.EditTextDefaultDate);
		// Not focusable, so no keyboard opens; a tap launches the date-time screen, which stores
		// ITEM_DEFAULT_DATE itself.
		editTextDefaultDate.setFocusable(false);
		editTextDefaultDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(RegistConditionActivity.this,
						RegistConditionDateTimeActivity.class);
				startActivityForResult(intent, REQUEST_CODE_DEFAULT_DATE);
			}
		});

		// Adr No.
		editTextDefaultNo = (EditText) findViewById(R.id.EditTextDefaultNo);
		editTextDefaultNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean flag) {
				// flag is false when the field loses focus, and the soft keyboard is then hidden.
				if (!flag) {
					InputMethodManager imm = (InputMethodManager) RegistConditionActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}

		});

		// デフォルト点検
		spinnerDefaultTest = (Spinner) findViewById(R.id.SpinnerDefaultTest);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		// ItemSelection fills the labels, and defaultTestIdArray is indexed by the same spinner
		// position, so labels and ids must stay in the same order.
		adapter = itemSelection.addDefaultTestArray(adapter);
		spinnerDefaultTest.setAdapter(adapter);
		spinnerDefaultTest
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Stores the id rather than the label; onCreate later maps the stored id
						// back to a position with getDefaultTestPosition.
						aed.setSharedPreferences("ITEM_DEFAULT_TEST",
								itemSelection.defaultTestIdArray[position]);
					}

					public void onNothingSelected(AdapterView<?> parent) {
						// 何も選択されなかったときの動作
					}
				});

		// バッテリー充電
		spinnerBatteryCharge = (Spinner) findViewById(R.id.SpinnerBatteryCharge);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.spinner_item);
		adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
		// Same label and id pairing as the default-test spinner, using batteryChargeIdArray.
		adapter1 = itemSelection.addBatteryChargeArray(adapter1);
		spinnerBatteryCharge.setAdapter(adapter1);
		spinnerBatteryCharge
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						aed.setSharedPreferences("ITEM_BATTERY_CHARGE",
								itemSelection.batteryChargeIdArray[position]);
					}

					public void onNothingSelected(AdapterView<?> parent) {
						// 何も選択されなかったときの動作
					}
				});

		// バッテリー交換日
		editTextBatteryChangeDate = (EditText) findViewById(R.id.EditTextBatteryChangeDate);
		// Edited only through RegistConditionDateActivity, which stores ITEM_BATTERY_CHANGE_DATE
		// before returning.
		editTextBatteryChangeDate.setFocusable(false);
		editTextBatteryChangeDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(RegistConditionActivity.this,
						RegistConditionDateActivity.class);
				startActivityForResult(intent,
						REQUEST_CODE_BATTERY_CHANGE_DATE);
			}
		});

		// パット(大人)
		editTextPatAdult = (EditText) findViewById(R.id.EditTextPatAdult);
		editTextPatAdult.setFocusable(false);
		editTextPatAdult.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// MODE_PAT is written before the launch because both pad fields open the same
				// RegistConditionPatActivity; the request code then tells onActivityResult which
				// count to re-read.
				aed.setSharedPreferences("MODE_PAT", "ADOULT");
				Intent intent = new Intent(RegistConditionActivity.this,
						RegistConditionPatActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PAT_ADULT);
			}
		});

		// パット(小人)
		editTextPatChild = (EditText) findViewById(R.id.EditTextPatChild);
		editTextPatChild.setFocusable(false);
		editTextPatChild.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Same flow as the adult field, with MODE_PAT set to "CHILD" and
				// ITEM_PAT_CHILD_SUM read back.
				aed.setSharedPreferences("MODE_PAT", "CHILD");
				Intent intent = new Intent(RegistConditionActivity.this,
						RegistConditionPatActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PAT_CHILD);
			}
		});

		SharedPreferences preferences = aed.getSharedPreferences();

		String defaultDate = preferences.getString("ITEM_DEFAULT_DATE", "");

		String defaultNo = preferences.getString("ITEM_DEFAULT_NO", "");

		// "-1" is the fallback id when nothing has been chosen yet, and it goes through
		// getDefaultTestPosition like any stored id.
		String defaultTest = preferences.getString("ITEM_DEFAULT_TEST", "-1");

		String batteryCharge = preferences.getString("ITEM_BATTERY_CHARGE",
				"-1");

		String batteryChangeDate = preferences.getString(
				"ITEM_BATTERY_CHANGE_DATE", "");

		// Pad counts are stored as strings and default to "0".
		String patAdultSum = preferences.getString("ITEM_PAT_ADULT_SUM", "0");

		String patChildSum = preferences.getString("ITEM_PAT_CHILD_SUM", "0");

		aedLog.v("defaultDate", defaultDate);
		aedLog.v("defaultNo", defaultNo);
		aedLog.v("defaultTest", defaultTest);
		aedLog.v("batteryCharge", batteryCharge);
		aedLog.v("batteryChangeDate", batteryChangeDate);
		aedLog.v("patAdultSum", patAdultSum);
		aedLog.v("patChildSum", patChildSum);

		// With no stored date, the current date and time in the Asia/Tokyo zone is built and saved
		// at once, so the preference is filled even if the user never opens the date-time screen.
		if ("".equals(defaultDate)) {
			// 未設定の場合
			SimpleTime simpletime = new SimpleTime(
					TimeZone.getTimeZone("Asia/Tokyo"));
			defaultDate = simpletime.getYearMonthDay00("/") + " "
					+ simpletime.getHour24Minute00(":", 10);
			aed.setSharedPreferences("ITEM_DEFAULT_DATE", defaultDate);
		}
		editTextDefaultDate.setText(defaultDate);

		// Adr. No.
		editTextDefaultNo.setText(defaultNo);

		// デフォルト点検
		int defaultTestPosition = itemSelection
				.getDefaultTestPosition(defaultTest);
		// The stored id is mapped back to a spinner position; the id arrays used in the listeners
		// give the inverse mapping.
		spinnerDefaultTest.setSelection(defaultTestPosition);

		// バッテリー充電
		int batteryChargePosition = itemSelection
				.getBatteryChargePosition(batteryCharge);
		spinnerBatteryCharge.setSelection(batteryChargePosition);

		// バッテリー交換日
		editTextBatteryChangeDate.setText(batteryChangeDate);

		// パット(大人)件数
		editTextPatAdult.setText(patAdultSum);

		// パット(小人)件数
		editTextPatChild.setText(patChildSum);

		Button buttonNext = (Button) findViewById(R.id.ButtonNext);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The non-cancelable dialog blocks input while the worker thread registers;
				// runnable dismisses it at its end.
				progressDialog = new ProgressDialog(aed.activity);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.regist_condition_ms_wait));
				progressDialog.setCancelable(false);
				progressDialog.show();
				// Registration runs off the UI thread, and its result reaches the screen only
				// through handler.
				new Thread(runnable).start();

			}
		});

		// Back finishes without setResult, so the caller receives RESULT_CANCELED; onDestroy still
		// saves the Adr No.
		Button buttonBack = (Button) findViewById(R.id.ButtonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Worker body: saves the Adr No, runs AedRegister.regist(), chooses the success or error texts
	 * and sends them to handler in a Bundle. On failure, the dialog message comes from
	 * aedRegister.getMessage() instead of a resource string.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {

			// 入力項目保存
			setInputPreferences();

			AedRegister aedRegister = new AedRegister(aed);
			// 登録処理
			boolean isRegist = aedRegister.regist();

			String strTitle;
			String strMessage;
			String strOkText;
			String strCancelText;
			if (isRegist) {
				strTitle = getString(R.string.regist_condition_alert_lb_title);
				strMessage = getString(R.string.regist_condition_alert_ms_ok);
				strOkText = getString(R.string.regist_condition_alert_bt_ok);
				strCancelText = getString(R.string.regist_condition_alert_bt_cancel);
			} else {
				strTitle = getString(R.string.regist_condition_alert_lb_error_title);
				strMessage = aedRegister.getMessage();
				strOkText = getString(R.string.regist_condition_alert_bt_error_ok);
				strCancelText = getString(R.string.regist_condition_alert_bt_error_cancel);
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			// The boolean travels as the string "true" or "false", and handler compares it with
			// "true".
			bundle.putString("isRegist", isRegist + "");
			bundle.putString("title", strTitle);
			bundle.putString("message", strMessage);
			bundle.putString("ok", strOkText);
			bundle.putString("cancel", strCancelText);
			message.setData(bundle);
			handler.sendMessage(message);

			progressDialog.dismiss();
		}
	};

	/**
	 * Built by the activity's field initializer, so handleMessage runs on the thread that
	 * constructed the activity. It reads the five strings put by runnable and shows the result
	 * dialog.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			final String isRegist = msg.getData().get("isRegist").toString();
			String strTitle = msg.getData().get("title").toString();
			String strMessage = msg.getData().get("message").toString();
			String strOkText = msg.getData().get("ok").toString();
			String strCancelText = msg.getData().get("cancel").toString();

			AlertDialog.Builder builder = new AlertDialog.Builder(
					RegistConditionActivity.this);
			builder.setTitle(strTitle);
			builder.setMessage(strMessage);
			// A button is added only when its text is non-empty, so a blank resource string leaves
			// that button out.
			if (strOkText != null && strOkText.length() > 0) {
				builder.setPositiveButton(strOkText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Only after a successful registration does the positive button
								// close the screen with RESULT_OK; after an error it just
								// dismisses the dialog and the screen stays open.
								if ("true".equals(isRegist)) {
									setResult(Activity.RESULT_OK);
									finish();
								}
							}
						});
			}
			if (strCancelText != null && strCancelText.length() > 0) {
				// The negative button finishes the screen in both outcomes without setting a
				// result.
				builder.setNegativeButton(strCancelText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									finish();
								} catch (Throwable t) {
									aedLog.error(t);
								}
							}
						});
			}
			AlertDialog alert = builder.create();
			alert.show();

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Sub-screens save their value to preferences before returning RESULT_OK, so the matching
		// field is refreshed from the preference. Their Back buttons finish without a result,
		// which leaves the field unchanged.
		if (resultCode == RESULT_OK) {
			SharedPreferences preferences = aed.getSharedPreferences();
			if (requestCode == REQUEST_CODE_DEFAULT_DATE) {
				String defaultDate = preferences.getString("ITEM_DEFAULT_DATE",
						"");
				editTextDefaultDate.setText(defaultDate);
			} else if (requestCode == REQUEST_CODE_BATTERY_CHANGE_DATE) {
				String batteryChangeDate = preferences.getString(
						"ITEM_BATTERY_CHANGE_DATE", "");
				editTextBatteryChangeDate.setText(batteryChangeDate);
			} else if (requestCode == REQUEST_CODE_PAT_ADULT) {
				String patAdultSum = preferences.getString("ITEM_PAT_ADULT_SUM",
						"0");
				editTextPatAdult.setText(patAdultSum);
			} else if (requestCode == REQUEST_CODE_PAT_CHILD) {
				String patChildSum = preferences.getString("ITEM_PAT_CHILD_SUM",
						"0");
				editTextPatChild.setText(patChildSum);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Saves the Adr No whenever the screen closes, including through Back, since that field is the
	 * only one not written to preferences as it changes.
	 */
	@Override
	protected void onDestroy() {
		// 入力項目保存
		setInputPreferences();
		super.onDestroy();
	}

	// 入力項目保存
	private void setInputPreferences() {
		// Only ITEM_DEFAULT_NO is read from a view here; every other item is written by its
		// listener or its sub-screen.
		String defaultNo = editTextDefaultNo.getText().toString();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ITEM_DEFAULT_NO", defaultNo);
		aed.setSharedPreferences(map);
	}
}
