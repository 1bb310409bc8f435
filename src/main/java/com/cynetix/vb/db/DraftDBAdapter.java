/*
 * Wraps the draft table. open builds a DatabaseHelper and keeps its writable database, which the
 * insert, update and delete methods use, so open must come before them and close ends the session.
 */
package com.cynetix.vb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cynetix.vb.util.Util;

public class DraftDBAdapter {
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;  
	
	public DraftDBAdapter(Context ctx) 
	{
		this.mCtx = ctx;
	}
	
	public DraftDBAdapter open() throws SQLException 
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
	 * draft에 임시저장
	 */
	public boolean insertDraft(String content, String stream_url, String pitch) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("content", content);
		initialValues.put("stream_url", stream_url);
		initialValues.put("pitch", pitch);
		initialValues.put("regdate", Util.getCurrentGMTyyyyMMddHHmmss());
		
		// insert returns the new row id, or -1 on failure, so a positive id means success; pid is
		// assigned by autoincrement.
		return mDb.insert("draft", null, initialValues) > 0;
	}
	
	/**
	 * draft에 삭제
	 */
	public boolean deleteDraftHistory(String pid) {
		String where = "pid" + "=?";
		
		return mDb.delete("draft", where, new String[] { pid }) > 0;
	}
	
	/**
	 * draft에 수정
	 */
	public boolean updateDraftHistory(String pid, String content, String pitch) {
		String where = "pid" + "=?";
		
		ContentValues updateValues = new ContentValues();
		updateValues.put("content", content);
		updateValues.put("pitch", pitch);
		String currentTime = Util.getCurrentGMTyyyyMMddHHmmss();
		// Refreshing regdate moves the edited draft up in the regdate-descending list that
		// HistoryDBAdapter.fetchAllHistory builds.
		updateValues.put("regdate", currentTime);
		
		return mDb.update("draft", updateValues, where, new String[] { pid }) > 0;
	}
	
	public void deleteAllDraftHistory() {
		// Dropping and recreating empties the table and also restarts the autoincrement pids,
		// since dropping a table removes its sequence entry.
		mDb.execSQL("DROP TABLE IF EXISTS draft");
		mDb.execSQL(DatabaseHelper.DATABASE_CREATE_DRAFT);
	}
}
