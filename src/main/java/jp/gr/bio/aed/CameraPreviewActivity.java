package jp.gr.bio.aed;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.gr.bio.aed.util.Aed;

/**
 * Shows the picture that CameraActivity saved as aedPreview.jpg. Subclasses react to touches on
 * the picture through TouchOnImageView.
 */
public class CameraPreviewActivity extends AedActivity {

	protected ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setDefaultSetting();
		setContentView(R.layout.activity_camera_preview);

		String photoPreviewPath = "/data/data/" + getPackageName() + "/" + Aed.PHOTO_DIR + "/" + Aed.PHOTO_PREVIEW_NAME;
		imageView = (ImageView) findViewById(R.id.image_preview);
		imageView.setImageBitmap(BitmapFactory.decodeFile(photoPreviewPath));
	}

	/**
	 * Touches on the picture; this screen consumes none.
	 */
	protected boolean TouchOnImageView(View v, MotionEvent event) {
		return false;
	}
}
