/*
 * Binds each history entry, a map of values under keys such as "content", "status" and
 * "stream_url", to a recycled row view through HistoryViewHolder, and drives one inline audio
 * player for the list. m_nPlayerVisibleIndex marks the single row whose player controls are shown.
 * mOpenAL or mMediaPlayer holds the active playback, and m_holder is the row holder that playback
 * callbacks write progress into. Tapping a row opens or closes its player and releases any
 * playback. The play button starts OpenAL at the entry's pitch for status 1 entries and Player for
 * the others. The delete button removes the database record first and, only if that succeeds, the
 * list item.
 */
package com.cynetix.vb.list_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cynetix.vb.R;
import com.cynetix.vb.activity.HistoryActivity;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.Account;
import com.cynetix.vb.db.DraftDBAdapter;
import com.cynetix.vb.db.HistoryDBAdapter;
import com.cynetix.vb.dialog.CommonAlertDialog;
import com.cynetix.vb.media.OpenAL;
import com.cynetix.vb.media.Player;
import com.cynetix.vb.media.PlayerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private static final String TAG = HistoryAdapter.class.getSimpleName();
	private Context										mContext;					// context Activity
	/**
	 * This is the same list handed to super, so items taken out through remove() leave this list
	 * too, and its indexes stay aligned with adapter positions.
	 */
	private ArrayList<HashMap<String, Object>>			mRowItems = null;
	/**
	 * Both players are dropped together by MediaRelease, so a later play tap builds a fresh one.
	 */
	public Player                                       mMediaPlayer = null;
	public OpenAL			                            mOpenAL = null;
	
	/**
	 * In edit mode the delete buttons show, the send buttons hide and row taps are ignored.
	 */
	boolean 			m_bEditMode = false;
	/**
	 * -1 means no row shows its player controls.
	 */
	int					m_nPlayerVisibleIndex = -1;
	
	/**
	 * Set when play is tapped and again whenever the open row is rebound, so callbacks always
	 * reach the view that currently shows that row.
	 */
	private HistoryViewHolder							m_holder = null;
	
	/**
	 * One listener is shared by every send button; it finds its row from the position tag set in
	 * getView.
	 */
	private View.OnClickListener						sendListener = null;
	
	public HistoryAdapter(Context context, ArrayList<HashMap<String, Object>> rowItems) {
		super(context, R.layout.holder_history, rowItems);
		mContext = context;
		mRowItems = rowItems;
	}
	
	/**
	 * Called when a row is toggled, when edit mode is entered and on playback errors.
	 */
	public void MediaRelease() {
		if( mMediaPlayer!=null ) {
			mMediaPlayer.exit();
			mMediaPlayer = null;
		}
		
		if( mOpenAL!=null ) {
			mOpenAL.PitchStop();
			mOpenAL = null;
		}
		
	}
	
	/**
	 * Entering edit mode closes the open player row, hides the loading bar and stops playback;
	 * leaving it only clears the flag.
	 */
	public void setEditMode( boolean bEdit ) {
		m_bEditMode = bEdit;
		
		if( bEdit ) {
			m_nPlayerVisibleIndex = -1;
			((HistoryActivity)mContext).hiddenProgressLoadingBar();
			MediaRelease();
		}
		
	}
	
	public void setPlayerVisibleIndex(int nIndex) {
		m_nPlayerVisibleIndex = nIndex;
	}
	
	public int getPlayervisibleIndex() {
		return m_nPlayerVisibleIndex;
	}
	
	public void setOnSendListenr(View.OnClickListener l) {
		sendListener = l;
	}

	public ArrayList<HashMap<String, Object>> getmRowItems() {
		return mRowItems;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ArrayList<Account> accountList;
		Account accountItem = null;
		HashMap<String, Object> item = mRowItems.get(position);
		HistoryViewHolder holder;
		// A new view gets a holder stored under holder_key, so a recycled view reuses its cached
		// child lookups.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			convertView = inflater.inflate(R.layout.holder_history, null);
			holder = new HistoryViewHolder(convertView);
			convertView.setTag(R.id.holder_key, holder);
		} else {
			holder = (HistoryViewHolder)convertView.getTag(R.id.holder_key);
		}
		
		// Rewritten on every bind because a recycled view may now show another position;
		// listItemClick reads it.
		convertView.setTag(R.id.position_key, Integer.valueOf(position));

		//내용
		holder.getContent().setText((String)item.get("content"));
		//날짜
		holder.getRegdate().setText((String)item.get("regdate"));
		//전송 정보
		accountList = (ArrayList<Account>)item.get("sns_accont_list");
		// Reads exactly four account slots, so the list must hold at least four. A slot is hidden
		// when its type is "N" or its user name is empty; otherwise its icon and name are shown.
		for(int i=0; i<4; i++) {
			accountItem = accountList.get(i);
			if(accountItem.getSnsType().equals("N")) {
				holder.getSNSImg(i).setVisibility(View.GONE);
				holder.getSNSName(i).setVisibility(View.GONE);
			} else {
				if(accountItem.getUserName().length() == 0) {
					holder.getSNSImg(i).setVisibility(View.GONE);
					holder.getSNSName(i).setVisibility(View.GONE);
				} else {
					holder.getSNSImg(i).setVisibility(View.VISIBLE);
					holder.getSNSName(i).setVisibility(View.VISIBLE);
					if(accountItem.getSnsType().equals("T")) {
						holder.getSNSImg(i).setImageResource(R.drawable.history_icon_t1);
					} else if(accountItem.getSnsType().equals("F")) {
						holder.getSNSImg(i).setImageResource(R.drawable.history_icon_f1);
					}
					
					holder.getSNSName(i).setText(accountItem.getUserName());
				}
			}
		}
		
		holder.getBtnDelete().setVisibility(m_bEditMode?View.VISIBLE:View.GONE);
		
		String streamUrl = (String)item.get("stream_url");
		String shortUrl = (String)item.get("short_url");
		// Status 0 entries show recipient markers and a linked short URL. All others show a send
		// button, hidden in edit mode, and a link-styled file name.
		if((Integer)item.get("status") == 0) {	
			String recv_sms_list = (String)item.get("recv_sms_list");
			String recv_email_list = (String)item.get("recv_email_list");
			String recv_dm_list = (String)item.get("recv_dm_list"); 
			// SMS and mail markers need the flag "T"; the DM marker needs only a non-empty list.
			holder.getSMS().setVisibility( (recv_sms_list.equals("T")?View.VISIBLE:View.GONE) );
			holder.getDM().setVisibility( (recv_dm_list.length() > 0?View.VISIBLE:View.GONE) );
			holder.getMail().setVisibility( (recv_email_list.equals("T")?View.VISIBLE:View.GONE) );
			holder.getBtnSend().setVisibility(View.GONE);
			
			holder.getShortUrl().setText(shortUrl);
			Linkify.addLinks(holder.getShortUrl(), Linkify.WEB_URLS); //Auto Link
			holder.getStreamUrl().setVisibility(View.GONE);
			holder.getShortUrl().setVisibility(View.VISIBLE);
		} else {
			holder.getSMS().setVisibility(View.GONE);
			holder.getDM().setVisibility(View.GONE);
			holder.getMail().setVisibility(View.GONE);
			holder.getBtnSend().setVisibility(m_bEditMode?View.GONE:View.VISIBLE);
			// The "#" anchor only gives link styling; the text is the last path segment, e.g.
			// ".../rec/01.mp3" shows "01.mp3".
			holder.getStreamUrl().setText(Html.fromHtml(String.format("<a href=\"#\">%1$s</a>", 
					streamUrl.substring(streamUrl.lastIndexOf("/") + 1))));
			holder.getShortUrl().setVisibility(View.GONE);
			holder.getStreamUrl().setVisibility(View.VISIBLE);
		}
		
		// Listener and tag are reset on each bind so a recycled button reports its current row.
		holder.getBtnSend().setOnClickListener(sendListener);
		holder.getBtnSend().setTag(R.id.position_key, Integer.valueOf(position));
		
		//짝수 , 홀수 색지정
		holder.getListRow().setBackgroundResource( ( ( (position%2)==0 )?R.xml.list_item_even:R.xml.list_item_odd ) );
		
		convertView.setOnClickListener(listItemClick);
		
		// The play button carries both its position and its holder so onPlay can point m_holder at
		// this row.
		holder.getBtnPlay().setOnClickListener(onPlay);
		holder.getBtnPlay().setTag(R.id.position_key, Integer.valueOf(position));
		holder.getBtnPlay().setTag(R.id.holder_key, holder);
		
		// Only the row matching m_nPlayerVisibleIndex shows the player; INVISIBLE keeps the space
		// the layout takes.
		holder.getPlayerLayout().setVisibility( ( m_nPlayerVisibleIndex==position )?View.VISIBLE:View.INVISIBLE );
		
		holder.getBtnDelete().setTag(R.id.position_key, Integer.valueOf(position));
		holder.getBtnDelete().setOnClickListener(OnDelete);
		
		// The open row keeps its controls while its audio is loaded and takes the player's updates;
		// any other bind resets them.
		if( m_nPlayerVisibleIndex==position && (mOpenAL!=null || (mMediaPlayer!=null && mMediaPlayer.getmPlayer()!=null)) ) {
			// Re-pointed because recycling may have moved the open row to a different view.
			m_holder = holder;
			// OpenAL is checked first; the button shows pause while audio is playing.
			holder.getBtnPlay().setBackgroundResource( ((mOpenAL!=null) ? mOpenAL.isPlaying() : mMediaPlayer.isPlaying()) ? R.drawable.btn_pause_n : R.drawable.btn_play_n );
		} else {
			// 초기화
			holder.getBtnPlay().setBackgroundResource(R.drawable.btn_play_n); 
			// Clears progress a recycled view may still carry from another row.
			holder.getPlayTime().setText("00:00");
			holder.getTotalPlayTime().setText("00:00");
			holder.getPlayBar().setProgress(0);
		}
		
		return convertView;
	}

	View.OnClickListener listItemClick = new View.OnClickListener() {
		// Outside edit mode, tapping the open row closes it and tapping another opens that one:
		// with row 3 open, tapping 3 gives -1 and tapping 5 gives 5. Either way playback stops and
		// the list rebinds.
		public void onClick(View v) {
			
			if(!m_bEditMode) {
				Integer position = (Integer)v.getTag(R.id.position_key);
				m_nPlayerVisibleIndex = ( ( m_nPlayerVisibleIndex==position)?-1:position );
				MediaRelease();
				notifyDataSetChanged();
				((HistoryActivity)mContext).hiddenProgressLoadingBar();
			}
			
		}
	};
	
	View.OnClickListener OnDelete = new View.OnClickListener() {
		// Status 0 entries lose their history record; others lose their draft record and the file
		// at stream_url.
		public void onClick(View v) {
			Integer position = (Integer)v.getTag(R.id.position_key);
			HashMap<String, Object> item = mRowItems.get(position);
			int status = ((Integer)item.get("status")).intValue();
			String streamURL = (String)item.get("stream_url");
			if (status == 0) {
				historyItemRemove((String)item.get("pid"), position);
			} else {
				draftItemRemove((String)item.get("pid"), position, new File(streamURL));
			}
		}
	};
	
	/*
	 * Player UI
	 * */
	View.OnClickListener onPlay = new View.OnClickListener() {
		
		// The first tap creates the player and starts it. Later taps toggle pause and resume and
		// swap the button icon at once, without waiting for a callback.
		public void onClick(View v) {
			m_holder = (HistoryViewHolder)v.getTag(R.id.holder_key);
			Integer position = (Integer)v.getTag(R.id.position_key);
			HashMap<String, Object> item = mRowItems.get(position);
			int status = ((Integer)item.get("status")).intValue();
			String streamURL = (String)item.get("stream_url");
			float pitch = ((Float)item.get("pitch")).floatValue();
			// Status 1 entries play through OpenAL at the entry's pitch; all others use Player.
			if(status == 1) {				
				if(mOpenAL == null) {
					mOpenAL = new OpenAL();
					mOpenAL.setOpenALListener(OnPitchPlayListener);
					mOpenAL.PitchPlay(streamURL, pitch);
				} else {
					if(mOpenAL.isPlaying()) {
						v.setBackgroundResource(R.drawable.btn_play_n);
						mOpenAL.PitchPause();
					} else {
						v.setBackgroundResource(R.drawable.btn_pause_n);
						mOpenAL.PitchResume();
					}
				}
			} else {
				if(mMediaPlayer == null) {
					Log.d(TAG, "MediaPlayer first start");
					mMediaPlayer = new Player(onPlayListener, streamURL);
					mMediaPlayer.play();
				} else {
					Log.d(TAG, "MediaPlayer second start");
					// A Player whose inner player is gone is told to play again instead of being
					// rebuilt.
					if (mMediaPlayer.getmPlayer() == null) {
						mMediaPlayer.play();
					} else {
						if(mMediaPlayer.isPlaying()) {
							v.setBackgroundResource(R.drawable.btn_play_n);
							mMediaPlayer.pause();
						} else {
							v.setBackgroundResource(R.drawable.btn_pause_n);
							mMediaPlayer.start();
						}
					}
				}
			}
		}
	};
	
	/**
	 * totalTime and playTime live in this one listener instance and carry across plays; onStart
	 * resets playTime.
	 */
	OpenAL.OpenALListener OnPitchPlayListener = new OpenAL.OpenALListener() {
		int totalTime = 0;
		int playTime = 0;
		@Override
		public void onUpdate(float nTime) {
			int nMsec = (int)(nTime * 1000);
			// Whole seconds after the correction offset. The view updates only when this count
			// grows, so at most once per second.
			int nPlaySec = ( (int)Math.floor((nMsec+VBConst.MEDIA_PROGRESS_CORRECTION_ADD_VALUE)*0.001) );
			if(nPlaySec > playTime) {
				playTime = nPlaySec;
				// Integer percentage of the pitch-scaled length: a corrected 2000 ms into a 4000
				// ms clip gives 50.
				m_holder.getPlayBar().setProgress( (int)Math.floor(((nMsec+VBConst.MEDIA_PROGRESS_CORRECTION_ADD_VALUE)*100)/totalTime) );
				m_holder.getPlayTime().setText(
						String.format("00:%02d", playTime));
			}
		}

		@Override
		public void onStart() {
			playTime = 0;
			// Looks up the entry at the open row index, not at the tapped position.
			HashMap<String, Object> item = mRowItems.get(m_nPlayerVisibleIndex);
			String streamURL = (String)item.get("stream_url");
			float pitch = ((Float)item.get("pitch")).floatValue();
			// The file's length at its pitch, e.g. 3000 ms at pitch 0.75 plays for 4000 ms.
			totalTime = (int)(Player.getTotalTime(streamURL) / pitch);
			m_holder.getBtnPlay().setBackgroundResource(R.drawable.btn_pause_n);
			// Whole seconds with fixed zero minutes, e.g. 4000 ms shows "00:04".
			m_holder.getTotalPlayTime().setText( String.format("00:%02d", (totalTime/1000)) );
		}

		@Override
		public void onEnd(float nTime) {
			m_holder.getPlayTime().setText(
					String.format("00:%02d", (totalTime/1000))); 
			m_holder.getPlayBar().setProgress(100);
			m_holder.getBtnPlay().setBackgroundResource(R.drawable.btn_play_n);
			mOpenAL = null;			
		}
		
	};
	
	PlayerListener onPlayListener = new PlayerListener() {
		
		// Set in mediaPrepareComplete and used as the divisor for every progress update.
		int mTotalPlayTime = 0;
		
		// value is in milliseconds. The bar shows the corrected position as an integer percentage
		// of the scaled total, and the label shows whole seconds.
		public void mediaProgressStatus(int value) {
			m_holder.getPlayBar().setProgress(
					(int)Math.floor((( value+VBConst.MEDIA_PROGRESS_CORRECTION_ADD_VALUE )*100)/mTotalPlayTime));
			m_holder.getPlayTime().setText(
					String.format("00:%02d", (int)Math.floor((value+VBConst.MEDIA_PROGRESS_CORRECTION_ADD_VALUE)*0.001)));
		}
		
		// The loading bar stays up until preparation completes or an error hides it.
		public void mediaPrepareStatus() {
			((HistoryActivity)mContext).showProgressLoadingBar();
			m_holder.getBtnPlay().setBackgroundResource(R.drawable.btn_pause_n); 
		}
		
		public void mediaPrepareComplete() {
			// The bar's divisor is the duration scaled by the correction constant, while the label
			// shows the raw duration in seconds.
			mTotalPlayTime = (int)Math.floor(mMediaPlayer.getmPlayer().getDuration() * VBConst.MEDIA_PROGRESS_CORRECTION_TOTAL_VALUE);
			m_holder.getTotalPlayTime().setText(
					String.format("00:%02d", (mMediaPlayer.getmPlayer().getDuration()/1000)));
			((HistoryActivity)mContext).hiddenProgressLoadingBar();
		}
		
		// Unlike OpenAL's onEnd, this keeps mMediaPlayer.
		public void mediaPlayComplete() {
			m_holder.getPlayBar().setProgress(100);
			m_holder.getBtnPlay().setBackgroundResource(R.drawable.btn_play_n);
		}
		
		@Override
		public void mediaExceptionPostStatus() {
			errorProcess();
		}
		
		@Override
		public void mediaErrorProcess() {
			errorProcess();
		}
		
		// Shows a one-button notice, hides the loading bar, resets the button and releases both
		// players so the next tap starts fresh.
		public void errorProcess() {
			CommonAlertDialog.showYesNoDialog(mContext, null, mContext.getString(R.string.media_connection_fail_msg),
					mContext.getString(R.string.btn_confirm), null, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, null);
			((HistoryActivity)mContext).hiddenProgressLoadingBar();
			m_holder.getBtnPlay().setBackgroundResource(R.drawable.btn_play_n);
			MediaRelease();
		}
	};
	
	/**
	 * The adapter row is removed only when the database delete reports success. Exceptions are
	 * printed and swallowed, and the adapter is closed in finally even after a failure.
	 */
	public void historyItemRemove(String pid, int removeIndex) {
		HistoryDBAdapter hdba = null;
		try {
			try {
				hdba = new HistoryDBAdapter(mContext);
				hdba.open();
				if(hdba.deleteHistory(pid)) {
					ArrayList<HashMap<String, Object>>rowItems = getmRowItems();
					// Removes by the object found at the index, so the list and the adapter both
					// drop it and the list refreshes.
					remove(rowItems.get(removeIndex));
					//History 내용이 없는 경우 'Edit' 버튼을 무효화 한다.
					if( getCount() == 0 ) ((HistoryActivity)mContext).findViewById(R.id.btn_history_edit).setVisibility(View.INVISIBLE);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if(hdba != null) {
				try { hdba.close(); } catch(Exception e) {}
			}
		}
	}

	/**
	 * Works like historyItemRemove, but also deletes the recorded file once the draft record is
	 * gone.
	 */
	public void draftItemRemove(String pid, int removeIndex, File targetFile) {
		DraftDBAdapter ddba = null;
		try {
			try {
				ddba = new DraftDBAdapter(mContext);
				ddba.open();
				if(ddba.deleteDraftHistory(pid)) {
					ArrayList<HashMap<String, Object>>rowItems = getmRowItems();
					remove(rowItems.get(removeIndex));
					//임시 저장된 File Delete
					if(targetFile != null) {
						// Runs only after the record delete succeeds, so a failed delete leaves
						// the file in place.
						targetFile.delete();
						Log.d(TAG, "mp3 file delete ok");
					}
					
					if( getCount() == 0 ) ((HistoryActivity)mContext).findViewById(R.id.btn_history_edit).setVisibility(View.INVISIBLE);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if(ddba != null) {
				try { ddba.close(); } catch(Exception e) {}
			}
		}
		
	}	
}
