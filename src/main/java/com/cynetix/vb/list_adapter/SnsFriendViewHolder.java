/*
 * Wraps one friend row and finds its image, checkbox, loading bar and name views the first time
 * each is requested. Each view is cached in a field so recycled rows skip repeated lookups. A
 * lookup that finds nothing stays null and is tried again on the next call.
 */
package com.cynetix.vb.list_adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetix.vb.R;

public class SnsFriendViewHolder {
	private View row;
	
	private ImageView profileImage = null;
	private CheckBox checkBox = null;
	private ProgressBar loadingBar = null;
	private TextView nameText = null;
	
	public SnsFriendViewHolder(View row) {
		this.row = row;
	}

	public ImageView getProfileImage() {
		if (profileImage == null) {
			profileImage = (ImageView) row.findViewById(R.id.profile_image);
		}
		return profileImage;
	}

	public CheckBox getCheck() {
		if (checkBox == null) {
			checkBox = (CheckBox) row.findViewById(R.id.friend_check);
		}
		return checkBox;
	}

	public TextView getNameText() {
		if (nameText == null) {
			nameText = (TextView) row.findViewById(R.id.friend_name);
		}
		return nameText;
	}
	
	public ProgressBar getLoadingBar() {
		if (loadingBar == null) {
			loadingBar = (ProgressBar) row.findViewById(R.id.loading_prg_bar);
		}
		return loadingBar;
	}
	
}
