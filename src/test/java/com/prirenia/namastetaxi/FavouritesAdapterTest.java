/*
 * Checks a favourites row. A tagged favourite shows its tag and location. A favourite with an
 * empty tag hides the tag view but still shows its location.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirenia.namastetaxi.adapter.FavouritesAdapter;
import com.prirenia.namastetaxi.model.FavModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAdapterTest {

	@Test
	public void rowShowsTagAndHidesAnEmptyOne() {
		FavouritesAdapter adapter = new FavouritesAdapter(RuntimeEnvironment.getApplication());
		ArrayList<FavModel> fav_list = new ArrayList<FavModel>();
		fav_list.add(fav("Home", "MG Road, Bengaluru"));
		fav_list.add(fav("", "Airport, Bengaluru"));
		// The adapter takes the whole list in one call.
		adapter.add(fav_list);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		View home = adapter.getView(0, null, parent);
		assertEquals("Home", ((TextView) home.findViewById(R.id.tag_txt)).getText().toString());
		assertEquals("MG Road, Bengaluru", ((TextView) home.findViewById(R.id.loc_txt)).getText().toString());
		// Passing the first row back as the recycled view checks that a reused view is updated for
		// the new item, including hiding its tag.
		View airport = adapter.getView(1, home, parent);
		assertEquals(View.GONE, airport.findViewById(R.id.tag_txt).getVisibility());
		assertEquals("Airport, Bengaluru", ((TextView) airport.findViewById(R.id.loc_txt)).getText().toString());
	}

	private static FavModel fav(String tag, String loc) {
		FavModel fav = new FavModel();
		fav.setTag(tag);
		fav.setFav_loc(loc);
		return fav;
	}
}
