/*
 * Main menu screen. Register and Update open RegistPlaceActivity or SearchActivity, but only when
 * itemSelection.isFirstSetting() is true; otherwise they show an error toast. Before moving on,
 * both clear the stored preferences through aed. End asks for confirmation in a dialog and, on OK,
 * finishes with RESULT_OK. Setting opens SettingActivity with no guard.
 */
package jp.gr.bio.aed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import jp.gr.bio.aed.util.ItemSelection;

public class TopActivity extends AedActivity {

	ItemSelection itemSelection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setDefaultSetting();

		setContentView(R.layout.activity_top);
		itemSelection = new ItemSelection(aed);

		// Register and Update share the same guard; a refused click clears nothing and stays on
		// this screen.
		Button buttonRegist = (Button) findViewById(R.id.ButtonRegist);
		buttonRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!itemSelection.isFirstSetting()){
					Toast.makeText(aed.activity,getString(R.string.top_ms_error),Toast.LENGTH_SHORT).show();

				}else{
					// Preferences are cleared before the next screen starts, so it begins without
					// the values stored until now.
					aed.clearSharedPreferences();
					Intent intent = new Intent(TopActivity.this, RegistPlaceActivity.class);
					startActivity(intent);
				}
			}
		});

		Button buttonUpdate = (Button) findViewById(R.id.ButtonUpdate);
		buttonUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!itemSelection.isFirstSetting()){
					// Same message as Register, but shown with LENGTH_LONG instead of
					// LENGTH_SHORT.
					Toast.makeText(aed.activity,getString(R.string.top_ms_error),Toast.LENGTH_LONG).show();

				}else{
					aed.clearSharedPreferences();
					Intent intent = new Intent(TopActivity.this, SearchActivity.class);
					startActivity(intent);
				}
			}
		});

		Button buttonEnd = (Button) findViewById(R.id.ButtonEnd);
		buttonEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String strTitle = getString(R.string.top_alert_lb_title);
				String strMessage = getString(R.string.top_alert_ms_message);
				String strOkText = getString(R.string.top_alert_bt_ok);
				String strCancelText = getString(R.string.top_alert_bt_cancel);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);				
				builder.setTitle(strTitle);
				builder.setMessage(strMessage);
				
				// Each dialog button is added only when its label resource is non-empty; with both
				// labels empty the dialog has no buttons.
				if (strOkText != null && strOkText.length() > 0) {					
					builder.setPositiveButton(strOkText,  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {					
							// Confirming closes this screen with RESULT_OK; Cancel's empty
							// listener just lets the dialog dismiss.
							setResult(RESULT_OK);
							finish();
						}
					});
				}
				
				if (strCancelText != null && strCancelText.length() > 0) {					
					builder.setNegativeButton(strCancelText,  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				}
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		Button buttonSetting = (Button) findViewById(R.id.ButtonSetting);
		buttonSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Settings open without the isFirstSetting check, so they stay reachable when
				// Register and Update are refused.
				Intent intent = new Intent(TopActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
