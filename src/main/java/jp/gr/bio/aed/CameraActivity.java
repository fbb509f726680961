/*
 * Takes one photo and hands it to a preview screen. onCreate prepares the photo directory and ties
 * the camera's lifetime to the preview surface. A touch starts a capture, and the JPEG bytes are
 * written to aedPreview.jpg on a worker thread while a spinner shows. A Handler message then
 * brings control back to the UI thread, which opens the preview for a result. When the preview
 * answers "save", onActivityResult re-encodes the preview into aed.jpg at quality 90 and finishes
 * with RESULT_OK. Any failure shows a dialog whose buttons close the activity.
 */
package jp.gr.bio.aed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;

public class CameraActivity extends AedActivity {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private String photoDirPath;
	private String photoPath;
	private String photoPreviewPath;
	/**
	 * Marks the preview launch so that onActivityResult can recognise its reply.
	 */
	private static final int REQUEST_CODE_PREVIEW = 15401;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Activityの設定
		super.setDefaultSetting();
		// レイアウトを表示
		setContentView(R.layout.activity_camera);

		// 画像保存先パスを設定
		photoDirPath = "/data/data/" + getPackageName() + "/photo/";
		// aed.jpg receives only the re-encoded final image, written after the preview screen
		// answers "save".
		photoPath = photoDirPath + "aed.jpg";
		// The raw JPEG from the camera is always written here first, replacing any earlier
		// capture.
		photoPreviewPath = photoDirPath + "aedPreview.jpg";
		aedLog.v("photoDirPath", photoDirPath);
		aedLog.v("photoPath", photoPath);
		aedLog.v("photoPreviewPath", photoPreviewPath);

		File photoDir = new File(photoDirPath);
		aedLog.v("photoDir.exists()", String.valueOf(photoDir.exists()));
		// If the directory still cannot be made, the later FileOutputStream throws and the error
		// dialog path is taken.
		if(!photoDir.exists()) {
			photoDir.mkdirs();
		}

