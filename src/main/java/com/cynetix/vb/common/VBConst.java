package com.cynetix.vb.common;

import android.os.Environment;

/**
 * Voice Blog Common Constant 값
 * 
 */
public class VBConst {
	/**
	 * Compile-time constant; code guarded by it is dropped entirely while it is false.
	 */
	public static final boolean DEBUG_LOG_CHECK = false;				//디버그 로그 기록 여부 값
	public static final String VERSION = "2.1";							//Voice Blog Version
	public static final String OS = "A";								//OS
	
	public static final String VOICE_BLOG_SERVER_DOMAIN = "server.voiceblog.example";					//Voice Blog 서버 도메인
	public static final int    VOICE_BLOG_SERVER_PORT = 80;												//Voice Blog 서버 포트
	/**
	 * Each path starts with "/" and is joined after the domain and port.
	 */
	public static final String VOICE_BLOG_PUBLIC_LIST_URI = "/vpv2/PublicList";							//Voice Blog 공개 리스트 조회 URL
	public static final String VOICE_BLOG_SHORT_URL_URI = "/vpv2/ShortURL";								//ShortURL 요청을 위한 Voice Blog URL
	public static final String VOICE_BLOG_POSTING_URI = "/vpv2/Posting";								//Voice Blog Upload URL
	
	/**
	 * Result codes are text; compare them with equals, never ==, and never as numbers ("00000" and
	 * "0" differ).
	 */
	public static final String RESULT_SUCCESS = "00000";				//성공 값(String)
	public static final String RESULT_FAIL = "-1000";					//실패 값(String)
	public static final String RESULT_COMFAIL = "-1";					//SRS의 실패 값(String)
	
	public static final String HTTP_CONNECTION_ERROR_CODE = "9001";		//서버와의 연결 에러(String), Internet Connection Error
	public static final String HTTP_PROTOCOL_ERROR_CODE = "9002";			//서버 프로토콜 에러(String)
	
	/**
	 * 30 * 1000 = 30000, which is 30 seconds when read as milliseconds.
	 */
	public static final int HTTP_TIMEOUT = 30*1000;										//Http 연결 시도 시의 Timeout
	/**
	 * With a minimum distance of 0, updates are not held back by how far the device moved. Only
	 * the time limit throttles them.
	 */
	public static final long LOCATION_MIN_TIME = 10;									//Location Manager 최소 Update Time(10milliseconds)
	public static final float LOCATION_MIN_DISTANCE = 0;								//Location Manager 최소 Update Distance(0meter)
	public static final int MEDIA_PROGRESS_CORRECTION_ADD_VALUE = 30;					//Media SeekBar의 Progress 값을 더해줄 값
	public static final int DRAFT_MEDIA_PROGRESS_CORRECTION_ADD_VALUE = -550;			//임시저장 Media SeekBar의 Progress 값을 더해줄 값
	public static final double MEDIA_PROGRESS_CORRECTION_CURR_VALUE = 1.0;				//MediaPlayer seekTo(Current)의 값을 correction하기 위한 상수 값
	public static final double MEDIA_PROGRESS_CORRECTION_TOTAL_VALUE = 1.0;				//MediaPlayer seekTo(Total)의 값을 correction하기 위한 상수 값
	public static final int PUBLIC_LIST_COUNT = 20;										//공개목록 리스트의 개수
	/**
	 * Kept as a String, not an int, so it can be passed where SQL text is expected. It must stay a
	 * plain decimal number.
	 */
	public static final String HISTORY_LIST_LIMIT_COUNT = "100";						//History Table의 출력제한 개수

