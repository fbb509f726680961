/*
 * Tests the detail screen's camera path and the photo upload during registration, with a shadow
 * camera that returns a small JPEG. shoot() plays the system's surface callbacks and a touch to
 * take a picture, checks the preview, then touches it so the keep, retake or cancel dialog
 * follows. Other tests run registration against the servers of AppTest and check where the
 * uploaded photo's URL ends up. They also check that an album login or album lookup failure stops
 * the chain before FTP, and that a gzip-encoded HTTP answer is decoded as UTF-8 text.
 */
package jp.gr.bio.aed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import jp.gr.bio.aed.picasa.GoogleHttpConnection;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Native graphics lets BitmapFactory decode the JPEG into a real bitmap, which the width check in
 * shoot() relies on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = PhotoTest.SensorCamera.class)
public class PhotoTest extends AppTest {

	/** Robolectric's camera, whose sensor sees a 64x48 red picture. */
	@Implements(Camera.class)
	public static class SensorCamera extends ShadowCamera {
		/**
		 * Encodes the image as JPEG with AWT, then calls the shutter callback and the jpeg
		 * callback synchronously; the raw callback is never called.
		 */
		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			try {
				BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
				image.getGraphics().setColor(Color.RED);
				image.getGraphics().fillRect(0, 0, 64, 48);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "jpg", out);
				shutter.onShutter();
				jpeg.onPictureTaken(out.toByteArray(), null);
			} catch (Exception e) {
				// Any encoding failure becomes an AssertionError so the test stops at once.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Where a kept photo is expected to be saved, inside the app data folder that AppTest empties
	 * before each test.
	 */
	static final File PHOTO = new File("/data/data/jp.gr.bio.aed/photo/aed.jpg");

	/** The surface callbacks (the system's part) open the camera, a touch takes a picture. */
	private Activity shoot() {
		Activity camera = flow.top();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.SurfaceView)).getFakeSurfaceHolder();
		// surfaceCreated then surfaceChanged at 640x480, in the order the system sends them,
		// before any picture can be taken.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 480);
		}
		long now = SystemClock.uptimeMillis();
		// One ACTION_DOWN at (10,10) is enough to take the picture; no ACTION_UP is sent.
		camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Activity preview = flow.next();
		assertTrue(preview instanceof CameraPreviewActivityEx);
		// A width of 64 proves the preview decoded the file the camera just wrote.
		assertEquals(64, ((BitmapDrawable) ((CameraPreviewActivityEx) preview).imageView.getDrawable()).getBitmap().getWidth());
		((CameraPreviewActivityEx) preview).imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		return camera;
	}

	private void takeAndSavePhoto() {
		flow.click(R.id.ButtonDetailCamera);
		Activity camera = flow.next();
		shoot();
		// Neutral on the first dialog retakes: the camera screen is back on top and nothing has
		// been saved yet.
		flow.press(Flow.dialogAfter(null), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(flow.top() == camera);
		assertFalse(PHOTO.exists());
		shoot();
		AlertDialog confirm = Flow.dialogAfter(null);
		// Positive on the second dialog saves to PHOTO and closes the camera, back to the detail
		// screen.
		flow.press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertTrue(flow.top() instanceof RegistDetailActivity);
		assertTrue(PHOTO.isFile());
	}

	@Test
	public void aPhotoIsTakenRetakenSavedOrCancelled() throws Exception {
		flow.open(RegistDetailActivity.class);
		takeAndSavePhoto();
		byte[] jpeg = Files.readAllBytes(PHOTO.toPath());
		// FF D8 is the JPEG start-of-image marker, so the saved file holds the encoded picture.
		assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

		flow.click(R.id.ButtonDetailCamera);
		flow.next();
		shoot();
		// Negative cancels: the camera screen closes and the detail screen is back on top.
		flow.press(Flow.dialogAfter(null), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(flow.top() instanceof RegistDetailActivity);
	}

	/** The album is on the stand-in's second page of albums. */
	@Test
	public void registrationUploadsThePhotoToTheAlbum() throws Exception {
		flow.open(TopActivity.class);
		saveSettings(flow, Servers.FTP_PASSWORD, Servers.BLOG_PASSWORD);
		locate(35.681236, 139.767125);
		toDetail(flow, R.id.ButtonRegist);
		flow.type(R.id.EditTextName, "丸の内");
		takeAndSavePhoto();
		flow.click(R.id.ButtonNext);
		flow.next();
		registerAndClose(flow);

		// Exactly one upload, byte for byte the saved file; its URL must show up as the "photo"
		// JSON field in the feed file and as an img src in the first blog post.
		assertEquals(1, servers.picasa.photos.size());
		assertArrayEquals(Files.readAllBytes(PHOTO.toPath()), servers.picasa.photos.get(0));
		String url = servers.picasa.photoUrl(0);
		assertTrue(read(servers.file("aedGeoRss.xml")).contains("\"photo\":\"" + url + "\""));
		assertTrue(((String) servers.blog.posts.get(0).get("description")).contains("src=\"" + url + "\""));
	}

	@Test
	public void picasaErrorsStopRegistrationBeforeFtp() throws Exception {
		PHOTO.getParentFile().mkdirs();
		// Only the JPEG start and end markers, just enough for the chain to find a photo to
		// upload.
		Files.write(PHOTO.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		// A wrong password gives the login error, and an unknown album name gives the album error;
		// text() joins each pair of resources with a newline.
		assertEquals(text(R.string.regist_condition_ms_error_picasa_login, R.string.regist_condition_ms_error_picasa),
				registerFromCondition("127.0.0.1", Servers.FTP_PASSWORD, Servers.BLOG_PASSWORD, "wrong", Servers.ALBUM));
		assertEquals(text(R.string.regist_condition_ms_error_picasa_album, R.string.regist_condition_ms_error_picasa),
				registerFromCondition("127.0.0.1", Servers.FTP_PASSWORD, Servers.BLOG_PASSWORD, Servers.PICASA_PASSWORD, "Missing"));
		// An empty FTP root and no uploads show that both failures stop the chain before any FTP
		// write.
		assertEquals(0, servers.root.listFiles().length);
		assertEquals(0, servers.picasa.photos.size());
	}

	@Test
	public void aGzipAnswerIsReadAsText() throws Exception {
		// Port 0 makes the system choose a free port, read back later through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
				gzip.write("Auth=写真".getBytes(StandardCharsets.UTF_8));
			}
			// The length sent is that of the compressed bytes, and the header tells the client to
			// gunzip them.
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			exchange.sendResponseHeaders(200, body.size());
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body.toByteArray());
			}
		});
		server.start();
		try {
			GoogleHttpConnection connection = new GoogleHttpConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			connection.doGet();
			// The non-ASCII characters show the decompressed bytes are read as UTF-8.
			assertEquals("Auth=写真", connection.getData());
		} finally {
			server.stop(0);
		}
	}
}
