/*
 * Edits ten connection settings (web URL, FTP URL/user/password, blog URL/user/password, Picasa
 * user/password/album) that are kept in shared preferences through aed. onCreate loads the stored
 * values into the string fields only when itemSelection.isFirstSetting() is true, logs them and
 * copies them into the EditTexts. The Set button reads the inputs back, refuses to save if any is
 * blank, ends the web URL with a slash, writes every key plus MODE_SETTING in one
 * aed.setSharedPreferences call and finishes with RESULT_OK. Back finishes without saving.
 */
package jp.gr.bio.aed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import jp.gr.bio.aed.util.ItemSelection;

public class SettingActivity extends AedActivity {

	private int REQUEST_CODE_OK = 15400;
	ItemSelection itemSelection;
	/**
	 * Ten inputs, each bound to one ITEM_SETTING_* preference key and to the string field of the
	 * same stem below.
	 */
	private EditText editTextWebUrl, editTextFtpUrl, editTextFtpUser, editTextFtpPassword;
	private EditText editTextBlogUrl, editTextBlogUser, editTextBlogPassword, editTextPicasaUser, editTextPicasaPassword;
	private EditText editTextPicasaAlbum;

	/**
	 * Working copies of the inputs: filled from preferences in onCreate, then overwritten from the
	 * EditTexts when Set is pressed.
	 */
	String webUrl, ftpUrl, ftpUser, ftpPassword, blogUrl, blogUser, blogPassword, picasaUser, picasaPassword;
	String picasaAlbum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setDefaultSetting();

		setContentView(R.layout.activity_setting);
		itemSelection = new ItemSelection(aed);

		editTextWebUrl = (EditText) findViewById(R.id.EditTextWebUrl);
		editTextFtpUrl = (EditText) findViewById(R.id.EditTextFtpUrl);
		editTextFtpUser = (EditText) findViewById(R.id.EditTextFtpUser);
		editTextFtpPassword = (EditText) findViewById(R.id.EditTextFtpPassword);
		editTextBlogUrl = (EditText) findViewById(R.id.EditTextBlogUrl);
		editTextBlogUser = (EditText) findViewById(R.id.EditTextBlogUser);
		editTextBlogPassword = (EditText) findViewById(R.id.EditTextBlogPassword);
		editTextPicasaUser = (EditText) findViewById(R.id.EditTextPicasaUser);
		editTextPicasaPassword = (EditText) findViewById(R.id.EditTextPicasaPassword);
		editTextPicasaAlbum = (EditText) findViewById(R.id.EditTextPicasaAlbum);
		
		// Only the three password inputs are masked on screen; their values are still stored as
		// entered.
		editTextFtpPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		editTextBlogPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		editTextPicasaPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

		SharedPreferences preferences = aed.getSharedPreferences();
		// Values are read only when isFirstSetting() is true; otherwise these fields keep their
		// initial null and the setText calls below receive null.
		if(itemSelection.isFirstSetting()){
			webUrl = preferences.getString("ITEM_SETTING_WEB_URL", "");
			ftpUrl = preferences.getString("ITEM_SETTING_FTP_URL", "");
			ftpUser = preferences.getString("ITEM_SETTING_FTP_USER", "");
			ftpPassword = preferences.getString("ITEM_SETTING_FTP_PASSWORD", "");
			blogUrl = preferences.getString("ITEM_SETTING_BLOG_URL", "");
			blogUser = preferences.getString("ITEM_SETTING_BLOG_USER", "");
			blogPassword = preferences.getString("ITEM_SETTING_BLOG_PASSWORD", "");
			picasaUser = preferences.getString("ITEM_SETTING_PICASA_USER", "");
			picasaPassword = preferences.getString("ITEM_SETTING_PICASA_PASSWORD", "");
			picasaAlbum = preferences.getString("ITEM_SETTING_PICASA_ALBUM", "");
		}
		// Password fields are left out of these verbose log calls.
		aedLog.v("webUrl", webUrl);
		aedLog.v("ftpUrl", ftpUrl);
		aedLog.v("ftpUser", ftpUser);
		aedLog.v("blogUrl", blogUrl);
		aedLog.v("blogUser", blogUser);
		aedLog.v("picasaUser", picasaUser);
		aedLog.v("picasaAlbum", picasaAlbum);

		editTextWebUrl.setText(webUrl);
		editTextFtpUrl.setText(ftpUrl);
		editTextFtpUser.setText(ftpUser);
		editTextFtpPassword.setText(ftpPassword);
		editTextBlogUrl.setText(blogUrl);
		editTextBlogUser.setText(blogUser);
		editTextBlogPassword.setText(blogPassword);
		editTextPicasaUser.setText(picasaUser);
		editTextPicasaPassword.setText(picasaPassword);
		editTextPicasaAlbum.setText(picasaAlbum);

		Button buttonSet = (Button) findViewById(R.id.ButtonSet);
		buttonSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webUrl = editTextWebUrl.getText().toString();
				ftpUrl = editTextFtpUrl.getText().toString();
				ftpUser = editTextFtpUser.getText().toString();
				ftpPassword = editTextFtpPassword.getText().toString();
				blogUrl = editTextBlogUrl.getText().toString();
				blogUser = editTextBlogUser.getText().toString();
				blogPassword = editTextBlogPassword.getText().toString();
				picasaUser = editTextPicasaUser.getText().toString();
				picasaPassword = editTextPicasaPassword.getText().toString();
				picasaAlbum = editTextPicasaAlbum.getText().toString();

				// All ten values must be non-empty; one blank field shows the error toast, saves
				// nothing and keeps the screen open.
				if ("".equals(webUrl) || "".equals(ftpUrl) || "".equals(ftpUser) || "".equals(ftpPassword) ||
						"".equals(blogUrl) || "".equals(blogUser) || "".equals(blogPassword) ||
						"".equals(picasaUser) || "".equals(picasaPassword) || "".equals(picasaAlbum)){
					Toast.makeText(aed.activity, getString(R.string.setting_ms_error), Toast.LENGTH_SHORT).show();
				
				}else{
					String slash = "/";
					if(webUrl != null && webUrl.lastIndexOf(slash) == webUrl.length()-1){
						slash = "";
					}
					webUrl=webUrl+slash;
					
					// Every key goes into one map so aed.setSharedPreferences stores them in a
					// single call; MODE_SETTING is written as OK alongside them.
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("ITEM_SETTING_WEB_URL", webUrl);
					map.put("ITEM_SETTING_FTP_URL", ftpUrl);
					map.put("ITEM_SETTING_FTP_USER", ftpUser);
					map.put("ITEM_SETTING_FTP_PASSWORD", ftpPassword);
					map.put("ITEM_SETTING_BLOG_URL", blogUrl);
					map.put("ITEM_SETTING_BLOG_USER", blogUser);
					map.put("ITEM_SETTING_BLOG_PASSWORD", blogPassword);
					map.put("ITEM_SETTING_PICASA_USER", picasaUser);
					map.put("ITEM_SETTING_PICASA_PASSWORD", picasaPassword);
					map.put("ITEM_SETTING_PICASA_ALBUM", picasaAlbum);
					map.put("MODE_SETTING", "OK");
					aed.setSharedPreferences(map);

					// RESULT_OK is set only after a successful save; Back finishes without a
					// result, so a caller waiting for one gets RESULT_CANCELED.
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		
		Button buttonBack = (Button) findViewById(R.id.ButtonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Only delegates to the superclass; no activity is started for result from this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
