/*
 * Edits the search conditions that SearchActivity reads: sort order, row count and a word filter,
 * all stored in shared preferences. onCreate fills both spinners from ItemSelection, selects the
 * positions matching the saved ids and puts the saved word in the text box. Set writes the chosen
 * ids and word back and returns OK, which makes SearchActivity rebuild its list; Back closes
 * without saving. The voice button launches speech recognition, and onActivityResult appends its
 * best result to the word box.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import jp.gr.bio.aed.util.ItemSelection;

public class SearchConditionActivity extends AedActivity {
	/** 音声入力のプロンプト **/
	private String registDetailLbVoice;
	/** 音声入力エラーメッセージ **/
	private String registDetailMsVoiceError;
	/** ソートスピナー **/
	private Spinner spinnerSort;
	/** ソート件数スピナー **/
	private Spinner spinnerSortCount;
	/** ソートEditTextView **/
	private EditText editTextSortWord;
	/** 選択項目ユーティリティ **/
	private ItemSelection itemSelection;
	/** リクエストコード OK **/
	private int REQUEST_CODE_OK = 15400;
	/** 音声入力（ソート文字）から結果を取得するためのリクエストコード **/
	private int REQUEST_CODE_VOICE_SORT_WORD = 15401;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 共通処理
		super.setDefaultSetting();
		setContentView(R.layout.activity_search_condition);

		itemSelection = new ItemSelection(aed);

		registDetailLbVoice = this.getString(R.string.regist_detail_lb_voice);
		registDetailMsVoiceError = this.getString(R.string.regist_detail_ms_voice_error);

		editTextSortWord = (EditText) findViewById(R.id.EditTextSortWord);
		// Hides the soft keyboard when the word box loses focus.
		editTextSortWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean flag) {
				if (!flag) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		// ソートアレイ
		spinnerSort = (Spinner) SearchConditionActivity.this.findViewById(R.id.SpinnerSort);
		ArrayAdapter<String> spinnerSortAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
		spinnerSortAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		// The adapter returned by addSortArray, not the one built above, is the one the spinner
		// gets.
		spinnerSortAdapter = itemSelection.addSortArray(spinnerSortAdapter);
		spinnerSort.setAdapter(spinnerSortAdapter);

		// ソート件数アレイ
		spinnerSortCount = (Spinner) SearchConditionActivity.this.findViewById(R.id.SpinnerSortCount);
		ArrayAdapter<String> spinnerSortCountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
		spinnerSortCountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinnerSortCountAdapter = itemSelection.addSortCountArray(spinnerSortCountAdapter);
		spinnerSortCount.setAdapter(spinnerSortCountAdapter);

		// 検索条件の取得
		SharedPreferences sp = aed.getSharedPreferences();
		String sort = sp.getString("ITEM_SEARCH_SORT", "1");
		String sortCount = sp.getString("ITEM_SEARCH_SORT_COUNT", "1");
		String sortWord = sp.getString("ITEM_SEARCH_SORT_WORD", "");

		// Saved ids are turned back into spinner positions; the default "1" is used for both when
		// nothing is saved.
		int sortPosition = itemSelection.getSortPosition(sort);
		spinnerSort.setSelection(sortPosition);
		int sortCountPosition = itemSelection.getSortCountPosition(sortCount);
		spinnerSortCount.setSelection(sortCountPosition);
		editTextSortWord.setText(sortWord);

		Button buttonSortWordVoice = (Button) findViewById(R.id.ButtonSortWordVoice);
		buttonSortWordVoice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callRecognizerIntent(REQUEST_CODE_VOICE_SORT_WORD);
			}
		});
		// 設定
		Button buttonSet = (Button) findViewById(R.id.ButtonSet);
		buttonSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 設定
				HashMap<String, String> data = new HashMap<String, String>();
				// The stored value is the id at the selected spinner position, so this relies on
				// sortIdArray and sortCountIdArray following the same order as the entries in the
				// adapters.
				data.put("ITEM_SEARCH_SORT", itemSelection.sortIdArray[spinnerSort.getSelectedItemPosition()]);
				data.put("ITEM_SEARCH_SORT_COUNT", itemSelection.sortCountIdArray[spinnerSortCount.getSelectedItemPosition()]);
				data.put("ITEM_SEARCH_SORT_WORD", editTextSortWord.getText().toString());
				aed.setSharedPreferences(data);
				setResult(RESULT_OK);
				finish();
			}
		});
		// 戻る
		Button buttonGoBack = (Button) findViewById(R.id.ButtonBack);
		buttonGoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 *
	 * Intentを呼び出す
	 *
	 */
	private void callRecognizerIntent(int requestCode) {
		try {
			// Asks for free-form speech with the voice prompt; if no activity can handle it,
			// ActivityNotFoundException is caught and a short error toast is shown.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, this.registDetailLbVoice);
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(aed.activity, registDetailMsVoiceError, Toast.LENGTH_SHORT).show();
		}
	}

	/** アクティビティ終了時処理 **/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK, such as a cancelled recognizer, leave the word box unchanged.
		if (resultCode == RESULT_OK) {
			String resultsString = "";
			if (requestCode == REQUEST_CODE_VOICE_SORT_WORD) {
				// The candidates are alternatives, best first: only the best is appended to the
				// current text, e.g. "park" and "parks" add "park".
				ArrayList<String> resultsArrayList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (resultsArrayList.size() > 0) {
					resultsString = resultsArrayList.get(0);
				}
				// The result is appended with no separator, e.g. "park" plus "gate" gives
				// "parkgate"; an empty result list appends nothing.
				editTextSortWord.setText(editTextSortWord.getText() + resultsString);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 終了時処理 **/
	protected void onDestroy() {
		super.onDestroy();
	}
}
