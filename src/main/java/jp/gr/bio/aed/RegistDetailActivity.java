/*
 * Collects an item name and a free-text detail, typed or appended from speech recognition results.
 * They are stored as the ITEM_NAME and ITEM_DETAIL preferences on Next and again in onDestroy.
 * Next requires a non-empty name and opens RegistConditionActivity. When that screen returns
 * RESULT_OK, this one finishes with RESULT_OK as well, passing the result back along the chain. A
 * camera button opens CameraActivity, and every launch uses its own request code so
 * onActivityResult can tell the results apart.
 */
package jp.gr.bio.aed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class RegistDetailActivity extends AedActivity {

	EditText editTextName;
	EditText editTextDetail;
	/**
	 * Request codes must stay distinct, since onActivityResult decides what a result means only by
	 * these values.
	 */
	private int REQUEST_CODE_OK = 15400;
	private int REQUEST_CODE_VOICE_NAME = 15401;
	private int REQUEST_CODE_VOICE_DETAIL = 15402;
	private int REQUEST_CODE_CAMERA = 15403;
	private String registDetailLbVoice;
	private String registDetailMsVoiceError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setDefaultSetting();
		this.setContentView(R.layout.activity_regist_detail);

		// callRecognizerIntent uses the first string as the recognizer prompt and shows the second
		// when no recognizer can be started.
		registDetailLbVoice = this.getString(R.string.regist_detail_lb_voice);
		registDetailMsVoiceError = this.getString(R.string.regist_detail_ms_voice_error);

		editTextName = (EditText) this.findViewById(R.id.EditTextName);
		editTextName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When a field loses focus, the soft keyboard tied to its window is hidden.
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) RegistDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		editTextDetail = (EditText) this.findViewById(R.id.EditTextDetail);
		editTextDetail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) RegistDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		// The fields start from the values last stored, so text survives leaving and reopening the
		// screen.
		SharedPreferences sp = aed.getSharedPreferences();
		String name = sp.getString("ITEM_NAME", "");
		String detail = sp.getString("ITEM_DETAIL", "");
		editTextName.setText(name);
		editTextDetail.setText(detail);

		// 名前 voice
		Button buttonNameVoice = (Button) this.findViewById(R.id.ButtonNameVoice);
		buttonNameVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callRecognizerIntent(REQUEST_CODE_VOICE_NAME);
			}
		});

		// 詳細 voice
		Button buttonDetailVoice = (Button) this.findViewById(R.id.ButtonDetailVoice);
		buttonDetailVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callRecognizerIntent(REQUEST_CODE_VOICE_DETAIL);
			}
		});

		// 詳細 Camera
		Button buttonDetailCamera = (Button) this.findViewById(R.id.ButtonDetailCamera);
		buttonDetailCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegistDetailActivity.this, CameraActivity.class);

				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
		});

		// Next
		Button buttonNext = (Button) this.findViewById(R.id.ButtonNext);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores both fields before the name check, so the text is kept even when the
				// check fails.
				setInputPreferences();

				String name = editTextName.getText().toString();
				if ("".equals(name)) {
					Toast.makeText(aed.activity, RegistDetailActivity.this.getString(R.string.regist_detail_ms_error), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(RegistDetailActivity.this, RegistConditionActivity.class);
					// Launched for a result so that a RESULT_OK from the next screen ends this one
					// as well.
					startActivityForResult(intent, REQUEST_CODE_OK);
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

	/**
	 * Starts a free-form speech recognizer, and the request code decides which field receives the
	 * text. If no activity can handle the intent, a toast is shown instead.
	 */
	private void callRecognizerIntent(int requestCode) {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, registDetailLbVoice);

			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(aed.activity, registDetailMsVoiceError, Toast.LENGTH_SHORT).show();
		}
	}

	// 音声認識と次画面の結果を処理する
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled requests, such as a dismissed recognizer or the next screen's Back, change
		// nothing here.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_VOICE_NAME || requestCode == REQUEST_CODE_VOICE_DETAIL) {
				String resultsString = "";
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The candidates are alternatives, best first: only the best is appended to the
				// existing text. Example: "abc" and "abd" add "abc".
				if (results.size() > 0) {
					resultsString = results.get(0);
				}
				if (requestCode == REQUEST_CODE_VOICE_NAME) {
					editTextName.setText(editTextName.getText() + resultsString);
				} else if (requestCode == REQUEST_CODE_VOICE_DETAIL) {
					editTextDetail.setText(editTextDetail.getText() + resultsString);
				}
			} else if (requestCode == REQUEST_CODE_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Saves the fields whenever the screen is destroyed, including after Back, so edits are
		// kept without pressing Next.
		setInputPreferences();
		super.onDestroy();
	}

	/**
	 * Both fields are written in one map, so name and detail are always stored together.
	 */
	private void setInputPreferences() {
		String name = editTextName.getText().toString();
		String detail = editTextDetail.getText().toString();

		HashMap<String, String> cv = new HashMap<String, String>();
		cv.put("ITEM_NAME", name);
		cv.put("ITEM_DETAIL", detail);
		aed.setSharedPreferences(cv);
	}
}
