/*
 * Defines the SQLite schema for accounts, sent postings, the accounts each posting went to, and
 * drafts, and opens it under the name and version in VBConst. On a fresh database onCreate builds
 * the four tables and their indexes. On a version change onUpgrade rebuilds tables in place, and
 * it acts only when the new version is 2. The temp_ tables exist only during that rebuild.
 */
package com.cynetix.vb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cynetix.vb.common.VBConst;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	/**
	 * Same columns as account but without the primary key, so it can hold the old rows during the
	 * account rebuild whatever their key values.
	 */
	private final String DATABASE_CREATE_TEMP_ACCOUNT = "create table temp_account (userid text, username text, "
		+ "sns_type char(1), token text, secret text, sharing char(1) );";
	/**
	 * The composite key allows one row per user id per network type.
	 */
	private final String DATABASE_CREATE_ACCOUNT = "create table account (userid text, username text, sns_type char(1), token text, "
		+ "secret text, sharing char(1), Primary key (userid, sns_type) );";
	
	/**
	 * Public so HistoryDBAdapter can recreate the table after dropping it; it keeps no per-network
	 * user names, which live in history_account_rel.
	 */
	public static final String DATABASE_CREATE_HISTORY = "create table history (pid text primary key, pitch text, recv_sms_list text, "
		+ "recv_email_list text, content text, short_url text, stream_url text, regdate text, loc_x text, loc_y text);";
	/**
	 * Column order must match the history table being upgraded, because the backup copies it with
	 * SELECT *, which inserts by position.
	 */
	private final String DATABASE_CREATE_TEMP_HISTORY = "create table temp_history (pid varchar(20) primary key, twit_username varchar(50), "
		+ "face_username varchar(50), content varchar(120), short_url varchar(30), stream_url varchar(150), regdate text, loc_x varchar(20), "
		+ "loc_y varchar(20));";
	
	/**
	 * One row per account a posting went to; sns_order numbers accounts of the same type from 1,
	 * and HistoryDBAdapter reads only orders 1 and 2.
	 */
	public static final String DATABASE_CREATE_HISTORY_ACCOUNT_REL = "create table history_account_rel (idx integer primary key autoincrement, "
		+ "pid text, userid text, username text, sns_type char(1), " +
		"sns_order char(1), post_type char(1), recv_dm_list text );";
	
	public static final String DATABASE_CREATE_DRAFT = "create table draft (pid integer primary key autoincrement, "
		+ "pitch text, content text, stream_url text, regdate text );";
	/**
	 * Holds the four columns of the draft table without pitch, so the backup's SELECT * needs the
	 * old draft to have exactly these columns in this order.
	 */
	private static final String DATABASE_CREATE_TEMP_DRAFT = "create table temp_draft (pid integer primary key autoincrement, "
		+ "content varchar(120), stream_url varchar(150), regdate text );";
	
	/**
	 * Package-private, so only classes in this package construct it.
	 */
	DatabaseHelper(Context context) {
		super(context, VBConst.DATABASE_NAME, null, VBConst.DATABASE_VERSION);
	}
		
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_ACCOUNT);
		db.execSQL(DATABASE_CREATE_HISTORY);
		db.execSQL(DATABASE_CREATE_HISTORY_ACCOUNT_REL);
		db.execSQL(DATABASE_CREATE_DRAFT);
		// The regdate indexes serve the regdate DESC sort in HistoryDBAdapter.fetchAllHistory, and
		// har_pid_index serves its join on pid.
		db.execSQL("CREATE INDEX IF NOT EXISTS history_regdate_index ON history(regdate);");
		db.execSQL("CREATE INDEX IF NOT EXISTS har_pid_index ON history_account_rel(pid);");
		db.execSQL("CREATE INDEX IF NOT EXISTS draft_regdate_index ON draft(regdate);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		
		// Every other target version leaves the schema as it is. Each table is rebuilt the same
		// way: copy to a temp table, drop, recreate, copy back, drop the temp.
		if (newVersion == 2) {
			// temp_account를 백업하고, account 는 DROP 한다.
			db.execSQL(DATABASE_CREATE_TEMP_ACCOUNT);
			// If old account rows repeat a userid and sns_type pair, copying them back into the
			// keyed account table violates the primary key and execSQL throws.
			db.execSQL("INSERT INTO temp_account SELECT * FROM account;");
			Log.d(TAG, "temp_account backup success");
			db.execSQL("DROP TABLE IF EXISTS account");
			db.execSQL(DATABASE_CREATE_ACCOUNT);
			Log.d(TAG, "account recreate success");
			db.execSQL("INSERT INTO account SELECT * FROM temp_account;");
			db.execSQL("DROP TABLE IF EXISTS temp_account");
			Log.d(TAG, "account migration success");
			
			// history_account_rel을 recreate 한다.
			db.execSQL("DROP TABLE IF EXISTS history_account_rel");
			// The index is recreated here because dropping the table dropped it.
			db.execSQL(DATABASE_CREATE_HISTORY_ACCOUNT_REL);
			db.execSQL("CREATE INDEX IF NOT EXISTS har_pid_index ON history_account_rel(pid);");
			Log.d(TAG, "history_account_rel create success");
			
			// old history 의 사용자명 DATA를 history_account_rel 로 migration 한다.
			db.execSQL("INSERT INTO history_account_rel " + "(pid, userid, username, sns_type, sns_order, post_type, recv_dm_list) "
				+ "SELECT h.pid AS pid, ' ' AS userid, h.twit_username AS username, 'T' AS sns_type, '1' AS sns_order, "
				+ "'1' AS post_type, '' AS recv_dm_list FROM history h "
				+ "WHERE (h.twit_username IS NOT NULL AND h.twit_username <> '');");
			// Each non-empty twit_username and face_username from the old history becomes its own
			// rel row with order 1 and a single-space userid; a posting that had both names gets
			// two rows.
			db.execSQL("INSERT INTO history_account_rel " + "(pid, userid, username, sns_type, sns_order, post_type, recv_dm_list) "
				+ "SELECT h.pid AS pid, ' ' AS userid, h.face_username AS username, 'F' AS sns_type, '1' AS sns_order, "
				+ "'1' AS post_type, '' AS recv_dm_list FROM history h "
				+ "WHERE (h.face_username IS NOT NULL AND h.face_username <> '');");
			// A row with neither name gets the 'N' row that createHistory gives a posting with no
			// account, so fetchAllHistory's inner join still lists it.
			db.execSQL("INSERT INTO history_account_rel " + "(pid, userid, username, sns_type, sns_order, post_type, recv_dm_list) "
				+ "SELECT h.pid AS pid, '' AS userid, '' AS username, 'N' AS sns_type, '-1' AS sns_order, "
				+ "'' AS post_type, '' AS recv_dm_list FROM history h "
				+ "WHERE (h.twit_username IS NULL OR h.twit_username = '') AND (h.face_username IS NULL OR h.face_username = '');");
			// The names now live in history_account_rel, so they are blanked before history is
			// copied to temp_history.
			db.execSQL("UPDATE history " + "SET twit_username='', face_username='';");
			Log.d(TAG, "history_account_rel migration success");
			
			// temp_table에 history_table DATA를 백업한다.
			db.execSQL(DATABASE_CREATE_TEMP_HISTORY);
			// The rel rows above read the old history, so they must be built before this backup
			// and the drop that follows.
			db.execSQL("INSERT INTO temp_history SELECT * FROM history;");
			Log.d(TAG, "temp_history backup success");
			db.execSQL("DROP TABLE IF EXISTS history");
			db.execSQL(DATABASE_CREATE_HISTORY);
			db.execSQL("CREATE INDEX IF NOT EXISTS history_regdate_index ON history(regdate);");
			Log.d(TAG, "history recreate success");
			// Copies only the columns both layouts share; the user name columns are left behind in
			// temp_history and dropped with it.
			db.execSQL("INSERT INTO history "
				+ "(pid, content, short_url, stream_url, regdate, loc_x, loc_y) "
				+ " SELECT h.pid AS pid, h.content AS content, h.short_url AS short_url, h.stream_url AS stream_url, h.regdate AS regdate, "
				+ "h.loc_x AS loc_x, h.loc_y AS loc_y FROM temp_history h;");
			// Every migrated posting gets pitch '1' and both recipient flags 'F', since the old
			// table held none of these.
			db.execSQL("UPDATE history SET pitch='1', recv_sms_list='F', recv_email_list='F';");
			db.execSQL("DROP TABLE IF EXISTS temp_history");
			Log.d(TAG, "history migration success");
			
			// draft 백업 복구
			db.execSQL(DATABASE_CREATE_TEMP_DRAFT);
			db.execSQL("INSERT INTO temp_draft SELECT * FROM draft;");
			Log.d(TAG, "temp_draft backup success");
			db.execSQL("DROP TABLE IF EXISTS draft");
			db.execSQL(DATABASE_CREATE_DRAFT);
			db.execSQL("CREATE INDEX IF NOT EXISTS draft_regdate_index ON draft(regdate);");
			Log.d(TAG, "draft create index success");
			// pid is copied explicitly so each draft keeps its id after the rebuild.
			db.execSQL("INSERT INTO draft "
				+ "(pid, content, stream_url, regdate) "
				+ " SELECT h.pid AS pid, h.content AS content, h.stream_url AS stream_url, h.regdate AS regdate FROM temp_draft h;");
			// The old drafts had no pitch, so each gets '1'.
			db.execSQL("UPDATE draft SET pitch='1';");
			db.execSQL("DROP TABLE IF EXISTS temp_draft");
			Log.d(TAG, "draft migration success");
		}
	}
}