		// Surfaceを取得
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.SurfaceView);
		surfaceHolder = surfaceView.getHolder();
		// Camera preview needs this on platform versions before 3.0; later versions set it on
		// their own and ignore the call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// コールバックを設定
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				// サーフェイス生成時の処理
				if (camera == null) {
					try {
						camera = Camera.open();
						camera.setPreviewDisplay(surfaceHolder);
					} catch (Throwable t) {
						aedLog.error(t);
					}
				}

			}

			public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
				// サーフェイス変更時の処理
				if (camera != null) {
					try {
						// surfaceChanged runs at least once after surfaceCreated, which only
						// attaches the display, so this is where the preview first starts. Later
						// size or format changes restart it.
						camera.stopPreview();
						camera.startPreview();
					} catch (Throwable t) {
						aedLog.error(t);
					}
				}
			}

			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
				// サーフェイス廃棄時点の処理
				if (camera != null) {
					try {
						// Releasing here lets other apps open the camera once the surface is gone.
						// Setting the field to null makes onDestroy and the touch handler skip it.
						camera.setPreviewCallback(null);
						camera.stopPreview();
						camera.release();
						camera = null;
					} catch (Throwable t) {
						aedLog.error(t);
					}
				}
			}
		});
	}

	/***************************************************************************************
	 * Function: Touchイベント処理
	 * Input: event
	 * Return: boolean
	 ***************************************************************************************/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press starts a capture, but true is returned for every action, so the whole
		// gesture is consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
				if (camera != null) {
					try {
						// With a null callback, takePicture is called at once, without waiting for
						// focusing to finish.
						camera.autoFocus(null); // AutoFocus(自動焦点)を実行
						// The camera invokes shutter, then raw, then jpeg. Only jpegCallback does
						// real work.
						camera.takePicture(shutterCallback, rawCallback, jpegCallback); // 撮影処理の実行
					} catch (Throwable t) {
						aedLog.error(t);
					}
				}
		}
		return true;
	}

	/***************************************************************************************
	 * Function: シャッターコールバック
	 ***************************************************************************************/
	final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback(){
		@Override
		public void onShutter() {
			// シャッターのタイミングで呼ばれる
			aedLog.v("camera shutterCallback", "shutterCallback");
		}
	};

	/***************************************************************************************
	 * Function: rawコールバック
	 * Input: data:rawデータ
	 * Input: camera:Cameraオブジェクト
	 ***************************************************************************************/
	final Camera.PictureCallback rawCallback = new Camera.PictureCallback(){
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// RAWイメージ形式で画像を受け取る時に呼ばれる
			aedLog.v("camera rawCallback", "rawCallback");
		}
	};

	/***************************************************************************************
	 * Function: jpegコールバック
	 * Input: data:jpegデータ
	 * Input: camera:Cameraオブジェクト
	 ***************************************************************************************/
	final Camera.PictureCallback jpegCallback = new Camera.PictureCallback(){
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			aedLog.v("camera jpegCallback", "jpegCallback");
			// The worker thread writes its own copy instead of the array passed in by the camera.
			final byte[] photoData = data.clone();

			// The spinner is shown on the UI thread, and the worker thread dismisses it after
			// posting its result.
			final ProgressDialog progress = new ProgressDialog(CameraActivity.this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getString(R.string.camera_ms_saving));
			progress.setCancelable(true);
			progress.show();

			Thread trd = new Thread() {
				@Override
				public void run() {
					// Any exception while writing flips this to false. The flag chooses which
					// string set goes into the message and which branch photoHandler takes.
					boolean isFileSave = true;
					FileOutputStream fos = null;
					try {
						File photoFile = new File(photoPreviewPath);
						aedLog.v("photoFile.exists()", String.valueOf(photoFile.exists()));
						if(photoFile.exists()) {
							photoFile.delete();
						}
						fos = new FileOutputStream(photoPreviewPath);
						fos.write(photoData);
						fos.close();
						// The field is cleared only after a successful close, so finally closes
						// the stream only when the write threw.
						fos = null;
					} catch (Exception e) {
						e.printStackTrace();
						aedLog.error(e);
						isFileSave = false;
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
								aedLog.error(e);
							}
						}
					}

					Message message = new Message();
					Bundle bundle = new Bundle();
					if(isFileSave) {
						bundle.putString("title", getString(R.string.camera_alert_lb_title));
						bundle.putString("message", getString(R.string.camera_alert_ms_message));
						bundle.putString("ok", getString(R.string.camera_alert_bt_ok));
						bundle.putString("cancel", getString(R.string.camera_alert_bt_cancel));
					} else {
						bundle.putString("title", getString(R.string.camera_alert_lb_error_title));
						bundle.putString("message", getString(R.string.camera_alert_ms_error_message));
						bundle.putString("ok", getString(R.string.camera_alert_bt_error_ok));
						bundle.putString("cancel", getString(R.string.camera_alert_bt_error_cancel));
					}
					// This is sent as the text "true" or "false", because photoHandler compares
					// strings.
					bundle.putString("isFileSave", "" + isFileSave);

					message.setData(bundle);
					// The Handler was built on the UI thread during activity construction, so
					// handleMessage runs there and can show dialogs and start activities.
					photoHandler.sendMessage(message);
					progress.dismiss();
				}
			};
			trd.start();
		}
	};

	/***************************************************************************************
	 * Function: photoHandler
	 ***************************************************************************************/
	final Handler photoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			aedLog.v("camera photoHandler", "photoHandler");
			String strTitle = msg.getData().get("title").toString();
			String strMessage = msg.getData().get("message").toString();
			String strOkText = msg.getData().get("ok").toString();
			String strCancelText = msg.getData().get("cancel").toString();
			String isFileSave = msg.getData().get("isFileSave").toString();

			// On success, the strings in the message are ignored and the preview opens directly.
			// Its answer comes back through onActivityResult under REQUEST_CODE_PREVIEW.
			if("true".equals(isFileSave)) {
				Intent it = new Intent(CameraActivity.this, CameraPreviewActivityEx.class);
				it.setAction(android.content.Intent.ACTION_VIEW);
				startActivityForResult(it, REQUEST_CODE_PREVIEW);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
				builder.setTitle(strTitle);
				builder.setMessage(strMessage);
				// A button is added only for a non-empty label. Either button closes the camera
				// screen.
				if (strOkText != null && strOkText.length() > 0) {
					builder.setPositiveButton(strOkText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					});
				}
				if (strCancelText != null && strCancelText.length() > 0) {
					builder.setNegativeButton(strCancelText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	};

	/***************************************************************************************
	 * Function: onDestroy
	 ***************************************************************************************/
	@Override
	protected void onDestroy() {
		// This releases the camera if surfaceDestroyed has not already done so. The null check
		// makes it a no-op after an earlier release.
		if (camera != null) {
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (Throwable t) {
				aedLog.error(t);
			}
		}
		super.onDestroy();
	}

	/***************************************************************************************
	 * Function: onActivityResult
	 ***************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK also closes this screen. That includes the preview's
		// cancel button, which sets RESULT_CANCELED.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
				case REQUEST_CODE_PREVIEW:
		    		String isPhotoRetake = data.getStringExtra("MODE_PHOTO_RETAKE");
		    		// "OK" means retake, and no branch runs, so the activity stays on the camera.
		    		// A missing extra or "NG" goes on to save.
		    		if(isPhotoRetake == null || !isPhotoRetake.equals("OK")) {
			    		boolean isCompress = false;
		    			try {
		    				// JPEG品質90で再圧縮して保存
		    				BitmapFactory.Options options = new BitmapFactory.Options();
		    				options.inJustDecodeBounds = true;
		    				BitmapFactory.decodeFile(photoPath, options);
		    				int scale = 1;
		    				options.inJustDecodeBounds = false;
		    				options.inSampleSize = scale;
		    				// A sample size of 1 decodes the preview at full resolution. If
		    				// decoding returns null, compress throws, the error is caught, and the
		    				// error dialog is shown.
		    				Bitmap resizeImage = BitmapFactory.decodeFile(photoPreviewPath, options);
		    				FileOutputStream out = new FileOutputStream(photoPath);
		    				// This overwrites aed.jpg with a quality-90 JPEG of the preview image.
		    				resizeImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
		    				out.close();
		    				isCompress = true;
		    			} catch (Exception e) {
		    				aedLog.error(e);
		    			}
		    			if(isCompress) {
		    				// RESULT_OK tells the caller that aed.jpg now holds the accepted
		    				// photo.
		    				setResult(RESULT_OK);
		    				finish();
		    			} else {
		    				String strTitle = getString(R.string.camera_alert_lb_error_title);
		    				String strMessage = getString(R.string.camera_alert_ms_error_message);
		    				String strOkText = getString(R.string.camera_alert_bt_error_ok);
		    				String strCancelText = getString(R.string.camera_alert_bt_error_cancel);
		    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    				builder.setTitle(strTitle);
		    				builder.setMessage(strMessage);
		    				if (strOkText != null && strOkText.length() > 0) {
		    					builder.setPositiveButton(strOkText, new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int whichButton) {
		    							finish();
		    						}
		    					});
		    				}
		    				if (strCancelText != null && strCancelText.length() > 0) {
		    					builder.setNegativeButton(strCancelText, new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which) {
		    							finish();
		    						}
		    					});
		    				}
		    				AlertDialog alert = builder.create();
		    				alert.show();
		    			}
		    		}
					break;
			}
		}
		else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
