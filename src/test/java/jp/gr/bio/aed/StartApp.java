/*
 * Finds the activity that the manifest marks MAIN and LAUNCHER in this package, as the launcher
 * would, and starts it with the intent it resolved from. It builds the activity through
 * Robolectric's setup lifecycle, then prints every non-empty text on its content view, indented by
 * depth.
 */
package jp.gr.bio.aed;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app as Android does, from the manifest's MAIN/LAUNCHER
 * activity, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("jp.gr.bio.aed");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Fails with a clear assertion rather than an index error when no launcher activity is
		// declared.
		assertNotNull(found.isEmpty() ? null : found.get(0));
		String name = found.get(0).activityInfo.name;
		main.setClassName("jp.gr.bio.aed", name);
		// setup() runs the activity through create, start and resume and makes it visible, so its
		// layout is inflated before printing.
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), main).setup().get();
		System.out.println("Started " + name);
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	/**
	 * Walks the views depth first, indenting two spaces a level. Buttons extend TextView, so their
	 * labels print too.
	 */
	private static void print(View view, String indent) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
