/*
 * Drives OtherPostingActivity over a history row for pid "p7". Tapping mail and then SMS must each
 * start a chooser that wraps a share intent built from the content and short URL. Each tap must
 * also flip that channel's flag on the row from "F" to "T". Mail is tapped first, so after it only
 * the mail flag is "T", and after the SMS tap both are "T". The back button then finishes the
 * screen.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;
import com.cynetix.vb.data.HistoryAccountRel;
import com.cynetix.vb.db.HistoryDBAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OtherPostingTest extends AppTest {

	@Test
	public void sharesByMailAndSmsAndMarksTheHistoryRow() {
		HistoryDBAdapter history = new HistoryDBAdapter(RuntimeEnvironment.getApplication()).open();
		// The row starts with both recv flags false, stored as "F", so each later tap shows up as
		// exactly one flag turning "T".
		history.createHistory("p7", new ArrayList<HistoryAccountRel>(), false, false, "hello", "http://s.example/a",
				"http://s.example/a.wav", "20110101000000", "0.0", "0.0", "1.0");
		Intent start = new Intent().putExtra("pid", "p7").putExtra("content", "hello").putExtra("short_url", "http://s.example/a");
		OtherPostingActivity other = Robolectric.buildActivity(OtherPostingActivity.class, start).setup().get();

		other.findViewById(R.id.send_mail).performClick();
		Intent mail = chosen(other);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals(other.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body is the content, a newline, the short URL, and then the email_templet
		// string appended with no separator.
		assertEquals("hello\nhttp://s.example/a" + other.getString(R.string.email_templet), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertFlags(history, "F", "T");

		other.findViewById(R.id.send_sms).performClick();
		// The SMS body joins the content and short URL with a single space.
		assertEquals("hello http://s.example/a", chosen(other).getStringExtra("sms_body"));
		assertFlags(history, "T", "T");
		history.close();

		other.findViewById(R.id.back).performClick();
		assertTrue(other.isFinishing());
	}

	/**
	 * Pops the next activity the screen started and requires it to be a chooser, then unwraps the
	 * intent it offers. Each call consumes one started activity, so calls must follow the taps in
	 * order.
	 */
	private static Intent chosen(OtherPostingActivity other) {
		Intent chooser = shadowOf(other).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Reads the "p7" row fresh each time, so it sees what the activity wrote through its own
	 * adapter; the first expected value is the SMS flag and the second the mail flag.
	 */
	private static void assertFlags(HistoryDBAdapter history, String sms, String mail) {
		Cursor row = history.selectHistory("p7");
		assertEquals(sms, row.getString(row.getColumnIndex("recv_sms_list")));
		assertEquals(mail, row.getString(row.getColumnIndex("recv_email_list")));
		row.close();
	}
}
