/*
 * Checks the database upgrade from schema version 1. It writes a version-1 file by hand, with the
 * Twitter and Facebook names held as columns of history. It then opens the adapters, which must
 * carry the accounts, history and drafts into the current schema. The assertions pin the merged
 * history order, newest first, and the defaults given to fields that version 1 lacked.
 */
package com.cynetix.vb.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.data.Account;
import com.cynetix.vb.data.AccountInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatabaseUpgradeTest extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void versionOneAccountsHistoryAndDraftsCarryOver() {
		Context context = RuntimeEnvironment.getApplication();
		// SQLite does not create missing directories, so the database folder is made before the
		// file is opened.
		context.getDatabasePath("vb_data.db").getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("vb_data.db"), null);
		// Version 1 keeps one Twitter name and one Facebook name as columns of history, and this
		// file has no relation table and no pitch or status column.
		v1.execSQL("create table account (userid text, username text, sns_type char(1), token text, secret text, sharing char(1))");
		v1.execSQL("create table history (pid varchar(20) primary key, twit_username varchar(50), face_username varchar(50), "
				+ "content varchar(120), short_url varchar(30), stream_url varchar(150), regdate text, loc_x varchar(20), loc_y varchar(20))");
		v1.execSQL("create table draft (pid integer primary key autoincrement, content varchar(120), stream_url varchar(150), regdate text)");
		v1.execSQL("insert into account values (?, ?, ?, ?, ?, ?)", new Object[] { "alice", "alice", "T", "tok", "sec", "1" });
		v1.execSQL("insert into account values (?, ?, ?, ?, ?, ?)", new Object[] { "", "", "G", "", "", "0" });
		v1.execSQL("insert into history values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "p1", "alice", "Bob Lee", "posted", "http://s.example/1", "http://s.example/1.wav", "20110101000000", "1.5", "2.5" });
		v1.execSQL("insert into history values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "p0", "", null, "no names", "http://s.example/0", "http://s.example/0.wav", "20101231000000", "0", "0" });
		v1.execSQL("insert into draft (content, stream_url, regdate) values (?, ?, ?)", new Object[] { "saved", "/x/voice_1.wav", "20110102000000" });
		// The stored version of 1 is what marks this file as the old schema when the adapters open
		// it.
		v1.setVersion(1);
		v1.close();

		AccountDBAdapter accounts = new AccountDBAdapter(context).open();
		// The list is read while the adapter is open, and its secret is checked after close.
		ArrayList<AccountInfo> twitter = accounts.getAccountList("T");
		assertEquals(2, accounts.getAccountList().size());
		accounts.close();
		assertEquals("sec", twitter.get(0).secret);

		HistoryDBAdapter history = new HistoryDBAdapter(context).open();
		ArrayList<HashMap<String, Object>> rows = history.fetchAllHistory();
		history.close();
		// There are three rows, ordered by regdate, newest first: the draft (20110102000000), then
		// p1 (20110101000000), then p0 (20101231000000).
		assertEquals(3, rows.size());
		// p0 has an empty Twitter name and a null Facebook name, and it still survives the
		// upgrade.
		assertEquals("no names", rows.get(2).get("content"));
		assertEquals("saved", rows.get(0).get("content"));
		// The draft comes back with status 1. Version 1 had no pitch column, so it gets a pitch of
		// 1.0.
		assertEquals(1, rows.get(0).get("status"));
		assertEquals(1.0f, rows.get(0).get("pitch"));
		HashMap<String, Object> posted = rows.get(1);
		assertEquals("posted", posted.get("content"));
		// Old postings had no SMS list, and the upgraded row is expected to hold "F".
		assertEquals("F", posted.get("recv_sms_list"));
		ArrayList<Account> names = (ArrayList<Account>) posted.get("sns_accont_list");
		// The Twitter name comes first and the Facebook name second, each taken from its old
		// column.
		assertEquals("alice", names.get(0).getUserName());
		assertEquals("Bob Lee", names.get(1).getUserName());
	}
}
