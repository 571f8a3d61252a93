/*
 * Feeds a ListView with favourite locations, one row per FavModel showing an optional tag above
 * the location text. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.prirenia.namastetaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirenia.namastetaxi.R;
import com.prirenia.namastetaxi.model.FavModel;

import java.util.ArrayList;

public class FavouritesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<FavModel> fav_list = new ArrayList<FavModel>();
	
	public FavouritesAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void add(ArrayList<FavModel> fav_list) {
		// Keeps the caller's list itself rather than a copy, so later changes to it appear after
		// notifyDataSetChanged.
		this.fav_list = fav_list;
	}

	public void clear() {
		this.fav_list = new ArrayList<FavModel>();
	}

	@Override
	public int getCount() {
		return fav_list.size();
	}

	@Override
	public Object getItem(int position) {
		return fav_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows have no stable ids.
		return 0;
	}

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views looked up only when there is no recycled view;
		// otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.favourite_adapter, null);
			holder.tag_txt = (TextView) convertView.findViewById(R.id.tag_txt);
			holder.loc_txt = (TextView) convertView.findViewById(R.id.loc_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An empty tag hides the tag view; it is made visible again in the else branch because
		// recycled rows may have it hidden. The tag must be non-null.
		if(fav_list.get(position).getTag().equals(""))
			holder.tag_txt.setVisibility(View.GONE);
		else{
			holder.tag_txt.setVisibility(View.VISIBLE);
			holder.tag_txt.setText(fav_list.get(position).getTag());
		}
			
		holder.loc_txt.setText(fav_list.get(position).getFav_loc());
		
		return convertView;
	}

	private class ViewHolder {
		TextView tag_txt;
		TextView loc_txt;
	}
}
