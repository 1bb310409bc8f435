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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;

public class AccountTwitterTest extends AppTest {

	/**
	 * Plays the browser on the login page: submits its form with the screen name and returns the
	 * address the page sends the browser to.
	 */
	private static String signIn(String loginUrl, String screenName) throws IOException {
		HttpURLConnection get = (HttpURLConnection) new URL(loginUrl).openConnection();
		String page = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher action = Pattern.compile("<form action=\"([^\"]+)\" method=\"post\">").matcher(page);
		assertTrue(action.find());
		StringBuilder form = new StringBuilder("allow=Sign+in&screen_name=" + screenName);
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"(\\w*)\">").matcher(page);
		while (hidden.find())
			form.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(loginUrl), action.group(1)).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, post.getResponseCode());
		return post.getHeaderField("Location");
	}

	@Test
	public void signInSavesTheTwitterAccount() throws IOException {
		AccountTwitterActivity activity = Robolectric.buildActivity(AccountTwitterActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		WebView webview = activity.findViewById(R.id.webview_twitter);
		String callback = signIn(shadowOf(webview).getLastLoadedUrl(), "vb_tester");
		shadowOf(webview).getWebViewClient().onPageStarted(webview, callback, null);

		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		AccountDBAdapter db = new AccountDBAdapter(RuntimeEnvironment.getApplication()).open();
		ArrayList<AccountInfo> accounts = db.getAccountList("T");
		db.close();
		assertEquals(1, accounts.size());
		assertEquals("vb_tester", accounts.get(0).userid);
		assertEquals("vb_tester", accounts.get(0).username);
		assertTrue(accounts.get(0).token.startsWith("1001-"));
		assertEquals(32, accounts.get(0).secret.length());
	}

	@Test
	public void noRequestTokenShowsTheNetworkError() {
		StandIns.stop();
		AccountTwitterActivity activity = Robolectric.buildActivity(AccountTwitterActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(activity.getString(R.string.common_error) + "(Network)",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
