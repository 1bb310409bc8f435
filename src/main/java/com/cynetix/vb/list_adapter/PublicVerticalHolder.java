/*
 * Wraps one inflated vertical-list row and finds each child view the first time it is requested.
 * The view is cached in a field, so later binds of the same recycled row skip the lookup. The SNS
 * icon and name getters cover four indexed slots, whose ids are looked up by a name built from a
 * prefix and the index. A getter whose lookup finds nothing leaves its field null and searches
 * again on the next call.
 */
package com.cynetix.vb.list_adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetix.vb.R;
import com.cynetix.vb.util.Util;

public class PublicVerticalHolder {

	private View mView;
	private LinearLayout listRow = null;
	private LinearLayout playerLayout = null;
	/**
	 * Four slots each for SNS names and icons. getSNSIcon and getSNSUserName accept only indexes 0
	 * to 3; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private TextView[] snsUsername = new TextView[4];
	private ImageView[] snsImg = new ImageView[4];
	private TextView regdate = null;
	private TextView content = null;
	private Button btnPlay = null;
	private TextView playTime = null;
	private TextView totalPlayTime = null;
	private ProgressBar playBar = null;
	private TextView shortUrl = null;

	public PublicVerticalHolder(View view) {
		mView = view;
	}

	public LinearLayout getListRow() {
		if (listRow == null) {
			listRow = (LinearLayout) mView.findViewById(R.id.list_row);
		}
		return listRow;
	}

	public LinearLayout getPlayerLayout() {
		if (playerLayout == null) {
			playerLayout = (LinearLayout) mView.findViewById(R.id.player_layout);
		}
		return playerLayout;
	}

	/**
	 * Resolves the id named icon_sns_ plus the index through Util.getResID with the row view's
	 * context, e.g. icon_sns_2 for index 2.
	 */
	public ImageView getSNSIcon(int nIndex) {
		if (snsImg[nIndex] == null) {
			int nResID = Util.getResID(mView.getContext(), "icon_sns_" + nIndex, "id");
			snsImg[nIndex] = (ImageView) mView.findViewById(nResID);
		}
		return snsImg[nIndex];
	}

	/**
	 * Uses the same scheme as getSNSIcon with the txt_sns_ prefix, cached separately in
	 * snsUsername.
	 */
	public TextView getSNSUserName(int nIndex) {
		if (snsUsername[nIndex] == null) {
			int nResID = Util.getResID(mView.getContext(), "txt_sns_" + nIndex, "id");
			snsUsername[nIndex] = (TextView) mView.findViewById(nResID);
		}
		return snsUsername[nIndex];
	}

	public TextView getRegdate() {
		if (regdate == null) {
			regdate = (TextView) mView.findViewById(R.id.regdate);
		}
		return regdate;
	}

	public TextView getContent() {
		if (content == null) {
			content = (TextView) mView.findViewById(R.id.content);
		}
		return content;
	}

	public Button getBtnPlay() {
		if (btnPlay == null) {
			btnPlay = (Button) mView.findViewById(R.id.btn_play);
		}
		return btnPlay;
	}

	public TextView getPlayTime() {
		if (playTime == null) {
			playTime = (TextView) mView.findViewById(R.id.play_time);
		}
		return playTime;
	}

	public TextView getTotalPlayTime() {
		if (totalPlayTime == null) {
			totalPlayTime = (TextView) mView.findViewById(R.id.total_play_time);
		}
		return totalPlayTime;
	}

	public ProgressBar getPlayBar() {
		if (playBar == null) {
			playBar = (ProgressBar) mView.findViewById(R.id.play_bar);
		}
		return playBar;
	}

	public TextView getShortUrl() {
		if (shortUrl == null) {
			shortUrl = (TextView) mView.findViewById(R.id.short_url);
		}
		return shortUrl;
	}

}
