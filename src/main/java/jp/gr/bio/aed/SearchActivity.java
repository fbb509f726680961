/*
 * Shows a list of AED items for the device's position, filtered by the search conditions saved in
 * shared preferences. onCreate takes a one-time position fix, shows a spinner and starts a worker
 * thread whose runnable loads the data through AedReader. The worker reports through handler. On
 * success the handler builds the list in setSearchList, and on failure it shows an alert whose
 * buttons close the screen. Tapping a row saves the chosen item and opens ModifyActivity, and the
 * condition button opens SearchConditionActivity. When either returns OK, the list is rebuilt from
 * the current preferences.
 */
package jp.gr.bio.aed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.gr.bio.aed.adapter.SearchListAdapter;
import jp.gr.bio.aed.adapter.SearchListInflater;
import jp.gr.bio.aed.core.util.StringModifer;
import jp.gr.bio.aed.db.AedReader;
import jp.gr.bio.aed.db.Item;
import jp.gr.bio.aed.db.ItemSearch;

public class SearchActivity extends AedMapActivity implements LocationListener {
	/** 修正画面から結果を取得するためのリクエストコード OK **/
	private int REQUEST_CODE_OK = 15400;
	/** 検索条件画面から結果を取得するためのリクエストコード **/
	private int REQUEST_CODE_CONDITION = 15401;
	/** プログレスダイアログ **/
	private ProgressDialog progressDialog;
	/** ListView **/
	private ListView listViewName;
	/** 文字列操作ユーティリティ **/
	private static StringModifer sm = new StringModifer();
	/** アイテムサーチ操作ユーティリティ **/
	private ItemSearch itemSearch;
	/** リストアダプター **/
	private SearchListAdapter adapter;
	/** リストインフレーター **/
	private SearchListInflater searchListInflater;
	/** リストインフレータープーリング **/
	private ArrayList<SearchListInflater> searchListInflaterList;
	/** 現在地の緯度（倍精度でないととった値が使い物にならないことに注意） **/
	private double latitude = 0.0;
	/** 現在地の経度（倍精度でないととった値が使い物にならないことに注意） **/
	private double longitude = 0.0;
	/** AEDを保持するアイテムリスト **/
	private ArrayList<Item> itemList;
	/** LocationManager : 現在地の変化を取得するのに必要 **/
	private LocationManager locationManager = null;

