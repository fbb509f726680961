/*
 * A preview screen, built on CameraPreviewActivity, that asks the user to save, retake or cancel.
 * A tap on the image or the back key opens the same three-button dialog. Each choice finishes the
 * screen with a result that CameraActivity.onActivityResult reads: RESULT_OK with
 * MODE_PHOTO_RETAKE "NG" saves, RESULT_OK with "OK" retakes, and RESULT_CANCELED closes the camera
 * too.
 */
package jp.gr.bio.aed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class CameraPreviewActivityEx extends CameraPreviewActivity {

	/**
	 * 
	 * Function: onCreate
	 * Input: savedInstanceState<Bundle>
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sends image touches to this class's TouchOnImageView override.
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return TouchOnImageView(v, event);
			}
		});
	}

 
	/***************************************************************************************
	 * Function: イメージビュータッチイベント
	 * Input: v、event
	 * Return: boolean
	 ***************************************************************************************/
	@Override
	protected boolean TouchOnImageView(View v, MotionEvent event)
	{
		boolean ret = false;

		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			{ //　イメージビューをタッチ時は、バックキー処理と同じ対応を行う
				ShowConfirm();
				// Only a press opens the dialog and counts as handled; other actions return false.
				ret = true;
			}
			break;
		}
		return ret;
	}

	/***************************************************************************************
	 * Function: バックキー処理
	 * Input:　keyCode、event
	 * Return: boolean
	 ***************************************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:	// バックキー処理をインターセプト
				// Back does not call super, so the default back action never finishes the screen;
				// the dialog's choice sets the result instead.
				ShowConfirm();
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/***************************************************************************************
	 * Function: バックキー処理(分離)
	 ***************************************************************************************/
	protected void ShowConfirm()
	{
		// ダイアログ表示
		AlertDialog.Builder dlg = new AlertDialog.Builder(CameraPreviewActivityEx.this);

		// ダイアログの設定
		dlg.setTitle(getString(R.string.camera_preview_alert_title));
		dlg.setMessage(getString(R.string.camera_preview_alert_message));

		// ボタン表示
		dlg.setPositiveButton(getString(R.string.camera_preview_alert_save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 「保存」が選択された時
				// そのまま保存
				Intent it = new Intent();
				// "NG" makes CameraActivity re-encode the preview into aed.jpg and return
				// RESULT_OK.
				it.putExtra("MODE_PHOTO_RETAKE", "NG");
				setResult(RESULT_OK, it);
				finish();
			}
		});

		dlg.setNeutralButton(getString(R.string.camera_preview_alert_retake), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 「再撮影」が選択された時
				// MODE_PHOTO_RETAKEに"OK"を指定して、カメラモードに戻る
				Intent it = new Intent();
				// "OK" makes CameraActivity skip saving and stay open for another shot.
				it.putExtra("MODE_PHOTO_RETAKE", "OK");
				setResult(RESULT_OK, it);
				finish();
			}
		});

		dlg.setNegativeButton(getString(R.string.camera_preview_alert_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 「キャンセル」が選択された時
				// 取り消しの場合はアクティビティの終了
				setResult(RESULT_CANCELED); 
				finish();
			}
		});

		// ダイアログ表示
		dlg.show();
	}
}
