/*
 * Lays out postings in rows of two side-by-side slots, plus one trailing slot that shows a "more"
 * button instead of a posting. getView maps row r, slot i to data index r*2+i, and both the row
 * count and the visibility rules for each slot follow from that mapping. The play position set
 * through setPlayPosition picks the one slot whose stop button shows in place of its play button.
 * Click listeners come in through the setters: the more listener goes on every slot, and the play
 * and stop listeners go only on slots that hold a posting.
 */
package com.cynetix.vb.list_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetix.vb.R;
import com.cynetix.vb.data.ResPosting;
import com.cynetix.vb.util.Util;

import java.util.ArrayList;

public class PublicHorizontalListAdapter extends BaseAdapter {
	/**
	 * Slots per row. It is also the length of every ViewHolder array and the divisor that turns a
	 * data index into a slot index.
	 */
	private static final int PUBLIC_LIST_VISIBLE_COUNT = 2;
	private ArrayList<ResPosting> m_data = null;
	private View.OnClickListener mPlayListener = null;
	private View.OnClickListener mStopListener = null;
	private View.OnClickListener mMoreListener = null;
	/**
	 * Data index of the slot shown as playing; -1 matches no slot.
	 */
	private int m_nPublicPlayPosition = -1;

	/**
	 * Sends a click to the play or stop listener, depending on which button the slot shows. It
	 * reads the holder from the holder_key tag and the data index from the position_key tag on the
	 * clicked view, and position % 2 picks the slot, so index 3 maps to slot 1.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag(R.id.holder_key);
			Integer position = (Integer) v.getTag(R.id.position_key);
			// a visible play button means this slot is not playing yet
			if (holder.play[position % PUBLIC_LIST_VISIBLE_COUNT].getVisibility() == View.VISIBLE) {
				mPlayListener.onClick(v);
			} else {
				mStopListener.onClick(v);
			}
		}
	};
	
	@Override
	public int getCount() {
		// Counts the rows needed for all postings plus the more slot, i.e. ceil((size+1)/2). Size
		// 3 gives 4/2 + 0 = 2 rows, size 4 gives 5/2 + 1 = 3 rows, and an empty list still gives
		// one row holding only the more slot.
		return (m_data == null) ? 0 : ((m_data.size()+1)/2) + (((m_data.size()+1)%2 > 0) ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder holder;
		
		// A new row inflates the layout once and resolves each slot's views by an id name built
		// from a prefix and the slot number, e.g. public_play_1 for slot 1's play button.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.holder_public, null);
			for(int i=0; i<PUBLIC_LIST_VISIBLE_COUNT; i++) {
				holder.layout[i] = (LinearLayout) convertView.findViewById(Util.getResID(context, "public_layout_"+i, "id"));
				holder.play[i] = (Button) convertView.findViewById(Util.getResID(context, "public_play_"+i, "id"));
				holder.stop[i] = (Button) convertView.findViewById(Util.getResID(context, "public_stop_"+i, "id"));
				holder.id[i] = (TextView) convertView.findViewById(Util.getResID(context, "public_id_"+i, "id"));
				holder.time[i] = (TextView) convertView.findViewById(Util.getResID(context, "public_time_"+i, "id"));
				holder.more[i] = (FrameLayout) convertView.findViewById(Util.getResID(context, "more_"+i, "id"));
				holder.item[i] = (LinearLayout) convertView.findViewById(Util.getResID(context, "public_item_"+i, "id"));
			}
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		int nDataPosition;
		for(int i=0; i<PUBLIC_LIST_VISIBLE_COUNT; i++) {
			nDataPosition = (position * PUBLIC_LIST_VISIBLE_COUNT) + i;
			// Only the slot matching the play position shows stop. For example, play position 3
			// flips row 1, slot 1, and every other slot shows play.
			holder.play[i].setVisibility((m_nPublicPlayPosition == nDataPosition) ? View.INVISIBLE : View.VISIBLE);
			holder.stop[i].setVisibility((m_nPublicPlayPosition == nDataPosition) ? View.VISIBLE : View.INVISIBLE);
			
			// Only slots past the more slot are hidden. With 4 postings, index 4 stays visible as
			// the more slot and index 5 becomes invisible; INVISIBLE still takes up its space in
			// the row.
			holder.layout[i].setVisibility( (nDataPosition > m_data.size()) ? View.INVISIBLE : View.VISIBLE );
			
			// the slot right after the last item shows the "more" button
			holder.more[i].setVisibility( (nDataPosition >= m_data.size()) ? View.VISIBLE : View.GONE );
			holder.item[i].setVisibility( (nDataPosition >= m_data.size()) ? View.GONE : View.VISIBLE );
			holder.more[i].setOnClickListener(mMoreListener);
			
			// Only slots with a posting get listeners, tags and text. The play button carries the
			// stream URL and the data index (not the row position) for the play listener to read.
			if(nDataPosition < m_data.size()) {
					ResPosting data = m_data.get(nDataPosition);
					holder.play[i].setOnClickListener(mPlayListener);
					holder.stop[i].setOnClickListener(mStopListener);
					holder.play[i].setTag(R.id.stream_url_key, data.getStreamUrl());
					holder.play[i].setTag(R.id.position_key, nDataPosition);
					holder.time[i].setText(Util.GetDifferenceOfDate(data.getRegDate()));						
					// The shown ID comes from the first account only. With no accounts the text is
					// cleared, so a recycled view keeps no old name.
					if(data.getAccList() != null && !data.getAccList().isEmpty())
						holder.id[i].setText(Util.getPublicID( data.getAccList().get(0).getUserName() ));
					else
						holder.id[i].setText("");
			}
		}
		
		return convertView;
	}
	
	public void setData(ArrayList<ResPosting> data) {
		m_data = data;
	}
	
	public void setPlayListener(View.OnClickListener l) {
		mPlayListener = l;
	}
	
	public void setStopListener(View.OnClickListener l) {
		mStopListener = l;
	}
	
	public void setMoreListener(View.OnClickListener l){
		mMoreListener = l;
	}
	
	public void setPlayPosition(int nPosition) {
		m_nPublicPlayPosition = nPosition;
	}
	
	public int getPlayPosition() {
		return m_nPublicPlayPosition;
	}
	
	/**
	 * Each array holds one view per slot, indexed by slot number from 0 to
	 * PUBLIC_LIST_VISIBLE_COUNT-1.
	 */
	public class ViewHolder {
		LinearLayout []layout;
		Button []play;
		Button []stop;
		TextView []id;
		TextView []time;
		FrameLayout []more;
		LinearLayout []item;
		public ViewHolder() {
			layout = new LinearLayout[PUBLIC_LIST_VISIBLE_COUNT];
			play = new Button[PUBLIC_LIST_VISIBLE_COUNT];
			stop = new Button[PUBLIC_LIST_VISIBLE_COUNT];
			id = new TextView[PUBLIC_LIST_VISIBLE_COUNT];
			time = new TextView[PUBLIC_LIST_VISIBLE_COUNT];
			more = new FrameLayout[PUBLIC_LIST_VISIBLE_COUNT];
			item = new LinearLayout[PUBLIC_LIST_VISIBLE_COUNT];
		}
	}
}
