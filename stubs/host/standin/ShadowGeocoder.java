// Stand-in for Android's geocoding service, which answers nothing under Robolectric:
// a Robolectric shadow of android.location.Geocoder (named in robolectric.properties)
// that looks names and positions up in a list of places that a test or run fills as the map's data.
package standin;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoder {

	private static final List<Address> places = new ArrayList<Address>();

	public static void addPlace(String name, double lat, double lng) {
		Address place = new Address(Locale.getDefault());
		place.setFeatureName(name);
		place.setAddressLine(0, name);
		place.setLatitude(lat);
		place.setLongitude(lng);
		places.add(place);
	}

	// the tests call it before each test: Robolectric calls no resetter of a shadow named in robolectric.properties
	public static void reset() {
		places.clear();
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		List<Address> found = new ArrayList<Address>();
		for (Address place : places) {
			if (found.size() < max && place.getFeatureName().toLowerCase().contains(name.toLowerCase()))
				found.add(place);
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(final double lat, final double lng, int max) {
		List<Address> found = new ArrayList<Address>(places);
		found.sort(Comparator.comparingDouble(place -> Math.hypot(place.getLatitude() - lat, place.getLongitude() - lng)));
		return found.subList(0, Math.min(max, found.size()));
	}
}
