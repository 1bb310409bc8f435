/*
 * Checks how the history adapter builds its listing. The names of a posting's accounts are paired
 * by SNS type and order. A posting to no account still appears. Drafts are merged in by date,
 * newest first, and the listing is capped at one hundred rows.
 */
package com.cynetix.vb.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.data.Account;
import com.cynetix.vb.data.HistoryAccountRel;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HistoryDBAdapterTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	@SuppressWarnings("unchecked")
	public void namesGoBySnsTypeAndOrder() {
		ArrayList<HistoryAccountRel> rels = new ArrayList<HistoryAccountRel>();
		rels.add(rel("F", "f1", ""));
		rels.add(rel("T", "t1", ""));
		rels.add(rel("F", "f2", "x,"));
		rels.add(rel("T", "t2", "y,"));
		HistoryDBAdapter history = new HistoryDBAdapter(context).open();
		history.createHistory("p1", rels, false, false, "c", "u", "s", "20110101000000", "0", "0", "1.0");
		history.createHistory("p2", new ArrayList<HistoryAccountRel>(), false, false, "c", "u", "s", "20110101000001", "0", "0", "1.0");
		ArrayList<HashMap<String, Object>> rows = history.fetchAllHistory();
		history.close();

		// p1 is the second row because p2's date is one second later. The relations were given as
		// F, T, F, T, and the listing returns them as the first Twitter name, the first Facebook
		// name, then the second of each: t1, f1, t2, f2.
		ArrayList<Account> names = (ArrayList<Account>) rows.get(1).get("sns_accont_list");
		String[] expected = { "t1", "f1", "t2", "f2" };
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i], names.get(i).getUserName());
			assertEquals(i % 2 == 0 ? "T" : "F", names.get(i).getSnsType());
		}
		// DM lists follow the same order: t2's "y," and then f2's "x,". The empty lists of t1 and
		// f1 add nothing.
		assertEquals("y,x,", rows.get(1).get("recv_dm_list"));
		// A posting to no account is listed, with no names.
		assertEquals("p2", rows.get(0).get("pid"));
		// The posting's list still holds one Account, and that Account's name is empty.
		assertEquals("", ((ArrayList<Account>) rows.get(0).get("sns_accont_list")).get(0).getUserName());
	}

	@Test
	public void draftsMixInByDateNewestFirstAtMostAHundred() {
		HistoryDBAdapter history = new HistoryDBAdapter(context).open();
		// Dates run from 20110101000000 for i = 0 to 20110101013900 for i = 99, so a higher i is
		// newer.
		for (int i = 0; i < 100; i++)
			history.createHistory("p" + i, null, false, false, "c" + i, "u", "s", String.format("20110101%02d%02d00", i / 60, i % 60), "0", "0", "1.0");
		history.createHistory("old", null, false, false, "old", "u", "s", "20100101000000", "0", "0", "1.0");
		history.createHistory("new", null, false, false, "new", "u", "s", "29990101000000", "0", "0", "1.0");
		DraftDBAdapter drafts = new DraftDBAdapter(context).open();
		// insertDraft takes no date, so the adapter supplies one. The asserts need that date to
		// fall after 2011 and before 2999.
		drafts.insertDraft("draft", "/x/voice_1.wav", "0.75");
		drafts.close();
		ArrayList<HashMap<String, Object>> rows = history.fetchAllHistory();
		history.close();

		// 103 entries compete: 102 postings and the draft. Newest first they run new, the draft,
		// c99 down to c0, then old. The cap of 100 keeps new, the draft and c99 to c2, and drops
		// c1, c0 and old.
		assertEquals(100, rows.size());
		assertEquals("new", rows.get(0).get("content"));
		assertEquals("draft", rows.get(1).get("content"));
		assertEquals(1, rows.get(1).get("status"));
		assertEquals(0.75f, rows.get(1).get("pitch"));
		assertEquals("c99", rows.get(2).get("content"));
		assertEquals("c2", rows.get(99).get("content"));
	}

	/**
	 * Uses the name as the user id too, with post type "1".
	 */
	private static HistoryAccountRel rel(String type, String name, String dm) {
		HistoryAccountRel rel = new HistoryAccountRel();
		rel.setUserid(name);
		rel.setUsername(name);
		rel.setSnsType(type);
		rel.setPostType("1");
		rel.setRecvDmList(dm);
		return rel;
	}
}
