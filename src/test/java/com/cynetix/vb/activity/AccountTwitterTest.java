/*
 * Exercises the Twitter sign-in screen in three cases: a web login that ends with a saved T
 * account, leaving before the login page loads, and a failed request-token fetch. Each test builds
 * the activity and lets the main looper run for a fixed time so the background work can post its
 * results. It then checks the result code, the account table or the latest alert dialog.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;
import com.cynetix.vb.data.AccountInfo;
import com.cynetix.vb.db.AccountDBAdapter;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;

public class AccountTwitterTest extends AppTest {

	@Test
	public void signInSavesTheTwitterAccount() throws IOException {
		AccountTwitterActivity activity = Robolectric.buildActivity(AccountTwitterActivity.class).setup().get();
		// Idling 500 ms gives the screen time to load its login page, whose URL is then read back
		// from the WebView and submitted as a form.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		WebView webview = activity.findViewById(R.id.webview_twitter);
		String callback = submitLoginForm(shadowOf(webview).getLastLoadedUrl(), "allow=Sign+in&screen_name=vb_tester");
		// The URL the form redirects to is handed to onPageStarted, which is how the client sees
		// the callback. The activity then finishes on its own, so the test polls isFinishing.
		shadowOf(webview).getWebViewClient().onPageStarted(webview, callback, null);

		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		AccountDBAdapter db = new AccountDBAdapter(RuntimeEnvironment.getApplication()).open();
		ArrayList<AccountInfo> accounts = db.getAccountList("T");
		db.close();
		// Exactly one T row is expected; both userid and username carry the screen_name field from
		// the form.
		assertEquals(1, accounts.size());
		assertEquals("vb_tester", accounts.get(0).userid);
		assertEquals("vb_tester", accounts.get(0).username);
		assertTrue(accounts.get(0).token.startsWith("1001-"));
		assertEquals(32, accounts.get(0).secret.length());
	}

	@Test
	public void skipBeforeTheLoginPageLoadsLeavesWithNoAccount() {
		ActivityController<AccountTwitterActivity> screen = Robolectric.buildActivity(AccountTwitterActivity.class).setup();
		screen.get().findViewById(R.id.btn_ac_twitter_skip).performClick();
		// The screen is torn down right after Skip and the looper then idles 1100 ms, so any
		// pending load gets its chance to run; the result must still be RESULT_CANCELED.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
	}

	@Test
	public void noRequestTokenShowsTheNetworkError() {
		// StandIns is stopped before the activity exists, so the request made after setup fails
		// and the screen shows common_error followed by (Network).
		StandIns.stop();
		AccountTwitterActivity activity = Robolectric.buildActivity(AccountTwitterActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(activity.getString(R.string.common_error) + "(Network)",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
