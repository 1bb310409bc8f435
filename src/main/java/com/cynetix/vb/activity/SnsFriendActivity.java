/*
 * Shows the signed-in user's Facebook friends or Twitter accounts as a multi-select list and
 * returns the chosen ids to the caller. onCreate reads the extras, sets up the list and buttons,
 * and requests the first page through showFriendListView. That method starts one background task
 * per network, which fetches a page, pre-checks rows already in mOldFriendList and hands a
 * three-element result list to onPostExecute. There the page either starts the adapter or is
 * appended to it. onScroll asks for the next page from the cursor the adapter keeps, and the
 * confirm button merges checked rows with the remaining old ids.
 */
package com.cynetix.vb.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetix.vb.R;
import com.cynetix.vb.data.Friend;
import com.cynetix.vb.list_adapter.SnsFriendAdapter;
import com.cynetix.vb.sns.LinkedFacebook;
import com.cynetix.vb.sns.LinkedTwitter;
import com.cynetix.vb.util.ImageFileCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.PagableResponseList;
import twitter4j.User;
import twitter4j.http.AccessToken;

public class SnsFriendActivity extends ListActivity implements AbsListView.OnScrollListener {
	/*
	 * SNS 친구 리스트 Activity Extra Key
	 * - subject: SNS 별 본문 string 입력
	 * - sns_type: SNS 종류 입력
	 * - token: SNS 의 인증된 토큰을 입력
	 * - token_secret : twitter 토큰 secret 값을 입력 
	 * - friend_list: 본인의 SNS Friend 리스트를 팝업창에서 자동 체크 및 자동 제거를 위해 input.
	 * 				 facebook은 id간 comman로 분리되어 string으로 전송. twitter는 screen_name간 comman로 분리되어 들어옴.
	 *
	 */
	public static final String EXTRA_SUBJECT = "subject";
	/**
	 * "T" selects Twitter; any other value, including null, takes the Facebook path in
	 * showFriendListView.
	 */
	public static final String EXTRA_SNS_TYPE = "sns_type"; 
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TOKEN_SECRET = "token_secret";
	public static final String EXTRA_FRIEND_LIST = "friend_list";
	/*
	 * 변수 명세
	 * - mSnsType: SNS  종류(facebook,twitter).
	 * - mToken: 페이스북 인증 토큰 또는 트위터 인증 유저 키값.
	 * - mTokenSecret: 트위터 인증 유저 비밀번호 값
	 * - mSnsFriendAdapter : 인터넷에서 가져온 Friend list 데이터를 붙이기 위한 adapter
	 * - mOldFriendList: 해당 SNS별 친구 리스트를 쉼표를 구분자로 분리시킨 리스트값
	 * - mSubject: SNS 별 본문 스트링 값  
	 * - tfListTask: twitter follower 를 가져오기 위한 asynctask 객체
	 * - ffListTask: facebook friend 를 가져오기 위한 asynctask 객체
	 */
	private String mSnsType = null;
	private String mToken = null;
	/**
	 * Read only when the network type is "T"; Facebook requests use the token alone.
	 */
	private String mTokenSecret = null;
	public String mSubject = null;
	/**
	 * Filled from the comma-separated friend_list extra; "a,b" becomes {"a","b"}. Entries blanked
	 * by removeListItem are skipped on confirm.
	 */
	public String[] mOldFriendList = null;
	public SnsFriendAdapter mSnsFriendAdapter = null;
	FacebookFriendListTask ffListTask = null;
	TwitterFollowerListTask tfListTask = null;
	/**
	 * Not read or written anywhere in this class.
	 */
	boolean mBusy = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mSubject = extras.getString(EXTRA_SUBJECT);
			mSnsType = extras.getString(EXTRA_SNS_TYPE);
			mToken = extras.getString(EXTRA_TOKEN);
			// An empty string splits to a one-element array holding "", which the confirm handler
			// skips.
			mOldFriendList = extras.getString(EXTRA_FRIEND_LIST).split(",");
			if("T".equals(mSnsType)) {
				mTokenSecret = extras.getString(EXTRA_TOKEN_SECRET);
			}
		}

		ListView listView = getListView();
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setItemsCanFocus(false);
		// Multiple choice lets getCheckItemIds report every ticked row when the user confirms.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    // This activity is its own scroll listener, so reaching the bottom of the list loads
	    // further pages.
	    listView.setOnScrollListener(this);
	    
	    ((TextView)findViewById(R.id.txt_friend_subject)).setText(mSubject);
	    findViewById(R.id.btn_friend_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	    
	    findViewById(R.id.btn_friend_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getListAdapter() != null) {
					// Each checked id is used as an index into the adapter's row list, so the ids
					// must match row positions.
					long[] checkedItemIds = getListView().getCheckItemIds();
					ArrayList<String> id_list = new ArrayList<String>();
					ArrayList<Friend> friendList = ((SnsFriendAdapter)getListAdapter()).getmRowItems();
					for (long checkedItemId : checkedItemIds) {
						Friend friend = friendList.get((int)checkedItemId);
						id_list.add(friend.getId());
					}
					
					//for old friend id
					if(mOldFriendList != null) {
						for(int i=0; i < mOldFriendList.length; i++) {
							if(!"".equals(mOldFriendList[i])) {
								id_list.add(mOldFriendList[i]);
							}
						}
					}
							
					Bundle bundle = new Bundle();
					// The caller reads the merged ids under the key "recv_id_list".
					bundle.putStringArrayList("recv_id_list", id_list);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		// A null cursor asks for the first page.
		showFriendListView(mSnsType, mToken, mTokenSecret, null);
	}

	@Override
	protected void onDestroy() {
		ImageFileCache fileCache = new ImageFileCache(this);
		// Clears every cached image on exit, including images from other screens that use the same
		// cache.
		fileCache.removeAllItemCache();
		super.onDestroy();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(mSnsFriendAdapter != null) {
			// True once the last row is on screen. Scrolling there fires this repeatedly, and
			// showFriendListView ignores calls while a fetch runs.
			if((firstVisibleItem + visibleItemCount) == totalItemCount) {
				if(mSnsFriendAdapter.ismIsNextExist()) {
					showFriendListView(mSnsType, mToken, mTokenSecret, String.valueOf(mSnsFriendAdapter.getmListCursor()));
				}
			}
		}
	}
	
	/**
	 * Returns true when id exactly equals an entry of mOldFriendList. The tasks use it to
	 * pre-check rows. It returns false when the list is null.
	 */
	public boolean friendListExistID(String id) {
		if(mOldFriendList != null) {
			for(int i=0; i < mOldFriendList.length; i++) {
				if(mOldFriendList[i].equals(id)) {
					return true;
				}			
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Blanks every matching entry instead of shrinking the array, so indexes stay valid and the
	 * confirm handler skips the blanks.
	 */
	public void removeListItem(String id) {
		if(mOldFriendList != null) {
			for(int i=0; i < mOldFriendList.length; i++) {	
				if(mOldFriendList[i].equals(id)) {
					mOldFriendList[i] = "";
				}
			}
		}
	}
	
	/**
	 * cursor is a decimal string from the adapter, or null for the first page.
	 */
	public void showFriendListView(String snsType, String userKey, 
			String secretKey, String cursor) {	
		int iOffSet = 0;
		if(cursor == null) {
			//트위터 -1, 페이스북 1로 초기화
			iOffSet = ("T".equals(snsType)) ? -1 : 1;
		} else {
			// Integer.parseInt throws on a non-numeric cursor.
			iOffSet = Integer.parseInt(cursor);
		}
		
		//first check sns type
		if("T".equals(snsType)) {
			// A request made while the same network's task is running is dropped, which stops
			// duplicate page loads from repeated scroll events.
			if(tfListTask == null || tfListTask.getStatus() != AsyncTask.Status.RUNNING) {
				tfListTask = new TwitterFollowerListTask();
				// The Twitter task reads params as (String key, String secret, Integer cursor);
				// the Facebook task below reads (String token, Integer offset).
				tfListTask.execute(userKey, secretKey, iOffSet);
				showProgressLoadingBar();
			}
		} else {
			if(ffListTask == null || ffListTask.getStatus() != AsyncTask.Status.RUNNING) {
				ffListTask = new FacebookFriendListTask();
				ffListTask.execute(userKey, iOffSet);
				showProgressLoadingBar();
			}
		}
	}
	
	public void showProgressLoadingBar() {
		findViewById(R.id.friend_loading_prg_bar).setVisibility(View.VISIBLE);
	}
	
	public void hiddenProgressLoadingBar() {
		findViewById(R.id.friend_loading_prg_bar).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Fetches one page of Facebook friends and converts each JSON entry of "data" into a Friend.
	 */
	private class FacebookFriendListTask extends AsyncTask<Object, Object, ArrayList<Object>> {
		@Override
		protected ArrayList<Object> doInBackground(Object... params) {
			ArrayList<Object> resultList = new ArrayList<Object>();
			ArrayList<Friend> friendList = new ArrayList<Friend>();
			Friend friend = null;
			String res = null;
			boolean nextLinkExist = false;
			LinkedFacebook linkedFacebook = null;
			try {
				linkedFacebook = new LinkedFacebook((String)params[0]);
				// The returned string must be JSON with a "data" array; any parse or cast failure
				// lands in the catch and yields null.
				res = linkedFacebook.getFacebookFriendList((Integer)params[1]);
				if(res != null) {
					JSONObject jObject = new JSONObject(res);

					JSONArray ja = jObject.getJSONArray("data");
					int size = 0;
					if(ja != null) {
						size = ja.length();
					}
					
					for(int i = 0; i < size; i++) {
						JSONObject j = ja.getJSONObject(i);
						friend = new Friend();
						friend.setId(j.getString("id"));
						friend.setName(j.getString("name"));
						friend.setPictureUrl(j.getString("picture"));
						//친구추가 시 체크 확인 추가
						friend.setChecked(friendListExistID(friend.getId()));
						friendList.add(friend);
					}
					
					//next 커서 넘길 때.
					if(jObject.has("paging") 
							&& (jObject.getJSONObject("paging")).has("next")) {
						nextLinkExist = true;
					}
					
					// Result layout: index 0 Boolean more-pages flag, 1 ArrayList of Friend, 2
					// Integer next offset. Both onPostExecute methods rely on this order.
					resultList.add(nextLinkExist);
					resultList.add(friendList);
					//다음 커서 넘길 때 offset 리턴
					int offset = (Integer)params[1] + 1;
					resultList.add(offset);
					return resultList;
				}
				// A null response becomes a null result, which onPostExecute shows as the failure
				// message.
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			
			try {
				if(result != null) {					
					/*
					 * ArrayList
					 * result[0]: next link exist boolean type.
					 * result[1]: sns friends arraylist<sns friend> type.
					 * result[2]: next offset.
					 */
					ArrayList<Friend> friendlist = (ArrayList<Friend>)result.get(1); 
					if(friendlist != null) {
						// An empty page only shows the no-friends message. Processing goes on and
						// still creates or updates the adapter.
						if(friendlist.size() == 0) {
							String friendNotExist = String.format(SnsFriendActivity.this.getString(R.string.friend_net_reg_message), SnsFriendActivity.this.mSubject);
							TextView txt_requst_result = (TextView)SnsFriendActivity.this.findViewById(R.id.txt_requst_result);
							txt_requst_result.setText(friendNotExist);
						} 
					} 
					
					// Later pages are appended to the existing rows. The first page creates the
					// adapter and attaches it.
					if(mSnsFriendAdapter != null && mSnsFriendAdapter.getmRowItems() != null) {
						mSnsFriendAdapter.addRowItems(friendlist);
						mSnsFriendAdapter.setmIsNextExist((Boolean)result.get(0));
						mSnsFriendAdapter.setmListCursor((Integer)result.get(2));
						mSnsFriendAdapter.notifyDataSetChanged();
					} else {
						mSnsFriendAdapter = new SnsFriendAdapter(SnsFriendActivity.this, friendlist);
						mSnsFriendAdapter.setmIsNextExist((Boolean)result.get(0));
						mSnsFriendAdapter.setmListCursor((Integer)result.get(2));
						setListAdapter(mSnsFriendAdapter);
					}
				}	else {			
					String requst_message = String.format(SnsFriendActivity.this.getString(R.string.get_friend_info_fail_message), SnsFriendActivity.this.mSubject);
					TextView txt_requst_result = (TextView)SnsFriendActivity.this.findViewById(R.id.txt_requst_result);
					txt_requst_result.setText(requst_message);
				}				
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success, failure and exceptions, so the bar shown by showFriendListView
				// is always hidden again.
				hiddenProgressLoadingBar();
			}
		}
	}

	/**
	 * Fetches one page of Twitter accounts through a cursor and returns the same three-element
	 * result layout as the Facebook task.
	 */
	private class TwitterFollowerListTask extends AsyncTask<Object, Object, ArrayList<Object>> {
		@Override
		protected ArrayList<Object> doInBackground(Object... params) {
			ArrayList<Object> resultList = new ArrayList<Object>();
			boolean isNextExist = false;
			try {
				String _userKey = (String) params[0];
				String _secretKey = (String) params[1];
				
				AccessToken accessToken = new AccessToken(_userKey, _secretKey);
				LinkedTwitter linkedTwitter = new LinkedTwitter(accessToken);
				
				// The first call sends the cursor -1. Later calls send the cursor that the
				// previous page stored in the adapter.
				PagableResponseList<User> userList = linkedTwitter.getTwitterFriendList((Integer)params[2]);
				if(userList != null) {
					long nextCursor = userList.getNextCursor();
					
					// A next cursor of 0 marks the last page.
					isNextExist = nextCursor != 0;
					resultList.add(isNextExist);
					
					ArrayList<Friend> friendList = new ArrayList<Friend> (); 
					//다음 리스트가 있을경우 paging 객체를 response하여 get 메소드를 통해 다음 커서를 가져옴.
					for (User user : userList) {
						Friend friend = new Friend();
						// Twitter rows use the screen name as both id and display name, matching
						// the screen names passed in friend_list.
						friend.setId(user.getScreenName());
						friend.setName(user.getScreenName());
						friend.setPictureUrl(user.getProfileImageURL().toString());
						
						//친구추가 시 체크 확인 추가
						friend.setChecked(friendListExistID(friend.getId()));
						
						friendList.add(friend);
					}
					resultList.add(friendList);	
					// The long cursor is cast to int before it is stored as the adapter's list
					// cursor.
					resultList.add((int)nextCursor);	
					return resultList;
				} else {
					return null;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			
			try {
				if(result != null) {					
					/*
					 * ArrayList
					 * result[0]: next link exist boolean type.
					 * result[1]: sns friends arraylist<sns friend> type.
					 * result[2]: next offset.
					 */
					ArrayList<Friend> friendlist = (ArrayList<Friend>)result.get(1); 
					if(friendlist != null) {
						if(friendlist.size() == 0) {
							String friendNotExist = String.format(SnsFriendActivity.this.getString(R.string.friend_net_reg_message), SnsFriendActivity.this.mSubject);
							TextView txt_requst_result = (TextView)SnsFriendActivity.this.findViewById(R.id.txt_requst_result);
							txt_requst_result.setText(friendNotExist);
						} 
					} 
					
					// Same append-or-create step as the Facebook task, so switching networks
					// within one activity is not handled.
					if(mSnsFriendAdapter != null && mSnsFriendAdapter.getmRowItems() != null) {
						mSnsFriendAdapter.addRowItems(friendlist);
						mSnsFriendAdapter.setmIsNextExist((Boolean)result.get(0));
						mSnsFriendAdapter.setmListCursor((Integer)result.get(2));
						mSnsFriendAdapter.notifyDataSetChanged();
					} else {
						mSnsFriendAdapter = new SnsFriendAdapter(SnsFriendActivity.this, friendlist);
						mSnsFriendAdapter.setmIsNextExist((Boolean)result.get(0));
						mSnsFriendAdapter.setmListCursor((Integer)result.get(2));
						setListAdapter(mSnsFriendAdapter);
					}
				} else {
					String requst_message = String.format(SnsFriendActivity.this.getString(R.string.get_friend_info_fail_message), SnsFriendActivity.this.mSubject);
					TextView txt_requst_result = (TextView)SnsFriendActivity.this.findViewById(R.id.txt_requst_result);
					txt_requst_result.setText(requst_message);
				}				
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				hiddenProgressLoadingBar();
			}
		}	
	}
}
