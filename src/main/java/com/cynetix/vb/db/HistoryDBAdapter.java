/*
 * Reads and writes sent postings in history and their per-account rows in history_account_rel, on
 * a writable database that open must set up first. createHistory writes one history row and then
 * inserts at least one account row for it. fetchAllHistory joins the two tables, folds each
 * posting's account rows into columns, merges in drafts from the draft table, and turns the result
 * into maps for a list. updateHistory reads a row through selectHistory and writes it back with
 * new recipient flags.
 */
package com.cynetix.vb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.Account;
import com.cynetix.vb.data.HistoryAccountRel;
import com.cynetix.vb.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryDBAdapter {
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;  
	
	public HistoryDBAdapter(Context ctx) 
	{
		this.mCtx = ctx;
	}
	
	public HistoryDBAdapter open() throws SQLException 
	{
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	} 

	public void close()
	{
		mDbHelper.close();
	}

	/**
	 * HISTORY 테이블에서 선택한 PID VALUES 들을 반환
	 */
	public Cursor selectHistory(String pid) throws SQLException {
		// Distinct query on pid, which is the history primary key, so at most one row comes back.
		Cursor mCursor =
			mDb.query(
				true, "history",
				new String[] {"recv_sms_list", "recv_email_list", "content",
					"short_url", "stream_url",
					"regdate", "loc_x", "loc_y", "pitch"},
				"pid" + "=?",
				new String[] { String.valueOf(pid) }, null, null, null, null
			);
		
		// The caller gets either null, for no row or a failed move, or an open cursor on the first
		// row that it must close.
		if (mCursor != null) {
			if (mCursor.getCount() == 0) {
				mCursor.close();
				mCursor = null;
			} else if (!mCursor.moveToFirst()) { 
				mCursor.close();
				mCursor = null;
			} 
		}
		return mCursor;
	}
	
	/**
	 * history 업데이트
	 */
	public boolean updateHistory(String pid, boolean bSendSMS, boolean bSendMail) {
		if (pid == null)
			return false;
		
		// An unknown pid returns false here, so the update never inserts.
		Cursor mCursor = selectHistory(pid);	// 선택한 HISTORY DATA
		
		if (mCursor == null)
			return false;
		
		String content = mCursor.getString(mCursor.getColumnIndex("content"));
		String shortUrl = mCursor.getString(mCursor.getColumnIndex("short_url"));
		String streamUrl = mCursor.getString(mCursor.getColumnIndex("stream_url"));
		String regdate = mCursor.getString(mCursor.getColumnIndex("regdate"));
		String loc_x = mCursor.getString(mCursor.getColumnIndex("loc_x"));
		String loc_y = mCursor.getString(mCursor.getColumnIndex("loc_y"));
		String pitch = mCursor.getString(mCursor.getColumnIndex("pitch"));
		mCursor.close();
		
		// Every column is written back with the value just read, so only the two recipient flags
		// change; for example, bSendSMS true and bSendMail false store 'T' and 'F'.
		ContentValues updateValues = new ContentValues();
		updateValues.put("pid", pid);
		updateValues.put("recv_sms_list", bSendSMS ? "T" : "F");
		updateValues.put("recv_email_list", bSendMail ? "T" : "F");
		updateValues.put("content", content);
		updateValues.put("short_url", shortUrl);
		updateValues.put("stream_url", streamUrl);
		updateValues.put("regdate", regdate);
		updateValues.put("loc_x", loc_x);
		updateValues.put("loc_y", loc_y);
		updateValues.put("pitch", pitch);
		
		String where = "pid" + "=?";
		
		// update returns the count of rows changed; pid is unique, so success means exactly 1.
		return mDb.update("history", updateValues, where, new String[] { pid }) > 0;
	}
	
	/**
	 * history 생성
	 * 
	 * @param accountList - sns userid, username, send - sns order
	 */
	public boolean createHistory(String pid, ArrayList<HistoryAccountRel> accountList, boolean bSendSMS, boolean bSendMail, String content, String shortUrl,
								 String streamUrl, String regdate, String loc_x, String loc_y, String pitch) {
		ContentValues historyValues = new ContentValues();
		historyValues.put("pid", pid);
		historyValues.put("recv_sms_list", bSendSMS ? "T" : "F");
		historyValues.put("recv_email_list", bSendMail ? "T" : "F");
		historyValues.put("content", content);
		historyValues.put("short_url", shortUrl);
		historyValues.put("stream_url", streamUrl);
		historyValues.put("regdate", regdate);
		historyValues.put("loc_x", loc_x);
		historyValues.put("loc_y", loc_y);
		historyValues.put("pitch", pitch);
		
		// Orders are counted per network: twitOrder for type 'T' and facebookOrder for every other
		// type.
		int twitOrder = 1;
		int facebookOrder = 1;
		
		// Account rows are written only when the history insert succeeded; a duplicate pid makes
		// insert return -1 and the method return false.
		boolean bInserted = mDb.insert("history", null, historyValues) > 0;
		if (bInserted) {
			// With no accounts an 'N' row with order -1 is still written, because fetchAllHistory
			// joins history to this table and would otherwise drop the posting.
			if (accountList == null || accountList.size() == 0) {
				ContentValues harValues = new ContentValues();
				harValues.put("pid", pid);
				harValues.put("userid", "");
				harValues.put("username", "");
				harValues.put("sns_type", "N");	// NONE
				harValues.put("sns_order", "-1");	// NONE
				harValues.put("post_type", "");
				harValues.put("recv_dm_list", "");
				mDb.insert("history_account_rel", null, harValues);
			} else {
				for (HistoryAccountRel accountItem : accountList) {
					ContentValues harValues = new ContentValues();
					harValues.put("pid", pid);
					harValues.put("userid", accountItem.getUserid());
					harValues.put("username", accountItem.getUsername());
					harValues.put("sns_type", accountItem.getSnsType());
					// Example: types T, F, T get orders 1, 1, 2; a third account of one type gets
					// order 3, which fetchAllHistory does not read. The int goes into a char(1)
					// column, whose text affinity stores 1 as '1' to match the query.
					int snsTypeOrder = 0;
					if ("T".equals(accountItem.getSnsType())) {
						snsTypeOrder = twitOrder++;
					} else {
						snsTypeOrder = facebookOrder++;
					}
					harValues.put("sns_order", snsTypeOrder);
					harValues.put("post_type", accountItem.getPostType());
					harValues.put("recv_dm_list", accountItem.getRecvDmList());
					mDb.insert("history_account_rel", null, harValues);
				}
			}
    		
			return true;
		}
		
		return false;
	}

	/**
	 * history 모든 리스트
	 */
	public ArrayList<HashMap<String, Object>> fetchAllHistory() {
		Cursor cursor = null;
		ArrayList<HashMap<String, Object>> rowItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item;
		
		try{
			// Rows start at offset 0 and count VBConst.HISTORY_LIST_LIMIT_COUNT, bound to the
			// LIMIT ?, ? placeholders.
			String startIdx = "0";
			StringBuffer query = new StringBuffer();
			// The first inner SELECT groups each posting's account rows by pid and uses MAX over
			// CASE to pick the name for T order 1, F order 1, T order 2 and F order 2, else '';
			// recv_dm_list concatenates the non-empty DM lists of those four in that order. Drafts
			// join through UNION ALL with blank fields and status 1, against 0 for sent postings,
			// and the whole set sorts by the regdate string, newest first.
			query.append("SELECT ").append("pid").append(", ")
				 .append("recv_sms_list").append(", ").append("recv_email_list").append(", ")
				 .append("recv_dm_list").append(", ").append("twit_username").append(", ")
				 .append("face_username").append(", ").append("twit2_username").append(", ")
				 .append("face2_username").append(", ").append("content").append(", ")
				 .append("short_url").append(", ").append("stream_url").append(", ")
				 .append("regdate").append(", ").append("loc_x").append(", ")
				 .append("loc_y").append(", ").append("status").append(", ")
				 .append("pitch").append(" ")	// HISTORY SELECT
				 .append("FROM (").append("SELECT h.").append("pid").append(", h.")
				 .append("recv_sms_list").append(", h.").append("recv_email_list")
				 .append(", ")
				 .append("MAX(CASE WHEN har.").append("recv_dm_list")
				 .append(" <> '' AND har.").append("sns_type").append("='").append("T")
				 .append("' AND har.").append("sns_order").append("='1' THEN har.")
				 .append("recv_dm_list").append(" ELSE '' END) || ")
				 .append("MAX(CASE WHEN har.").append("recv_dm_list")
				 .append(" <> '' AND har.").append("sns_type").append("='").append("T")
				 .append("' AND har.").append("sns_order").append("='2' THEN har.")
				 .append("recv_dm_list").append(" ELSE '' END) || ")
				 .append("MAX(CASE WHEN har.").append("recv_dm_list")
				 .append(" <> '' AND har.").append("sns_type").append("='").append("F")
				 .append("' AND har.").append("sns_order").append("='1' THEN har.")
				 .append("recv_dm_list").append(" ELSE '' END) || ")
				 .append("MAX(CASE WHEN har.").append("recv_dm_list")
				 .append(" <> '' AND har.").append("sns_type").append("='").append("F")
				 .append("' AND har.").append("sns_order").append("='2' THEN har.")
				 .append("recv_dm_list").append(" ELSE '' END) AS ").append("recv_dm_list")
				 .append(", ")
				 .append("MAX(CASE WHEN har.").append("sns_type")
				 .append("='").append("T").append("' AND har.").append("sns_order")
				 .append("='1' THEN har.").append("username").append(" ELSE '' END) AS ")
				 .append("twit_username").append(", ")
				 .append("MAX(CASE WHEN har.").append("sns_type")
				 .append("='").append("F").append("' AND har.").append("sns_order")
				 .append("='1' THEN har.").append("username").append(" ELSE '' END) AS ")
				 .append("face_username").append(", ")
				 .append("MAX(CASE WHEN har.").append("sns_type")
				 .append("='").append("T").append("' AND har.").append("sns_order")
				 .append("='2' THEN har.").append("username").append(" ELSE '' END) AS ")
				 .append("twit2_username").append(", ")
				 .append("MAX(CASE WHEN har.").append("sns_type")
				 .append("='").append("F").append("' AND har.").append("sns_order")
				 .append("='2' THEN har.").append("username").append(" ELSE '' END) AS ")
				 .append("face2_username").append(", h.")
				 .append("content").append(", h.").append("short_url").append(", h.")
				 .append("stream_url").append(", h.").append("regdate").append(", h.")
				 .append("loc_x").append(", h.").append("loc_y").append(", 0 AS ")
				 .append("status").append(", ").append("pitch").append(" ")
				 .append("FROM ").append("history").append(" h, ")
				 .append("history_account_rel").append(" har ")
				 .append("WHERE h.").append("pid").append(" = har.").append("pid").append(" ")
				 .append("GROUP BY h.").append("pid").append(" ")
				 .append("UNION ALL ")
				 .append("SELECT ").append("pid").append(", '' AS ").append("recv_sms_list")
				 .append(", '' AS ").append("recv_email_list").append(", ")
				 .append("'' AS ").append("recv_dm_list").append(", ")
				 .append("'' AS ").append("twit_username")
				 .append(", ").append("'' AS ").append("face_username")
				 .append(", ").append("'' AS ").append("twit2_username")
				 .append(", ").append("'' AS ").append("face2_username")
				 .append(", ").append("content")
				 .append(", '' AS ").append("short_url")
				 .append(", ").append("stream_url")
				 .append(", ").append("regdate")
				 .append(", '' AS ").append("loc_x")
				 .append(", '' AS ").append("loc_y")
				 .append(", 1 AS ").append("status")
				 .append(", ").append("pitch").append(" ")
				 .append("FROM ").append("draft")
				 .append(") ")
				 .append("ORDER BY ").append("regdate").append(" DESC ")
				 .append("LIMIT ?, ?");
			// Columns are read by position below, so they depend on this select order: 0 pid, 1 to
			// 3 the three recipient lists, 4 to 7 the four user names, 8 content, 9 short_url, 10
			// stream_url, 11 regdate, 14 status, 15 pitch.
			cursor = mDb.rawQuery(query.toString(), new String[] { startIdx, VBConst.HISTORY_LIST_LIMIT_COUNT });
	
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
	
				Account account;
				for (int i=0; i<cursor.getCount(); i++) {
					// The account list is built in the order T1, F1, T2, F2 from columns 4, 5, 6
					// and 7; empty names still make entries.
					ArrayList<Account> snsNameList = new ArrayList<Account>();
					item = new HashMap<String, Object>();
					item.put("pid", cursor.getString(0));
	
					account = new Account(cursor.getString(4), "T");
					snsNameList.add(account);
					account = new Account(cursor.getString(5), "F");
					snsNameList.add(account);
	
					item.put("content", cursor.getString(8));
					item.put("short_url", cursor.getString(9));
					item.put("stream_url", cursor.getString(10));
					// The map holds Util.GetDifferenceOfDate's result for regdate, not the stored
					// string.
					item.put("regdate", Util.GetDifferenceOfDate(cursor.getString(11)));
					item.put("recv_sms_list", cursor.getString(1));
					item.put("recv_email_list", cursor.getString(2));
					item.put("recv_dm_list", cursor.getString(3));
	
					account = new Account(cursor.getString(6), "T");
					snsNameList.add(account);
					account = new Account(cursor.getString(7), "F");
					snsNameList.add(account);
	
					// status is 0 for a sent posting and 1 for a draft; readers must use the list
					// key exactly as spelled here.
					item.put("status", cursor.getInt(14));
					item.put("sns_accont_list", snsNameList);
					// pitch is stored as text such as '1' and read back as a float.
					item.put("pitch", cursor.getFloat(15));
					rowItems.add(item);
					cursor.moveToNext();
				}
				return rowItems;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return rowItems;
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
				cursor = null;
			}
		}
		return rowItems;
	}

	/**
	 * history 삭제
	 */
	public boolean deleteHistory(String pid) {
		String where = "pid" + "=?";
		
		return mDb.delete("history", where, new String[] { pid }) > 0;
	}
	
	/**
	 * history 모두 삭제
	 */
	public void deleteAllHistory() {
		// Both tables are emptied together by drop and recreate, using the helper's public create
		// statements.
		mDb.execSQL("DROP TABLE IF EXISTS history_account_rel");
		mDb.execSQL("DROP TABLE IF EXISTS history");
		mDb.execSQL(DatabaseHelper.DATABASE_CREATE_HISTORY_ACCOUNT_REL);
		mDb.execSQL(DatabaseHelper.DATABASE_CREATE_HISTORY);
	}
}
