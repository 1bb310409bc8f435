/*
 * Boots the app under Robolectric the way a launch would. setup builds the intro activity, and two
 * seconds on the main looper let it start its successor. The Intent it fired is turned back into
 * an activity class and built with that same Intent. After one more second, print walks the decor
 * view and writes out every visible, non-empty text.
 */
package com.cynetix.vb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynetix.vb.activity.introActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start: brings the stand-ins up, runs the launcher activity as Android would, lets the
 * intro pass, and prints the screen that opens. Kept out of the test run; README names the
 * command.
 */
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		introActivity intro = Robolectric.buildActivity(introActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Reads the Intent the intro started; this is null if the intro started none within the
		// two seconds.
		Intent next = shadowOf(intro).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		System.out.println("Opened " + screen.getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view hides its children too, so GONE and INVISIBLE subtrees are skipped whole.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
