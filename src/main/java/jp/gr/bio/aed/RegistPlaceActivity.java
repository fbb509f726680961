/*
 * Lets the user pick a place on a map and passes its coordinates and looked-up address to the next
 * registration screen. onCreate centres the map on coordinates saved in shared preferences. When
 * both saved values are zero it uses the last known device location instead, and then fixed
 * coordinates. Pressing Next shows a spinner and starts a worker thread running runnable. That
 * thread reads the map centre, reverse-geocodes it, saves latitude, longitude and address under
 * the ITEM_ keys and opens RegistAddressActivity. When that screen returns OK, onActivityResult
 * passes OK back to this screen's caller and closes this one.
 */
package jp.gr.bio.aed;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.io.IOException;
import java.util.HashMap;

import jp.gr.bio.aed.map.ReverseGeocode;

public class RegistPlaceActivity extends AedMapActivity implements LocationListener {
    /** 登録基本情報画面から結果を取得するためのリクエストコード OK **/
    private int REQUEST_CODE_OK = 15400;
    /** MapView **/
    private MapView mapView;
    /** プログレスダイアログ **/
    private ProgressDialog progressDialog;
    /** スレッド動作 ****/
    private Runnable runnable = new Runnable() {
        /** スレッド動作 ****/
        public void run() {
            // Runs on the worker thread started by the Next button, so the map lookup and
            // geocoding happen off the main thread while the progress dialog is shown.
            int latitudeE6 = 0;
            int longitudeE6 = 0;
            GeoPoint geoPoint = mapView.getMapCenter();
            latitudeE6 = geoPoint.getLatitudeE6();
            longitudeE6 = geoPoint.getLongitudeE6();

            // 正規化
            double latitudeDbl = latitudeE6 / 1000000.0d;
            // Coordinates stay in integer micro-degrees (degrees times one million) for storage
            // and are divided only for the geocoder; for example 34500000 becomes 34.5.
            double longitudeDbl = longitudeE6 / 1000000.0d;

            String address = "";
            // address starts empty, so when the lookup throws IOException the error is logged and
            // a toast is requested, and the flow still goes on to save and move on with an empty
            // address.
            try {
                ReverseGeocode reverseGeocode = new ReverseGeocode();
                address = reverseGeocode.point2address(latitudeDbl, longitudeDbl, RegistPlaceActivity.this.getBaseContext());
            } catch (IOException e) {
                e.printStackTrace();
                aedLog.error(e);
                // An empty Message is enough because handleMessage never reads its contents and
                // always shows the same map error toast.
                Message message = new Message();
                handler.sendMessage(message);
            }

            // Values are stored as strings, e.g. 34500000 becomes "34500000"; onCreate parses them
            // back with Integer.parseInt when this screen opens again.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("ITEM_LATITUDE", String.valueOf(latitudeE6));
            data.put("ITEM_LONGITUDE", String.valueOf(longitudeE6));
            data.put("ITEM_ADDRESS", address);
            aed.setSharedPreferences(data);
            // 遷移
            Intent intent = new Intent(RegistPlaceActivity.this, RegistAddressActivity.class);
            // The answer comes back through onActivityResult with REQUEST_CODE_OK; the dialog
            // created by the Next button is dismissed only after the transition is started.
            startActivityForResult(intent, REQUEST_CODE_OK);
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
            // Runs on the main thread because the Handler is created while the activity is
            // constructed, so the worker thread can show a toast through it.
            Toast.makeText(getApplicationContext(), R.string.regist_place_ms_map_error, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 共通処理
        super.setDefaultSetting();
        setContentView(R.layout.activity_regist_place);

        // (登録)基本情報の取得
        SharedPreferences sp = aed.getSharedPreferences();
        // Missing keys default to "0", so on a first visit both read 0, and the pair 0,0 is
        // treated as no saved place.
        int latitudeE6 = Integer.parseInt(sp.getString("ITEM_LATITUDE", "0"));
        int longitudeE6 = Integer.parseInt(sp.getString("ITEM_LONGITUDE", "0"));

        aedLog.v("latitudeE6 01 ", latitudeE6 + "");
        aedLog.v("longitudeE6 01", longitudeE6 + "");
        // 登録情報がない場合には現在地を取得
        if ((latitudeE6 == 0) && (longitudeE6 == 0)) {
            // Declared outside the try so the finally block can still remove the listener when a
            // later call throws.
            LocationManager locationmanager = null;
            try {
                // 現在地取得
                locationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                // The best enabled provider is chosen, the listener is registered, and the cached
                // last fix is read; the finally block removes the listener right after, so only
                // that cached fix is ever used here.
                String provider = locationmanager.getBestProvider(criteria, true);
                locationmanager.requestLocationUpdates(provider, 10 * 1000, 0.0f, this);
                Location location = locationmanager.getLastKnownLocation(provider);
                // ここで現在地が取得できないときは後でテスト値を使う
                if (location != null) {
                    // The cast truncates toward zero, e.g. 12.3456789 degrees times 1,000,000
                    // gives 12345678.
                    latitudeE6 = (int) (location.getLatitude() * 1000000);
                    longitudeE6 = (int) (location.getLongitude() * 1000000);
                }
            } catch (Exception e) {
                // Any exception in this block is logged and a settings toast shown; the
                // coordinates then stay 0,0 and fall through to the fixed values below.
                aedLog.error(e);
                Toast.makeText(this, this.getString(R.string.regist_place_ms_map_error_setting), Toast.LENGTH_LONG).show();
            } finally {
                if (locationmanager != null) {
                    locationmanager.removeUpdates(this);
                }
            }

            // テスト値
            if ((latitudeE6 == 0) && (longitudeE6 == 0)) {
                // Reached only when neither saved nor last known coordinates were found, i.e. both
                // are zero; a position with just one zero coordinate is kept.
                latitudeE6 = 34666397;
                longitudeE6 = 133918579;
            }
        }

        aedLog.v("latitudeE6 02 ", latitudeE6 + "");
        aedLog.v("longitudeE6 02", longitudeE6 + "");

        mapView = (MapView)findViewById(R.id.MapView);
        // MapViewの設定
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);
        // コントローラーの設定
        MapController controller = mapView.getController();
        // 倍率を設定
        controller.setZoom(20);
        // 座標を設定
        controller.setCenter(new GeoPoint(latitudeE6, longitudeE6));

        Button buttonNext = (Button)findViewById(R.id.ButtonNext);
        // 遷移
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new dialog is built on every press and kept in the field so the worker thread
                // can dismiss it; setCancelable(false) stops back from closing it while the worker
                // runs.
                progressDialog = new ProgressDialog(aed.activity);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.regist_place_ms_map_wait));
				progressDialog.setCancelable(false);
				progressDialog.show();
				new Thread(runnable).start();
            }
        });
        // 戻る
        Button buttonBack = (Button)findViewById(R.id.ButtonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /** アクティビティ終了時処理 **/
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK answer to REQUEST_CODE_OK closes this screen, and it passes OK on to this
        // screen's own caller so the whole registration chain can close.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 再開時処理 **/
    protected void onResume() {
        super.onResume();
    }

    /** 終了前処理 **/
    protected void onPause() {
        super.onPause();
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
        // Status changes are only logged; they never change the coordinates used above.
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
