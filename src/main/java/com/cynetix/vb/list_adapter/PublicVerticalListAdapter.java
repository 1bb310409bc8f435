/*
 * Binds postings to expandable rows that share a single audio player. A row click toggles which
 * position has its player controls open and releases the current player. A play-button click
 * either creates a Player for that row's stream or pauses and resumes the existing one. Player
 * callbacks write progress, times and button icons into m_holder, which onPlay sets to the pressed
 * row's holder and getView reassigns when the open row is rebound during playback. The context
 * must be a PublicListActivity, since it is cast to inflate rows and to show and hide the loading
 * bar.
 */
package com.cynetix.vb.list_adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynetix.vb.R;
import com.cynetix.vb.activity.PublicListActivity;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.Account;
import com.cynetix.vb.data.ResPosting;
import com.cynetix.vb.dialog.CommonAlertDialog;
import com.cynetix.vb.media.Player;
import com.cynetix.vb.media.PlayerListener;
import com.cynetix.vb.util.Util;

import java.util.ArrayList;

public class PublicVerticalListAdapter extends BaseAdapter {
	private static final String TAG = PublicVerticalListAdapter.class.getSimpleName();

	private ArrayList<ResPosting> m_data = null;
	private Context mContext = null;
	/**
	 * At most one Player exists at a time; null means the next play press creates a new one.
	 */
	public Player mMediaPlayer = null;
	/**
	 * Position whose player controls are shown; -1 leaves every row closed.
	 */
	int m_nPlayerVisibleIndex = -1;
	/**
	 * Holder that player callbacks write into; onPlay sets it before it creates a Player.
	 */
	private PublicVerticalHolder m_holder = null;

	View.OnClickListener listItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag(R.id.position_key);
			// Clicking the open row closes it (-1), and clicking any other row opens that one
			// instead: with 2 open, clicking 5 gives 5. The player is released either way, so
			// switching rows stops playback, and notifyDataSetChanged rebinds the rows so only the
			// new index shows its controls.
			m_nPlayerVisibleIndex = (m_nPlayerVisibleIndex == position) ? -1 : position;
			PublicVerticalListAdapter.this.MediaRelease();