	/** スレッド動作 ****/
	private Runnable runnable = new Runnable() {
		/** スレッド動作 ****/
		public void run() {
			// AED情報読み込み
			AedReader aedReader = new AedReader(aed);
			// read() runs on the worker thread; its result is sent to handler as the string "true"
			// or "false" under isRead, because handleMessage compares that string.
			boolean isRead = aedReader.read();
			if (isRead) {
				// ハンドラーへ結果を通知
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("isRead", "" + isRead);
				message.setData(bundle);
				handler.sendMessage(message);
			} else {
				// On failure the title, the reader's message and both button labels are resolved
				// here and packed into the Bundle, since handleMessage builds the alert only from
				// the Bundle.
				String strTitle = SearchActivity.this.getString(R.string.search_alert_lb_error_title);
				String strMessage = aedReader.getMessage();
				String strOkText = SearchActivity.this.getString(R.string.search_alert_bt_error_ok);
				String strCancelText = SearchActivity.this.getString(R.string.search_alert_bt_error_cancel);
				// ハンドラーへエラー内容を通知
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("isRead", "" + isRead);
				bundle.putString("title", strTitle);
				bundle.putString("message", strMessage);
				bundle.putString("ok", strOkText);
				bundle.putString("cancel", strCancelText);
				message.setData(bundle);
				handler.sendMessage(message);
			}
			// Dismissed after the message is posted in both branches, which is why onCreate must
			// show the dialog before starting this thread.
			progressDialog.dismiss();
		}
	};
	/**
	 *
	 * 警告用ハンドラー
	 *
	 */
	private final Handler handler = new Handler() {
		/** ハンドルメッセージ **/
		public void handleMessage(Message msg) {
			// Every message carries isRead; the other keys exist only in failure messages, so they
			// are read only in the else branch.
			String isRead = msg.getData().get("isRead").toString();
			if ("true".equals(isRead)) {
				setSearchList();
			} else {
				String strTitle = msg.getData().get("title").toString();
				String strMessage = msg.getData().get("message").toString();
				String strOkText = msg.getData().get("ok").toString();
				String strCancelText = msg.getData().get("cancel").toString();
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
				builder.setTitle(strTitle);
				builder.setMessage(strMessage);
				// Each button is added only when its label is non-empty, and each one closes the
				// screen.
				if ((strOkText != null) && (strOkText.length() > 0)) {
					builder.setPositiveButton(strOkText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					});
				}
				if ((strCancelText != null) && (strCancelText.length() > 0)) {
					builder.setNegativeButton(strCancelText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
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
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 共通処理
		super.setDefaultSetting();
		setContentView(R.layout.activity_search);

		// 現在地取得
		try {
			// The position is read once: the listener is registered, the last known fix read, and
			// the listener removed in finally, so latitude and longitude never change after
			// onCreate.
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			String provider = locationManager.getBestProvider(criteria, true);
			locationManager.requestLocationUpdates(provider, 10 * 1000, 0.0f, this);
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			}
		} catch (Exception e) {
			// Any exception here is logged and a toast shown; latitude and longitude then stay 0.0
			// and the fixed coordinates below are used.
			aedLog.error(e);
			Toast.makeText(this, this.getString(R.string.regist_place_ms_map_error_setting), Toast.LENGTH_LONG).show();
		} finally {
			if (locationManager != null) {
				locationManager.removeUpdates(this);
			}
		}

		// テスト値
		if ((latitude == 0.0) && (longitude == 0.0)) {
			// Used only when both values are exactly 0.0, that is, when no fix was read.
			latitude = 34.666397;
			longitude = 133.918579;
		}

		// プログレスダイアログの設定
		progressDialog = new ProgressDialog(aed.activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(this.getString(R.string.search_ms_wait));
		progressDialog.setCancelable(false);
		// The dialog is created and shown before the worker starts, so the worker's dismiss call
		// always finds a dialog in the field.
		progressDialog.show();

		// スレッド起動
		new Thread(runnable).start();

		// ListViewName
		listViewName = (ListView) findViewById(R.id.ListViewName);
		// Rows exist only after setSearchList has set the adapter, and it sets itemSearch first,
		// so itemSearch is already assigned here. Each row is the SearchListInflater built there;
		// its id finds the full Item, which is saved to shared preferences before ModifyActivity
		// opens.
		listViewName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchListInflater = (SearchListInflater) parent.getItemAtPosition(position);
				String itemId = searchListInflater.getId();
				aedLog.v("itemId", itemId + "");
				Item item = itemSearch.getItemForId(itemId);
				aed.setItemSharedPreferences(item);
				// 遷移
				Intent intent = new Intent(SearchActivity.this, ModifyActivity.class);
				startActivityForResult(intent, REQUEST_CODE_OK);
			}
		});
		// 戻る
		Button buttonBack = (Button) findViewById(R.id.ButtonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		// 検索条件
		Button buttonCondition = (Button) findViewById(R.id.ButtonCondition);
		buttonCondition.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 遷移
				Intent intent = new Intent(SearchActivity.this, SearchConditionActivity.class);
				// When this screen returns OK, onActivityResult rebuilds the list with the newly
				// saved conditions.
				startActivityForResult(intent, REQUEST_CODE_CONDITION);
			}
		});
	}

	/**
	 *
	 * 検索リスト表示
	 *
	 */
	private void setSearchList() {
		// Runs on the main thread, from handler or onActivityResult, and rebuilds the whole list
		// from the saved conditions and the fixed latitude and longitude.
		SharedPreferences sharedPreferences = aed.getSharedPreferences();
		// ソート条件
		String sortCount = sharedPreferences.getString("ITEM_SEARCH_SORT_COUNT", "1");
		String sortWord = sharedPreferences.getString("ITEM_SEARCH_SORT_WORD", "");
		String[] sortWordArray = null;
		int count = 0;
		int maxCount = 0;
		// ITEM_SEARCH_SORT_COUNT maps "2" to 50 rows and "3" to 100; any other value, including
		// the default "1", gives 25.
		int max = 25;
		boolean isWord = false;
		// ソート最大数
		if ("2".equals(sortCount)) {
			max = 50;
		} else if ("3".equals(sortCount)) {
			max = 100;
		}
		// ソート文字条件
		sortWord = sm.substitute(sortWord, "　", " ").trim();
		// The word is passed through sm.substitute with the full-width and ASCII spaces, trimmed
		// and parsed on spaces; an empty word turns word filtering off.
		if (!"".equals(sortWord)) {
			isWord = true;
			sortWordArray = sm.parse(sortWord, " ");
		}

		aedLog.v("sortCount = " + sortCount);
		aedLog.v("sortWord = " + sortWord);
		aedLog.v("isWord = " + isWord);

		// リスト表示
		searchListInflaterList = new ArrayList<SearchListInflater>();
		// A fresh list each call means a rebuild after a returning screen replaces the old rows
		// instead of adding to them.
		this.searchListInflater = null;
		// ①アイテムリスト作成
		itemSearch = ItemSearch.getInstance(aed);
		// Rows are taken in the order ItemSearch returns them for these coordinates, and taking
		// stops at max.
		itemList = itemSearch.getItemList(latitude, longitude);
		// ②リスト表示
		int itemListSize = itemList.size();
		loop: for (int i = 0; i < itemListSize; i++) {
			Item item = itemList.get(i);
			// 文字ソート条件が含まれる場合に表示する
			if (isWord) {
				// A row passes only when every non-empty word occurs in item.name and at least one
				// word was checked. For example, the words park and gate pass "gate park" but not
				// "park". If every word is empty, isWordAnyHit stays false and the row is skipped.
				boolean isWordAllHit = true;
				boolean isWordAnyHit = false;
				for (int ii = 0; ii < sortWordArray.length; ii++) {
					if (sortWordArray[ii] == null || "".equals(sortWordArray[ii])) {
						continue;
					}
					if (item.name.indexOf(sortWordArray[ii]) != -1) {
						isWordAnyHit = true;
						continue;
					}
					isWordAllHit = false;
				}
				// 1個でも当たらないと次の行にいく
				if (!isWordAnyHit || !isWordAllHit) {
					// Skips to the next item in the outer loop, so a filtered item does not count
					// toward max.
					continue loop;
				}

			}
			this.searchListInflater = new SearchListInflater();
			this.searchListInflater.setId(item.recordId);
			this.searchListInflater.setName(item.name);
			// count and maxCount rise together, so the position is the row's place in the shown
			// list, not its index in itemList.
			this.searchListInflater.setPosition(count);
			this.searchListInflaterList.add(this.searchListInflater);
			count++;
			maxCount++;
			// Stops once max rows are shown, e.g. the 25th kept row ends the loop with the default
			// count.
			if (maxCount == max) {
				break;
			}
		}
		adapter = new SearchListAdapter(SearchActivity.this, searchListInflaterList);
		listViewName.setAdapter(adapter);
	}

	/** アクティビティ終了時処理 **/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Both the condition screen and the modify screen trigger a rebuild, so changed
			// conditions or edited items show at once.
			if (requestCode == REQUEST_CODE_CONDITION || requestCode == REQUEST_CODE_OK) {
				setSearchList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 終了時処理 **/
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 位置情報の変化で呼び出される **/
	public void onLocationChanged(Location location) {
	}

	/** 位置情報が利用可能から利用不可能になったとき **/
	public void onProviderDisabled(String provider) {
	}

	/** 位置情報が利用不可能から利用可能になったとき **/
	public void onProviderEnabled(String provider) {
	}

	/** ステータスが変更したときに呼び出される **/
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Status changes are only logged; the listener is already removed by the end of onCreate.
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			aedLog.v("Status", "OUT_OF_SERVICE");
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			aedLog.v("Status", "TEMPORARILY_UNAVAILABLE");
			break;
		case LocationProvider.AVAILABLE:
			aedLog.v("Status", "AVAILABLE");
			break;
		}
	}
}
