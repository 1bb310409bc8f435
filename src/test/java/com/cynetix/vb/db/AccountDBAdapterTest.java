/*
 * Checks, under Robolectric, how signing out trims the app's database. Signing out one account
 * removes only that account's history links. Signing out the last account also clears history,
 * drafts and the drafts' audio files. The test writes through the account, history and draft
 * adapters on the application context, and reads row counts straight from the tables.
 */
package com.cynetix.vb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.HistoryAccountRel;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountDBAdapterTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void logoutKeepsHistoryWhileAnotherAccountRemainsAndClearsItWithTheLast() throws Exception {
		AccountDBAdapter accounts = new AccountDBAdapter(context).open();
		// The two rows with empty ids and types G and P are the ones expected to survive every
		// sign-out, which gives the list size of 2 at the end.
		accounts.createAccount("", "", "G", "", "", "0");
		accounts.createAccount("", "", "P", "", "", "1");
		accounts.createAccount("tw1", "alice", "T", "t", "s", "1");
		accounts.createAccount("fb1", "Bob", "F", "t", "", "1");
		ArrayList<HistoryAccountRel> rels = new ArrayList<HistoryAccountRel>();
		rels.add(rel("tw1", "alice", "T"));
		rels.add(rel("fb1", "Bob", "F"));
		HistoryDBAdapter history = new HistoryDBAdapter(context).open();
		// One posting is linked to both accounts, so the relation table holds two rows until the
		// first sign-out.
		history.createHistory("p1", rels, false, false, "c", "u", "s", "20110101000000", "0", "0", "1.0");
		DraftDBAdapter drafts = new DraftDBAdapter(context).open();
		// The draft's audio path lies in the audio folder, and it names the file that the last
		// sign-out must delete.
		drafts.insertDraft("d", VBConst.AUDIO_FILE_DIR_PATH + "voice_1.wav", "1.0");
		File audio = new File(VBConst.AUDIO_FILE_DIR_PATH + "voice_1.wav");
		audio.getParentFile().mkdirs();
		// createNewFile returns false when the file already exists, so this also requires that no
		// earlier run left it behind.
		assertTrue(audio.createNewFile());

		// Another account remains: only this account's names go.
		assertTrue(accounts.accountLogout("tw1", "alice", "T"));
		// The two rows are the one posting plus the draft, which the history listing mixes in.
		assertEquals(2, history.fetchAllHistory().size());
		assertEquals(1, count("history_account_rel"));
		assertTrue(audio.exists());
		// A second sign-out of an account that is already gone returns false.
		assertFalse(accounts.accountLogout("tw1", "alice", "T"));

		// The last one: history, drafts and their audio go too; the settings rows stay.
		assertTrue(accounts.accountLogout("fb1", "Bob", "F"));
		// With the last account gone the listing is empty, and that includes the draft.
		assertTrue(history.fetchAllHistory().isEmpty());
		assertEquals(0, count("history_account_rel"));
		assertFalse(audio.exists());
		assertEquals(2, accounts.getAccountList().size());
		accounts.close();
		history.close();
		drafts.close();
	}

	private static HistoryAccountRel rel(String id, String name, String type) {
		HistoryAccountRel rel = new HistoryAccountRel();
		rel.setUserid(id);
		rel.setUsername(name);
		rel.setSnsType(type);
		return rel;
	}

	/**
	 * Counts a table's rows through a DatabaseHelper of its own, and closes both the cursor and
	 * the helper before returning.
	 */
	private int count(String table) {
		DatabaseHelper helper = new DatabaseHelper(context);
		Cursor c = helper.getReadableDatabase().rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		helper.close();
		return n;
	}
}
