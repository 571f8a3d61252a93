/*
 * Feeds the rides history ListView, one row per RideHistory showing the booking time and the
 * pickup and drop locations. The list is replaced as a whole through clear and add, and rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.prirenia.namastetaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirenia.namastetaxi.R;
import com.prirenia.namastetaxi.common.Util;
import com.prirenia.namastetaxi.model.RideHistory;

import java.util.ArrayList;

public class RidesHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<RideHistory> history_list = new ArrayList<RideHistory>();
	
	public RidesHistoryAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void add(ArrayList<RideHistory> history_list) {
		// Stores the caller's list reference, not a copy.
		this.history_list = history_list;
	}

	public void clear() {
		this.history_list = new ArrayList<RideHistory>();
	}

	@Override
	public int getCount() {
		return history_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through getItem; any caller gets null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when no recycled view is passed in; recycled rows reuse the
		// holder set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.rides_history_adapter, null);
			holder.datetime_txt = (TextView) convertView.findViewById(R.id.datetime_txt);
			holder.pickup_loc_txt = (TextView) convertView.findViewById(R.id.pickup_loc_txt);
			holder.drop_loc_txt = (TextView) convertView.findViewById(R.id.drop_loc_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reformats the stored booking time from "yyyy-MM-dd HH:mm" into "dd MMM yyyy HH:mm", so a
		// month number becomes an abbreviated month name.
		holder.datetime_txt.setText(Util.changeDateFormat(history_list.get(position).getDate(), "yyyy-MM-dd HH:mm", "dd MMM yyyy HH:mm"));
		// The "Drop : " and "Pickup : " labels are prefixed in code rather than held in the
		// layout.
		holder.drop_loc_txt.setText("Drop : "+history_list.get(position).getDrop_loc());
		holder.pickup_loc_txt.setText("Pickup : "+history_list.get(position).getPickup_loc());
		
		return convertView;
	}

	private class ViewHolder {
		TextView datetime_txt, pickup_loc_txt, drop_loc_txt;
	}
}
