package jp.gr.bio.aed;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs screens the way Android joins them: a started activity is created from its intent, and a
 * finished one hands its result to the screen that started it.
 */
class Flow {
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Intent request;
	}

	private final Deque<Screen> stack = new ArrayDeque<Screen>();

	<T extends Activity> T open(Class<T> cls) {
		Screen screen = new Screen();
		screen.controller = Robolectric.buildActivity(cls).setup();
		stack.push(screen);
		return cls.cast(top());
	}

	Activity top() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** Creates the screen that the top one started last (waiting for a worker thread to start it). */
	@SuppressWarnings("unchecked")
	<T extends Activity> T next() {
		ShadowActivity.IntentForResult started = null;
		for (int i = 0; i < 400 && started == null; i++) {
			idle();
			started = shadowOf(top()).getNextStartedActivityForResult();
			if (started == null) {
				sleep();
			}
		}
		assertNotNull("no screen was started", started);
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
			Screen screen = new Screen();
			screen.controller = Robolectric.buildActivity(cls, started.intent).setup();
			screen.request = started.intent;
			stack.push(screen);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		settle();
		return (T) top();
	}

	/** Hands the result of every finished screen on to the one that started it. */
	void settle() {
		idle();
		while (!stack.isEmpty() && top().isFinishing()) {
			Screen done = stack.pop();
			Activity child = done.controller.get();
			if (!stack.isEmpty() && done.request != null) {
				shadowOf(top()).receiveResult(done.request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
			}
			done.controller.pause().stop().destroy();
			idle();
		}
	}

	/** Recreates the screen under the top one, as Android does after a rotation while the top one is open. */
	void recreateUnderTop() {
		Iterator<Screen> screens = stack.iterator();
		screens.next();
		screens.next().controller.recreate();
	}

	void click(int id) {
		top().findViewById(id).performClick();
		settle();
	}

	void type(int id, String text) {
		((EditText) top().findViewById(id)).setText(text);
	}

	String text(int id) {
		return ((android.widget.TextView) top().findViewById(id)).getText().toString();
	}

	boolean visible(int id) {
		return top().findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Waits for an alert (not a progress dialog) other than the one given, as a worker thread shows it. */
	static AlertDialog dialogAfter(Dialog before) {
		for (int i = 0; i < 600; i++) {
			idle();
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest != before && latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing()) {
				return (AlertDialog) latest;
			}
			sleep();
		}
		throw new AssertionError("no dialog was shown");
	}

	void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		settle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
