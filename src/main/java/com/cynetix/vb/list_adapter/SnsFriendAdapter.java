/*
 * Binds friend entries to checkable rows and keeps the checked state in the parent ListView rather
 * than in the adapter. The paging fields mIsNextExist and mListCursor are only stored here for
 * callers to read and write. addRowItems appends to the same list that was passed to the
 * constructor. getView needs the parent to be a ListView and the context to be a
 * SnsFriendActivity, since it casts both.
 */
package com.cynetix.vb.list_adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cynetix.vb.R;
import com.cynetix.vb.activity.SnsFriendActivity;
import com.cynetix.vb.data.Friend;
import com.cynetix.vb.util.ImageDownloader;

import java.util.ArrayList;

public class SnsFriendAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Holder of the row currently being bound; every getView call reassigns it.
	 */
	private SnsFriendViewHolder mHolder = null;
	private ArrayList<Friend> mRowItems = null;
	private boolean mIsNextExist = false;
	private int mListCursor = 0;
	private ImageDownloader imageloader;

	public SnsFriendAdapter(Context context, ArrayList<Friend> rowItems) {
		mContext = context;
		mRowItems = rowItems;
		imageloader = new ImageDownloader(context);
	}

	public ArrayList<Friend> getmRowItems() {
		return mRowItems;
	}

	public boolean ismIsNextExist() {
		return mIsNextExist;
	}

	public void setmIsNextExist(boolean mIsNextExist) {
		this.mIsNextExist = mIsNextExist;
	}

	public int getmListCursor() {
		return mListCursor;
	}

	public void setmListCursor(int mListCursor) {
		this.mListCursor = mListCursor;
	}

	public void addRowItems(ArrayList<Friend> friendList) {
		mRowItems.addAll(friendList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Friend item = mRowItems.get(position);

		View row = convertView;
		if (row == null) {
			row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.holder_friend, null);
			mHolder = new SnsFriendViewHolder(row);
			row.setTag(mHolder);
		} else {
			mHolder = (SnsFriendViewHolder) row.getTag();
		}
		mHolder.getNameText().setText(item.getName());

		// a pre-checked item is moved into the list's checked state once, and its id then leaves
		// the old list, which the confirm handler sends besides the checked rows
		boolean check = item.getchecked();

		if (check) {
			((ListView) parent).setItemChecked(position, check);
			item.setChecked(false);
			((SnsFriendActivity) mContext).removeListItem(item.getId());
		} else {
			// Otherwise the checkbox mirrors whatever the ListView records for this position.
			check = ((ListView) parent).isItemChecked(position);
		}
		
		mHolder.getCheck().setChecked(check);
		// The checkbox takes no focus or clicks, so taps go to the list row instead of toggling
		// the box apart from the ListView's state.
		mHolder.getCheck().setFocusable(false);
		mHolder.getCheck().setClickable(false);
		// The image view carries its row's loading bar as its tag. Its drawable is cleared before
		// the download so a recycled row does not show the previous friend's picture while
		// loading.
		mHolder.getProfileImage().setTag(mHolder.getLoadingBar());
		mHolder.getProfileImage().setImageDrawable(null);
		imageloader.download(item.getPictureUrl(), mHolder.getProfileImage());

		return row;
	}

	@Override
	public int getCount() {
		// mRowItems must be non-null, as passed to the constructor.
		return mRowItems.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
