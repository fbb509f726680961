package jp.gr.bio.aed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Update menu for an item loaded from the list. Place runs the registration chain from the map,
 * Condition opens the inspection screen; a registration from either closes this screen with
 * RESULT_OK so that the list is rebuilt.
 */
public class ModifyActivity extends AedActivity {

	private int REQUEST_CODE_OK = 15400;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setDefaultSetting();
		setContentView(R.layout.activity_modify);

		Button buttonPlace = (Button) findViewById(R.id.ButtonPlace);
		buttonPlace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ModifyActivity.this, RegistPlaceActivity.class);
				startActivityForResult(intent, REQUEST_CODE_OK);
			}
		});

		Button buttonCondition = (Button) findViewById(R.id.ButtonCondition);
		buttonCondition.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ModifyActivity.this, RegistConditionActivity.class);
				startActivityForResult(intent, REQUEST_CODE_OK);
			}
		});

		Button buttonBack = (Button) findViewById(R.id.ButtonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