	public static final String SETTING_TYPE_VALUE_DEFAULT = "setting";		//설정화면 적용 타입값(setting)
	public static final String SETTING_TYPE_VALUE_INTRO = "intro";			//설정화면 적용 타입값(intro)
	public static final String SETTING_TYPE = "settingType";				//설정화면 적용 타입
	public static final String SETTING_DEPTH = "settingDepth";				//설정화면 적용(연결된) 단계
	/**
	 * Lists stored with this separator must not hold the separator inside an item, or splitting
	 * yields extra items.
	 */
	public static final String RECV_LIST_VALUE_SEPARATOR = ",";				//수신 리스트 단위 분리기호
	/**
	 * Post types are compared as text. POST_ALL_VALUE "3" equals public-only "1" plus DM-only "2";
	 * keep the four values distinct.
	 */
	public static final String POST_NOT_ALL_VALUE = "0";					//수신자 미설정
	public static final String POST_PUBLIC_ONLY_VALUE = "1";				//수신자 목록 중 공개 수신자 설정
	public static final String POST_DM_ONLY_VALUE = "2";					//수신자 목록 중 DM 수신자 설정
	public static final String POST_ALL_VALUE = "3";						//수신자 전체 설정
	/**
	 * These single letters are stored in the sns_type column of account and history_account_rel.
	 * Changing one orphans existing rows. GEO_TAG_TYPE_VALUE and OPEN_STREAM_TYPE_VALUE are also
	 * fixed filters in AccountDBAdapter.
	 */
	public static final String TWITTER_TYPE_VALUE = "T";					//수신자 중 Twitter 계정 설정 값
	public static final String FACEBOOK_TYPE_VALUE = "F";					//수신자 중 Facebook 계정 설정 값
	public static final String GEO_TAG_TYPE_VALUE = "G";					//수신자 중 GEO 계정 설정 값
	public static final String OPEN_STREAM_TYPE_VALUE = "P";				//수신자 중 공개스트림 SNS 계정 설정 값
	
	/**
	 * Stored as text in account.sharing, so comparisons must use these strings, not booleans.
	 */
	public static final String SHARING_ON_VALUE = "1"; 	//공유 값 ON 일때 값
	public static final String SHARING_OFF_VALUE = "0"; //공유 값 OFF 일때 값

	
	public static final String PACKAGE_NAME = "com.cynetix.vb";									//Voice Blog Package Name
	public static final String RAW_FILE_PATH = "/vocalpost/voice.raw";								//녹음 raw 파일 Address 값(파일명 포함)
	public static final String WAV_FILE_PATH = "/vocalpost/voice.wav";								//녹음 wav 파일 Address 값(파일명 포함)
	/**
	 * Resolved once, when this class is first loaded, so a later change of the storage root is not
	 * seen. The prefix from RAW_FILE_PATH and WAV_FILE_PATH supplies the separator. For example, a
	 * root of /sdcard gives /sdcard/vocalpost/voice.wav.
	 */
	public static final String WAV_FILE_FULL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + WAV_FILE_PATH;		//녹음 wav 파일의 전체 Address(파일명 포함)
	public static final String RAW_FILE_FULL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + RAW_FILE_PATH;		//녹음 raw 파일의 전체 Address(파일명 포함)
	/**
	 * The trailing "/" lets callers append a bare file name, as AccountDBAdapter does when it
	 * clears drafts. The raw and wav recording files sit in this same directory, so that cleanup
	 * removes them too.
	 */
	public static final String AUDIO_FILE_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vocalpost/";		//임시저장 녹음파일 디렉토리 전체주소
	
	/**
	 * Boxed Double: unboxing these is fine since they are never null, but compare values, not
	 * references.
	 */
	public static final Double PITCH_NOMAL = 1.0;																	//음성변조 기본값
	public static final Double PITCH_FAST = 1.35;																	//음성변조 고음값
	public static final Double PITCH_SLOW = 0.75;																	//음성변조 저음값
	
	//#############################################################################################################################
	//SQLite DB 부분(DB name: vb_data, version 2)
	//#############################################################################################################################
	public static final String DATABASE_NAME = "vb_data.db";			//Database 명
	/**
	 * Column and table names below must match the schema already on installed devices. Any schema
	 * change needs this number raised so existing databases are upgraded rather than reused.
	 */
	public static final int DATABASE_VERSION = 2;						//Database Version
	//#############################################################################################################################
	//Account 데이터 Table 정보(userid, username, sns_type, token, secret, sharing)
	//#############################################################################################################################
	public static final String DATABASE_ACCOUNT_TABLE = "account";		//Account Table 이름
	
	public static final String KEY_ACCOUNT_UID = "userid";				//Account Table Column(userid)
	public static final String KEY_ACCOUNT_USERNAME = "username";		//Account Table Column(username)
	public static final String KEY_ACCOUNT_SNS_TYPE = "sns_type";		//Account Table Column(sns_type)
	public static final String KEY_ACCOUNT_TOKEN = "token";				//Account Table Column(token)
	public static final String KEY_ACCOUNT_SECRET = "secret";			//Account Table Column(secret)
	public static final String KEY_ACCOUNT_SHARING = "sharing";			//Account Table Column(sharing)
	//#############################################################################################################################
	
	//#############################################################################################################################
	//History 데이터 Table 정보(pid, regdate, pitch, content, stream_url, short_url, face_username,
	//							face2_username, twit_username, twit2_username, status,
	//							recv_email_list, recv_sms_list, sns_accont_list, loc_x, loc_y)
	//#############################################################################################################################
	public static final String DATABASE_HISTORY_TABLE = "history";				//History Table 이름
	
