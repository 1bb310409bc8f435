/*
 * Covers the Facebook side of the app: signing in through a login form and saving the account,
 * leaving while the save runs, and the friend picker opened from posting. signIn builds the
 * sign-in activity and submits the given fields to the page the WebView last loaded. It then
 * passes the resulting redirect to the client's shouldOverrideUrlLoading, where the screen picks
 * up the outcome. The picker test stores an account whose token is cut from a real login redirect,
 * so friend requests carry a valid token.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;
import com.cynetix.vb.data.AccountInfo;
import com.cynetix.vb.db.AccountDBAdapter;
import com.cynetix.vb.sns.LinkedFacebook;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class FacebookTest extends AppTest {
	/**
	 * Form fields for a successful login, URL-encoded: %40 is the at sign and + a space.
	 */
	private static final String MINA = "email=mina%40example.com&pass=mina-pw&login=Log+In";

	private static ActivityController<AccountFacebookActivity> signIn(String fields) throws IOException {
		ActivityController<AccountFacebookActivity> screen = Robolectric.buildActivity(AccountFacebookActivity.class).setup();
		WebView web = screen.get().findViewById(R.id.webview_facebook);
		ShadowWebView browser = shadowOf(web);
		// submitLoginForm returns the URL the login page redirects to. Handing it to
		// shouldOverrideUrlLoading is how the sign-in result reaches the activity.
		browser.getWebViewClient().shouldOverrideUrlLoading(web, submitLoginForm(browser.getLastLoadedUrl(), fields));
		return screen;
	}

	@Test
	public void signInSavesTheAccountAndAnErrorShowsTheNetworkError() throws IOException {
		AccountFacebookActivity activity = signIn(MINA).get();
		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		AccountDBAdapter db = new AccountDBAdapter(activity).open();
		AccountInfo account = db.getAccountList("F").get(0);
		db.close();
		// One string checks id, name and token length together; the saved token must be 32
		// characters.
		assertEquals("100001 Mina Park 32", account.userid + " " + account.username + " " + account.token.length());

		// A cancelled login runs on a fresh screen, and the redirect it produces leads to
		// common_error plus (Network) in the latest dialog.
		signIn("cancel=Cancel");
		assertEquals(activity.getString(R.string.common_error) + "(Network)",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void leavingWhileTheAccountIsSavedStillSavesIt() throws IOException {
		// The activity is destroyed right after the redirect, yet the F row must still appear.
		// waitUntil opens a new adapter on each poll so it reads the current table.
		signIn(MINA).pause().stop().destroy();
		waitUntil(() -> {
			AccountDBAdapter db = new AccountDBAdapter(RuntimeEnvironment.getApplication()).open();
			int saved = db.getAccountList("F").size();
			db.close();
			return saved == 1;
		});
	}

	@Test
	public void friendPickerPagesFriendsWithPicturesAndReturnsTheChosenOnesAndShowsAFailure() throws IOException {
		// The access_token parameter is cut out of the redirect by the regex and saved as the F
		// account's token.
		String redirect = submitLoginForm(new LinkedFacebook((String) null).GetLoginUri(), MINA);
		AccountDBAdapter db = new AccountDBAdapter(RuntimeEnvironment.getApplication()).open();
		db.createAccount("100001", "Mina Park", "F", redirect.replaceAll(".*access_token=([^&]*).*", "$1"), "", "1");
		db.close();
		PostingActivity posting = Robolectric.buildActivity(PostingActivity.class,
				new Intent(PostingActivity.ACTION_RECODING)).setup().get();
		// Clicking the first slot's friend box starts the picker for a result, and its intent is
		// reused to build SnsFriendActivity directly.
		posting.findViewById(R.id.check_sns_friend_0).performClick();
		IntentForResult pick = shadowOf(posting).getNextStartedActivityForResult();
		SnsFriendActivity friends = Robolectric.buildActivity(SnsFriendActivity.class, pick.intent).setup().get();
		ListView list = friends.getListView();
		waitUntil(() -> list.getChildCount() > 0);
		// The first page holds 100 friends. Each row's ImageView tag holds another view that goes
		// GONE once the picture is set, and the picture must then measure 48 by 48.
		assertEquals(100, list.getCount());
		ImageView picture = list.getChildAt(0).findViewById(R.id.profile_image);
		waitUntil(() -> ((View) picture.getTag()).getVisibility() == View.GONE);
		assertEquals("48x48", picture.getDrawable().getIntrinsicWidth() + "x" + picture.getDrawable().getIntrinsicHeight());

		shadowOf(list).performItemClick(0);
		// Selecting the last row makes the list fetch the next page, growing it to 121 entries;
		// row 120 is then picked along with row 0.
		list.setSelection(99);
		waitUntil(() -> list.getCount() == 121);
		shadowOf(list).performItemClick(120);
		friends.findViewById(R.id.btn_friend_confirm).performClick();
		// The picker's result code and intent are passed to posting by hand through receiveResult.
		shadowOf(posting).receiveResult(pick.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		// The chosen ids are each followed by a comma, and the count label shows 2.
		assertEquals("100002,200120,", posting.mRecvNames[0]);
		assertEquals("2", posting.mSNSFriendNum[0].getText().toString());

		// The same picker intent with the token extra replaced by revoked makes the load fail and
		// fills txt_requst_result.
		SnsFriendActivity failed = Robolectric.buildActivity(SnsFriendActivity.class,
				new Intent(pick.intent).putExtra("token", "revoked")).setup().get();
		TextView result = failed.findViewById(R.id.txt_requst_result);
		waitUntil(() -> result.getText().length() > 0);
		assertEquals("Your Friends could not be loaded.", result.getText().toString());
	}
}
