package com.cynetix.vb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.AccountInfo;

import java.io.File;
import java.util.ArrayList;

/***************************************************************************
 * Account Data 취급을 위한 Class
 * 
 ***************************************************************************/
public class AccountDBAdapter {
	/** Database Helper */
	private DatabaseHelper mDbHelper;
	/** Database Interface */
	private SQLiteDatabase mDb;
	/** Context */
	private final Context mCtx;
	
	/**
	 * Account 데이터 생성자
	 * @param ctx	인자값으로 입력받은 Context
	 */
    public AccountDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Account DB를 Open 한다.
     * @return		정상적으로 Open된 DB 인스턴스를 얻는다.
     * @throws SQLException	데이터베이스 Open 실패 시 예외
     */
    public AccountDBAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // May throw SQLiteException, a subclass of SQLException, when the file cannot be opened
        // for writing.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    
    /**
     * Database Helper를 닫는다.
     */
    public void close() {
    	mDbHelper.close();
    }
    
    /**
     * DB에 Account 데이터를 입력한다.
     * @param userId		사용자ID
     * @param userName		Display Name
     * @param snsType		SNS 유형
     * @param token			개별 토큰값
     * @param secret		Secret Key
     * @param sharing		공유여부
     * @return				DB 인서트 결과(삽입된 row ID, 실패 시 -1)
     */
    public long createAccount(String userId, String userName, String snsType, String token, String secret, String sharing) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(VBConst.KEY_ACCOUNT_UID, userId);
        initialValues.put(VBConst.KEY_ACCOUNT_USERNAME, userName);
        initialValues.put(VBConst.KEY_ACCOUNT_SNS_TYPE, snsType);
        initialValues.put(VBConst.KEY_ACCOUNT_TOKEN, token);
        initialValues.put(VBConst.KEY_ACCOUNT_SECRET, secret);
        initialValues.put(VBConst.KEY_ACCOUNT_SHARING, sharing);
        // insert reports failure as -1 rather than throwing. No check for an existing userid and
        // sns_type pair is made here.
        return mDb.insert(VBConst.DATABASE_ACCOUNT_TABLE, null, initialValues);
    }
    
    /**
     * 공유값 업데이트.
     * @param userId	사용자ID
     * @param snsType	계정구분값
     * @param sharing	공유값
     * @return			변경된 row 개수
     */
	public long updateAccount(String userId, String snsType, String sharing) {
        ContentValues args = new ContentValues();
        
        // Callers must pass a non-empty sharing. Otherwise args stays empty and
        // SQLiteDatabase.update throws IllegalArgumentException.
        if ((sharing != null) && (sharing.length() > 0)) {
        	args.put(VBConst.KEY_ACCOUNT_SHARING, sharing);
        }
        
        // A row is matched by userid together with sns_type, so the same userid under another SNS
        // is a separate row.
        String where = VBConst.KEY_ACCOUNT_UID + "=?" + " AND " + VBConst.KEY_ACCOUNT_SNS_TYPE + "=?";
        String[] whereArgs = {userId, snsType};
        
        return mDb.update(VBConst.DATABASE_ACCOUNT_TABLE, args, where, whereArgs);
    }    
    
    /**
     * Account 계정 정보들을 조회한다.
     * @return		조회된 Account 리스트 값(AccountInfo ArrayList)
     */
    // Voice Blog Account List
    public ArrayList<AccountInfo> getAccountList() {
    	ArrayList<AccountInfo> acList = new ArrayList<AccountInfo>();
    	AccountInfo ac = null;
		Cursor cursor = null;
		
		try {
			// The getString indexes 0 to 5 below follow this projection order; reorder both
			// together.
			cursor = mDb.query(VBConst.DATABASE_ACCOUNT_TABLE, 
						new String[] {
							VBConst.KEY_ACCOUNT_UID,
							VBConst.KEY_ACCOUNT_USERNAME,
							VBConst.KEY_ACCOUNT_SNS_TYPE,
							VBConst.KEY_ACCOUNT_TOKEN,
							VBConst.KEY_ACCOUNT_SECRET,
							VBConst.KEY_ACCOUNT_SHARING
						}, null, null, null, null, null);
			
			// An empty table gives an empty list, never null. An exception is swallowed, and rows
			// read before it are still returned.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int cursize = cursor.getCount();
				for (int i = 0; i < cursize; i++) {
					ac = new AccountInfo();
					ac.userid = cursor.getString(0);
					ac.username = cursor.getString(1);
					ac.sns_type = cursor.getString(2);
					ac.token = cursor.getString(3);
					ac.secret = cursor.getString(4);
					ac.sharing = cursor.getString(5);
						
					acList.add(ac);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) { 
				cursor.close(); 
				cursor = null;
			}
		}
		return acList;
    }
    
    /**
     * SNS 유형에 해당하는 Account 계정 정보들을 조회한다.
     * @param snsType	SNS 유형
     * @return		조회된 Account 리스트 값(AccountInfo ArrayList)
     */
    // Voice Blog Account List From SNS Type
    public ArrayList<AccountInfo> getAccountList(String snsType) {
    	ArrayList<AccountInfo> acList = new ArrayList<AccountInfo>();
    	AccountInfo ac = null;
		Cursor cursor = null;
		
		try {
			cursor = mDb.query(VBConst.DATABASE_ACCOUNT_TABLE, 
						new String[] {
							VBConst.KEY_ACCOUNT_UID,
							VBConst.KEY_ACCOUNT_USERNAME,
							VBConst.KEY_ACCOUNT_SNS_TYPE,
							VBConst.KEY_ACCOUNT_TOKEN,
							VBConst.KEY_ACCOUNT_SECRET,
							VBConst.KEY_ACCOUNT_SHARING
							}, 
						VBConst.KEY_ACCOUNT_SNS_TYPE+"=?",
						new String[]{snsType}, 
						null, null, null);
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int cursize = cursor.getCount();
				
				for (int i = 0; i < cursize; i++) {
					ac = new AccountInfo();
					ac.userid = cursor.getString(0);
					ac.username = cursor.getString(1);
					ac.sns_type = cursor.getString(2);
					ac.token = cursor.getString(3);
					ac.secret = cursor.getString(4);
					ac.sharing = cursor.getString(5);
					
					acList.add(ac);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return acList;
    }
    
    /**
     * GEO 유형의 사용자 정보가 존재하지 않는지 확인한다.
     * @return	존재하지 않으면 true 그렇지 않으면 false
     */
    public boolean isInitAccountStatus(){
    	int nResult = 0; // 사용자 정보 카운트 값
    	
    	Cursor cursor = null;
		try {
		    	StringBuffer query = new StringBuffer();
		    	Log.d("UNA", "isInitAccountStatus");
				query.append("SELECT COUNT("); 
				query.append(VBConst.KEY_ACCOUNT_SNS_TYPE);
				query.append(") FROM ");
				query.append(VBConst.DATABASE_ACCOUNT_TABLE);
				query.append(" WHERE ");
				query.append(VBConst.KEY_ACCOUNT_SNS_TYPE);
				query.append("=?");
				
				// COUNT returns exactly one row, holding the number of accounts whose sns_type is
				// GEO.
				cursor = mDb.rawQuery(query.toString(), new String[]{VBConst.GEO_TAG_TYPE_VALUE});
				if(cursor != null && cursor.getCount() > 0){
					cursor.moveToFirst();
					nResult = cursor.getInt(0);
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) { cursor.close(); cursor = null;}
		}
    	
		// True also when the query failed, since nResult then stays 0.
		if(nResult == 0) return true;
		else return false;
    }

    /**
     * 지정한 SNS 유형을 제외한 Account List를 조회한다.
     * @param exceptlist		제외할 SNS 유형값을 배열로 받는다.
     * @return		조회된 Account 리스트 값(AccountInfo ArrayList), 없으면 null
     */
    public ArrayList<AccountInfo> exceptAccountList(String[] exceptlist) {
    	// Unlike getAccountList, this returns null, never an empty list, both for null input and
    	// when no row matches.
    	if (exceptlist == null) return null;
    	
    	ArrayList<AccountInfo> acList = null;
    	AccountInfo ac = null;
		Cursor cursor = null;
		
		try {
			// One placeholder per excluded type; 3 types give "?, ?, ?", bound in array order.
			String whereValue = "?";
			
			if (exceptlist.length > 1) {
				for (int i = 1; i < exceptlist.length; i++) {
					whereValue += ", ?";
				}
			}
			
			cursor = mDb.query(VBConst.DATABASE_ACCOUNT_TABLE, new String[] {
					VBConst.KEY_ACCOUNT_UID,VBConst.KEY_ACCOUNT_USERNAME,VBConst.KEY_ACCOUNT_SNS_TYPE,
					VBConst.KEY_ACCOUNT_TOKEN,VBConst.KEY_ACCOUNT_SECRET,VBConst.KEY_ACCOUNT_SHARING
					}, VBConst.KEY_ACCOUNT_SNS_TYPE+" NOT IN ("+whereValue+")",
					exceptlist, null, null, null);
			
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					acList = new ArrayList<AccountInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						ac = new AccountInfo();
						ac.userid = cursor.getString(0);
						ac.username = cursor.getString(1);
						ac.sns_type = cursor.getString(2);
						ac.token = cursor.getString(3);
						ac.secret = cursor.getString(4);
						ac.sharing = cursor.getString(5);
						
						acList.add(ac);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) { cursor.close(); }
		}
		return acList;
    }
    
    /**
     * DB에서 Account 정보를 삭제한다.
     * @param userId	사용자 ID
     * @param userName	사용자명
     * @param snsType	SNS 유형
     * @return			삭제 결과(true 이면 성공한 경우이다)
     */
    public boolean accountLogout(String userId, String userName, String snsType) {
    	// history_account_rel uses the same "userid" and "sns_type" column text as account, so
    	// this one where clause also serves the rel-table delete below.
    	StringBuffer where = new StringBuffer();
    	where.append(VBConst.KEY_ACCOUNT_UID);
    	where.append("=? AND ");
    	where.append(VBConst.KEY_ACCOUNT_SNS_TYPE);
    	where.append("=?");
    	String[] selectionArgs = {userId, snsType};
    	
    	boolean result = false;
    	
    	// account 테이블의 계정 정보를 삭제함.
    	if (mDb.delete(VBConst.DATABASE_ACCOUNT_TABLE, where.toString(), selectionArgs) > 0) {
    		// GEO, 공개스트림 유형 외의 계정이 남아있지 않은 경우에만 History 정보를 삭제함.
    		ArrayList<AccountInfo> list = exceptAccountList(new String[] {
    								VBConst.GEO_TAG_TYPE_VALUE,
    								VBConst.OPEN_STREAM_TYPE_VALUE});
    		
    		if (list == null) {
    			// History 정보를 삭제함.
    			mDb.delete(VBConst.DATABASE_HISTORY_TABLE, null, null);
        		
        		// History - Account 연결정보를 삭제함.
        		mDb.delete(VBConst.DATABASE_HISTORY_ACCOUNT_REL_TABLE, null, null);
        		
        		// Draft 정보를 삭제함.
        		mDb.delete(VBConst.DATABASE_DRAFT_TABLE, null, null);
        		
        		// Draft Audio file 삭제함.
        		File sdcardDir = new File(VBConst.AUDIO_FILE_DIR_PATH);
        		
        		// list() gives null when the directory is missing, and then nothing is deleted.
        		// Every file in it goes, including voice.raw and voice.wav. Failed deletes are
        		// ignored.
        		String[] children = sdcardDir.list();
        		if (children != null) {
        			for (String childName : children) {
        				File audioFile = new File(VBConst.AUDIO_FILE_DIR_PATH + childName);
        				if (audioFile.exists()) {
        					audioFile.delete();
        				}
        			}
        		}
    		} else {
    			// History - Account 연결정보를 삭제함.
        		mDb.delete(VBConst.DATABASE_HISTORY_ACCOUNT_REL_TABLE, where.toString(), selectionArgs);
    		}
    		
    		// True once any account row was deleted, whatever the later cleanup did.
    		result = true;
    	}
    	
    	return result;
    }
}