			PublicVerticalListAdapter.this.notifyDataSetChanged();
		}
	};

	View.OnClickListener onPlay = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			m_holder = (PublicVerticalHolder) v.getTag(R.id.holder_key);
			Integer position = (Integer) v.getTag(R.id.position_key);
			ResPosting item = m_data.get(position);
			// The stream URL is used only when a new Player is created; an existing Player keeps
			// the stream it was built with.
			String streamURL = item.getStreamUrl();
			
			if (PublicVerticalListAdapter.this.mMediaPlayer == null) {
				Log.d(TAG, "MediaPlayer first start");
				PublicVerticalListAdapter.this.mMediaPlayer = new Player(onPlayListener, streamURL);
				PublicVerticalListAdapter.this.mMediaPlayer.play();
			} else {
				Log.d(TAG, "MediaPlayer second start");
				// When the Player object exists but has no underlying media player, play() is
				// called again. Otherwise the press toggles pause and resume and swaps the button
				// icon to match the new state.
				if (PublicVerticalListAdapter.this.mMediaPlayer.getmPlayer() == null) {
					PublicVerticalListAdapter.this.mMediaPlayer.play();
				} else if (PublicVerticalListAdapter.this.mMediaPlayer.isPlaying()) {
					v.setBackgroundResource(com.cynetix.vb.R.drawable.btn_play_n);
					PublicVerticalListAdapter.this.mMediaPlayer.pause();
				} else {
					v.setBackgroundResource(com.cynetix.vb.R.drawable.btn_pause_n);
					PublicVerticalListAdapter.this.mMediaPlayer.start();
				}
			}

		}
	};

	/**
	 * Player Listener
	 */
	PlayerListener onPlayListener = new PlayerListener() {

		// Scaled duration used as the divisor for progress; it stays 0 until mediaPrepareComplete
		// sets it.
		int mTotalPlayTime = 0;

		public void mediaProgressStatus(int value) {
			// Progress percent is the corrected position times 100, divided by the scaled
			// duration. The time label treats the corrected position as milliseconds, so 7,400
			// gives 00:07, and it counts whole seconds without carrying over into minutes.
			m_holder.getPlayBar().setProgress((int) Math.floor(((value + VBConst.MEDIA_PROGRESS_CORRECTION_ADD_VALUE) * 100) / mTotalPlayTime));
			m_holder.getPlayTime()
					.setText(String.format("00:%02d", (int) Math.floor(((value + VBConst.MEDIA_PROGRESS_CORRECTION_ADD_VALUE) * 0.001))));
		}

		// Shows the activity's loading bar while the stream prepares and switches the button to
		// the pause icon.
		public void mediaPrepareStatus() {
			((PublicListActivity) mContext).showProgressLoadingBar();
			m_holder.getBtnPlay().setBackgroundResource(com.cynetix.vb.R.drawable.btn_pause_n);
		}

		public void mediaPrepareComplete() {
			// The duration comes from the underlying media player in milliseconds, and the label
			// shows whole seconds: 12,345 gives 00:12.
			mTotalPlayTime = (int) Math.floor(PublicVerticalListAdapter.this.mMediaPlayer.getmPlayer().getDuration() * VBConst.MEDIA_PROGRESS_CORRECTION_TOTAL_VALUE);
			m_holder.getTotalPlayTime().setText(
					String.format("00:%02d", PublicVerticalListAdapter.this.mMediaPlayer.getmPlayer().getDuration() / 1000));
			((PublicListActivity) mContext).hiddenProgressLoadingBar();
		}

		public void mediaPlayComplete() {
			m_holder.getPlayBar().setProgress(100);
			m_holder.getBtnPlay().setBackgroundResource(com.cynetix.vb.R.drawable.btn_play_n);
		}

		public void mediaExceptionPostStatus() {
			errorProcess();
		}

		public void mediaErrorProcess() {
			errorProcess();
		}

		// Both error callbacks end here. It shows a dialog with only a confirm button, hides the
		// loading bar, restores the play icon and releases the player, so the next press starts
		// over.
		public void errorProcess() {
			CommonAlertDialog.showYesNoDialog(mContext, null, mContext
					.getString(com.cynetix.vb.R.string.media_connection_fail_msg), mContext
					.getString(com.cynetix.vb.R.string.btn_confirm), null,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, null);
			((PublicListActivity) mContext).hiddenProgressLoadingBar();
			m_holder.getBtnPlay().setBackgroundResource(com.cynetix.vb.R.drawable.btn_play_n);
			MediaRelease();
		}
	};

	public PublicVerticalListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return m_data == null ? 0 : m_data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<ResPosting> data) {
		m_data = data;
	}

	/**
	 * setData must have set a non-null list first, or addAll throws NullPointerException.
	 */
	public void addData(ArrayList<ResPosting> data) {
		m_data.addAll(data);
	}

	/**
	 * Calls exit() and then sets the field to null, so the next onPlay takes the first-start
	 * branch and builds a fresh Player.
	 */
	public void MediaRelease() {
		if (mMediaPlayer != null) {
			mMediaPlayer.exit();
			mMediaPlayer = null;
		}
	}

	public void setPlayerVisibleIndex(int nIndex) {
		m_nPlayerVisibleIndex = nIndex;
	}

	public int getPlayervisibleIndex() {
		return m_nPlayerVisibleIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PublicVerticalHolder holder;
		ResPosting item = m_data.get(position);

		if (convertView == null) {
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					com.cynetix.vb.R.layout.holder_public_vertical, null);
			holder = new PublicVerticalHolder(convertView);
			// The holder and the position are stored under separate tag keys; listItemClick reads
			// position_key from the row view.
			convertView.setTag(R.id.holder_key, holder);
		} else {
			holder = (PublicVerticalHolder) convertView.getTag(R.id.holder_key);
		}
		convertView.setTag(R.id.position_key, position);
		holder.getContent().setText(item.getContent());
		holder.getRegdate().setText(Util.GetDifferenceOfDate(item.getRegDate()));
		holder.getShortUrl().setText(item.getShortUrl());
		Linkify.addLinks(holder.getShortUrl(), Linkify.WEB_URLS);

		ArrayList<Account> acountList = item.getAccList();

		// Four account slots: filled ones are made visible with a name and icon, and the rest are
		// hidden, since a recycled row may have shown more accounts.
		for (int i = 0; i < 4; i++) {
			if (acountList != null && i < acountList.size()) {
				holder.getSNSIcon(i).setVisibility(View.VISIBLE);
				holder.getSNSUserName(i).setVisibility(View.VISIBLE);

				Account acount = acountList.get(i);

				// Only types T and F set an icon; any other type keeps whatever image the recycled
				// view had.
				if (acount.getSnsType().equals("T")) {
					holder.getSNSIcon(i).setImageResource(com.cynetix.vb.R.drawable.history_icon_t1);
				} else if (acount.getSnsType().equals("F")) {
					holder.getSNSIcon(i).setImageResource(com.cynetix.vb.R.drawable.history_icon_f1);
				}
				holder.getSNSUserName(i).setText(Util.getPublicID(acount.getUserName()));
			} else {
				holder.getSNSIcon(i).setVisibility(View.GONE);
				holder.getSNSUserName(i).setVisibility(View.GONE);
			}
		}

		// Backgrounds alternate by position: position 0 uses the even drawable, position 1 the odd
		// one.
		holder.getListRow().setBackgroundResource(
				(position % 2 == 0) ? com.cynetix.vb.R.xml.list_item_even : com.cynetix.vb.R.xml.list_item_odd);

		convertView.setOnClickListener(listItemClick);

		// Play Controller
		holder.getBtnPlay().setOnClickListener(onPlay);
		// onPlay reads these two tags to find the posting and the holder that its player callbacks
		// will update.
		holder.getBtnPlay().setTag(R.id.position_key, position);
		holder.getBtnPlay().setTag(R.id.holder_key, holder);

		// A bind of the open row while its stream is loaded keeps its controls and takes the
		// player's updates. Any other bind resets them to a stopped look, since the view may have
		// come from another row. INVISIBLE keeps the row height stable.
		holder.getPlayerLayout().setVisibility((m_nPlayerVisibleIndex == position) ? View.VISIBLE : View.INVISIBLE);
		if (m_nPlayerVisibleIndex == position && mMediaPlayer != null && mMediaPlayer.getmPlayer() != null) {
			m_holder = holder;
			holder.getBtnPlay().setBackgroundResource(mMediaPlayer.isPlaying() ? com.cynetix.vb.R.drawable.btn_pause_n : com.cynetix.vb.R.drawable.btn_play_n);
		} else {
			holder.getBtnPlay().setBackgroundResource(com.cynetix.vb.R.drawable.btn_play_n);

			holder.getPlayTime().setText("00:00");
			holder.getTotalPlayTime().setText("00:00");
			holder.getPlayBar().setProgress(0);
		}

		return convertView;
	}

}