	public static final String KEY_HISTORY_PID = "pid";							//History Table Column(PID)
	public static final String KEY_HISTORY_REGDATE = "regdate";					//History Table Column(regdate)
	public static final String KEY_HISTORY_PITCH = "pitch";						//History Table Column(pitch)
	public static final String KEY_HISTORY_CONTENT = "content";					//History Table Column(content)
	public static final String KEY_HISTORY_STREAM_URL = "stream_url";			//History Table Column(stream_url)
	public static final String KEY_HISTORY_SHORT_URL = "short_url";				//History Table Column(short_url)
	public static final String KEY_HISTORY_FACEBOOK_USERNAME = "face_username";	//History Table Column(facebook_username)
	public static final String KEY_HISTORY_FACEBOOK2_USERNAME = "face2_username";	//History Table Column(facebook 2 nd account_username)
	public static final String KEY_HISTORY_TWITTER_USERNAME = "twit_username";	//History Table Column(twitter_username)
	public static final String KEY_HISTORY_TWITTER2_USERNAME = "twit2_username";	//History Table Column(twitter 2 nd account_username)
	public static final String KEY_HISTORY_DRAFT_STATUS = "status";				//History Table Column(status)
	public static final String KEY_HISTORY_RECV_EMAIL_LIST = "recv_email_list";	//History Table Column(recv_email_list)
	public static final String KEY_HISTORY_RECV_SMS_LIST = "recv_sms_list";		//History Table Column(recv_sms_list)
	/**
	 * The stored column text is "sns_accont_list", not the constant's name. Always go through this
	 * constant so queries match the table on the device.
	 */
	public static final String KEY_HISTORY_SNS_ACCOUNT_LIST = "sns_accont_list";	//History Table Column(sns_account_list)
	public static final String KEY_HISTORY_LOC_X = "loc_x";						//History Table Column(loc_x)
	public static final String KEY_HISTORY_LOC_Y = "loc_y";						//History Table Column(loc_y)
	//#############################################################################################################################
	
	//#############################################################################################################################
	//History_Account_Rel 데이터 Table 정보(pid, userid, username, sns_type, post_type, recv_dm_list, sns_order, idx)
	//#############################################################################################################################
	public static final String DATABASE_HISTORY_ACCOUNT_REL_TABLE = "history_account_rel";	//History_Account_Rel Table 이름
	
	/**
	 * pid also appears in history and draft under the same text, so joins on pid need table
	 * qualifiers.
	 */
	public static final String KEY_HAR_PID = "pid";											//History_Account_Rel Table Column(pid)
	public static final String KEY_HAR_UID = "userid";										//History_Account_Rel Table Column(userid)
	public static final String KEY_HAR_USERNAME = "username";								//History_Account_Rel Table Column(username)
	public static final String KEY_HAR_SNS_TYPE = "sns_type";								//History_Account_Rel Table Column(sns_type)
	public static final String KEY_HAR_POST_TYPE = "post_type";								//History_Account_Rel Table Column(post_type)
	public static final String KEY_HAR_RECV_DM_LIST = "recv_dm_list";						//History_Account_Rel Table Column(recv_dm_list)
	public static final String KEY_HAR_SNS_ORDER = "sns_order";								//History_Account_Rel Table Column(sns_order)
	public static final String KEY_HAR_IDX = "idx";											//History_Account_Rel Table Column(idx)
	//#############################################################################################################################
	
	//#############################################################################################################################
	//Draft 데이터 Table 정보(pid, regdate, pitch, stream_url, content)
	//#############################################################################################################################
	public static final String DATABASE_DRAFT_TABLE = "draft";		//Draft Table 이름
	
	public static final String KEY_DRAFT_PID = "pid";				//Draft Table Column(pid)
	public static final String KEY_DRAFT_REGDATE = "regdate";		//Draft Table Column(regdate)
	public static final String KEY_DRAFT_PITCH = "pitch";			//Draft Table Column(pitch)
	public static final String KEY_DRAFT_STREAM_URL = "stream_url";	//Draft Table Column(stream_url)
	public static final String KEY_DRAFT_CONTENT = "content";		//Draft Table Column(content)
	//#############################################################################################################################
	
