/*
 * Lets the user confirm or edit the address of an item being registered. It reads the item's
 * coordinates and address from shared preferences, centres a map with a pin on that point, and
 * fills the address field. The Next button saves the field and, if it is not empty, opens the
 * detail screen and waits for its result. When that screen reports RESULT_OK, this one passes
 * RESULT_OK to its own caller and closes. The address is also saved in onDestroy, so edits are
 * kept even when the user goes back.
 */
package jp.gr.bio.aed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import jp.gr.bio.aed.map.PinItemizedOverlay;

public class RegistAddressActivity extends AedMapActivity implements
		LocationListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setDefaultSetting();

		setContentView(R.layout.activity_regist_address);

		editTextAddress = (EditText) findViewById(R.id.EditTextAddress);

		editTextAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				if (!hasFocus) {// フォーカスが外れたときにキーボードを格納
					final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		final SharedPreferences sharedPreferences = aed.getSharedPreferences();
		// Coordinates are stored as strings of integer micro-degrees, matching the GeoPoint
		// constructor. A missing key falls back to "0", which centres the map at 0,0. A
		// non-numeric value makes parseInt throw NumberFormatException and stops onCreate.
		final int latitudeE6 = Integer.parseInt(sharedPreferences.getString(
				"ITEM_LATITUDE", "0"));
		final int longitudeE6 = Integer.parseInt(sharedPreferences.getString(
				"ITEM_LONGITUDE", "0"));
		final String address = sharedPreferences.getString("ITEM_ADDRESS", "");

		editTextAddress.setText(address);
		aedLog.v("latitudeE6 ", "" + latitudeE6);
		aedLog.v("longitudeE6", "" + longitudeE6);
		aedLog.v("address", "" + address);

		// MAPの設定
		final MapView mapView = (MapView) findViewById(R.id.MapView);
		mapView.setBuiltInZoomControls(true);
		final MapController mapController = mapView.getController();
		mapController.setZoom(20);
		// The pin below is built from the same two values, so it sits exactly at the map centre
		// when the screen opens.
		mapController.setCenter(new GeoPoint(latitudeE6, longitudeE6));

		// 表示するピンを設立
		final Drawable pin = getResources().getDrawable(R.drawable.pin);

		// アイテムのオーバーレイを作成
		final PinItemizedOverlay pinOverlay = new PinItemizedOverlay(pin);
		// 地図のオーバーレイとして加える
		mapView.getOverlays().add(pinOverlay);
		// オーバーレイするアイテムの地理的時ポイントを設立
		final GeoPoint geoPoint = new GeoPoint(latitudeE6, longitudeE6);
		// 地理的時ポイントをアイテムに与える
		pinOverlay.addPoint(geoPoint);

		final Button buttonNext = (Button) findViewById(R.id.ButtonNext);

		// 次へボタンが押された場合
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// The field is saved before the empty check, so an empty field also overwrites the
				// stored address.
				setInputPreferences();

				final String address = editTextAddress.getText().toString();// 住所
				// Only a completely empty string is rejected; an address made only of spaces
				// passes.
				if ("".equals(address)) {
					Toast.makeText(aed.activity,
							getString(R.string.regist_address_ms_error),
							Toast.LENGTH_SHORT).show();
				} else {
					final Intent intent = new Intent(RegistAddressActivity.this,
							RegistDetailActivity.class);
					// This request code lets onActivityResult pick out the detail screen's reply.
					startActivityForResult(intent, REQUEST_CODE_OK);
				}
			}
		});

		final Button buttonBack = (Button) findViewById(R.id.ButtonBack);

		// 戻るボタンが押された場合
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onLocationChanged(final Location location) {
	}

	@Override
	public void onProviderDisabled(final String provider) {
	}

	@Override
	public void onProviderEnabled(final String provider) {
	}

	@Override
	public void onStatusChanged(final String provider, int status,
			final Bundle extras) {
		// Every status change is logged, but only OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE show
		// a toast to the user.
		switch (status) {
		case LocationProvider.AVAILABLE:
			aedLog.v("Status", "AVAILABLE");
			break;
		case LocationProvider.OUT_OF_SERVICE:
			aedLog.v("Status", "OUT_OF_SERVICE");
			Toast.makeText(this, "GPSを利用できません", Toast.LENGTH_SHORT).show();
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			aedLog.v("Status", "TEMPORARILY_UNAVAILABLE");
			Toast.makeText(this, "GPSを一時的に利用できません", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_OK) {
				// RESULT_OK is passed upward, so each screen in the registration chain can close
				// in turn once registration succeeds.
				setResult(Activity.RESULT_OK);
				// 次画面で登録完了したため、このアクティビティ画面も終了
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The address is saved here as well, so text typed before pressing Back, which only calls
		// finish, is still stored.
		setInputPreferences();
		super.onDestroy();
	}

	private void setInputPreferences() {
		final String address = editTextAddress.getText().toString();// 住所
		aed.setSharedPreferences("ITEM_ADDRESS", address);
	}

	EditText editTextAddress;// 住所
	/**
	 * This value has no meaning of its own. It only needs to match between startActivityForResult
	 * and onActivityResult.
	 */
	private int REQUEST_CODE_OK = 15400;
}
