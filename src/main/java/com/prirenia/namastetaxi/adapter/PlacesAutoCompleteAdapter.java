/*
 * Supplies place suggestions to an auto-complete field by geocoding the typed text. The filter
 * looks up addresses off the main thread, then replaces the adapter's items with the first address
 * line of each match.
 */
package com.prirenia.namastetaxi.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	private Context context;

	public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// Asks for at most five matches. Any lookup failure is logged and leaves an empty
				// list, so the suggestions just clear. A null constraint returns empty results.
				if (constraint != null) {
					ArrayList<String> place_list = new ArrayList<String>();
					try {
						List<Address> address_list = new Geocoder(context)
								.getFromLocationName(constraint.toString(), 5);
						for (Address address : address_list) {
							place_list.add(address.getAddressLine(0));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					filterResults.values = place_list;
					filterResults.count = place_list.size();
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// It clears first, so a query with no matches removes the previous suggestions.
				clear();
				if (results != null && results.count > 0) {
					addAll((List<String>) results.values);
				}
			}
		};
	}
}