	//#############################################################################################################################
	//Contact 데이터의 Column 명(contact_id, contact_type, display_name, email, phone_number)
	//#############################################################################################################################
	public static final String KEY_CONTACT_ID = "contact_id";				//Contact Table Column(contact_id)
	public static final String KEY_CONTACT_TYPE = "contact_type";			//Contact Table Column(contact_type)
	public static final String KEY_CONTACT_DISPLAY_NAME = "display_name";	//Contact Table Column(display_name)
	public static final String KEY_CONTACT_EMAIL = "email";					//Contact Table Column(email)
	public static final String KEY_CONTACT_PHONE_NUMBER = "phone_number";	//Contact Table Column(phone_number)
	//#############################################################################################################################
	
	//#############################################################################################################################
	//멀티 계정 관련 변수 값
	//#############################################################################################################################
	public static final int MULTI_ACCOUNT_CNT = 2;				//동시 사용 가능한 Account 개수
	//#############################################################################################################################
	
	//#############################################################################################################################
	//HTTP URL 요청시 필요한 상수값
	//#############################################################################################################################
	public static final String KEY_SERVER_REGDATE = "reg_date";					//서버의 데이터 값(PID 생성일)
	public static final String KEY_SERVER_SNS_TYPE = "sns_type";				//서버의 데이터 값(SNS 종류)
	public static final String KEY_SERVER_VERSION = "version";					//서버의 데이터 값(버전 값)
	public static final String KEY_SERVER_TOKEN = "token";						//서버의 데이터 값(token 값)
	public static final String KEY_SERVER_SHORT_URL = "short_url";				//서버의 데이터 값(Short URL)
	public static final String KEY_SERVER_SECRET = "secret";					//서버의 데이터 값(Secret Key 값)
	public static final String KEY_SERVER_FRIEND_LIST = "friend_list";			//서버의 데이터 값(친구 정보 Name)
	public static final String KEY_SERVER_FRIEND_ID = "friend_id";				//서버의 데이터 값(친구 정보 ID)
	public static final String KEY_SERVER_UNAME = "user_name";					//서버의 데이터 값(사용자명)
	public static final String KEY_SERVER_RESULT_CODE = "result_code";			//서버의 데이터 값(처리결과 Code)
	public static final String KEY_SERVER_RESULT_MESSAGE = "result_message";	//서버의 데이터 값(처리결과 Message)
	public static final String KEY_SERVER_POST = "post";						//서버의 데이터 값(파라메터)
	public static final String KEY_SERVER_ACCOUNT = "account";					//서버의 데이터 값(계정정보)
	public static final String KEY_SERVER_USER_ID = "user_id";					//서버의 데이터 값(사용자 아이디)
	public static final String KEY_SERVER_REG_DATE = "reg_date";				//서버의 데이터 값(등록 시간)
	public static final String KEY_SERVER_POST_TYPE = "post_type";				//서버의 데이터 값(포스팅 유형)
	public static final String KEY_SERVER_PUBLIC_LIST = "public_list";			//서버의 데이터 값(공개 목록)
	public static final String KEY_SERVER_LOCATION_X = "location_x";			//서버의 데이터 값(경도 정보)
	public static final String KEY_SERVER_LOCATION_Y = "location_y";			//서버의 데이터 값(위도 정보)
	public static final String KEY_SERVER_PITCH = "pitch";						//서버의 데이터 값(피치 정보)
	public static final String KEY_SERVER_PID = "pid";						    //서버의 데이터 값(PID 정보)
	public static final String KEY_SERVER_CONTENT = "content";					//서버의 데이터 값(컨텐츠 정보)
	public static final String KEY_SERVER_STREAM_URL = "stream_url";			//서버의 데이터 값(스트림 URL)
	public static final String KEY_SERVER_FILE = "audio_file";					//서버의 데이터 값(파일 명)
	public static final String KEY_SERVER_PAGE_NO = "page_no";					//서버의 데이터 값(페이지 번호)
	public static final String KEY_SERVER_PAGE_SIZE = "page_size";				//서버의 데이터 값(페이지 Size)
	public static final String KEY_SERVER_ITEM = "item";						//서버의 데이터 값(Item 정보)
	public static final String KEY_SERVER_ACC_LIST = "acc_list";				//서버의 데이터 값(계정 리스트)
	public static final String KEY_SERVER_PUBLIC_YN = "public_yn";				//서버의 데이터 값(공개여부값)
	public static final String KEY_SERVER_OS = "os";							//서버의 데이터 값(OS정보)
	//#############################################################################################################################
	
	//facebook friend 리스트 요청 페이지 크기
	public static final int FACEBOOK_FRIEND_LIST_PAGE_SIZE=100;
}
