// Stand-in for Google's Polyline under Robolectric (no Play services' renderer behind it): holds its points.
package ru.taltavia.faktura.multibank.start.maps;

import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.List;

@Implements(value = Polyline.class, isInAndroidSdk = false)
public class ShadowPolyline {

	/**
	 * The Polyline this shadow belongs to, compared against the map's list in remove.
	 */
	@RealObject
	private Polyline real;
	/**
	 * map and points are package-private, for code in this package to set.
	 */
	ShadowGoogleMap map;
	List<LatLng> points;

	@Implementation
	protected void __constructor__(zzz delegate) {
	}

	@Implementation
	protected List<LatLng> getPoints() {
		return points;
	}

	@Implementation
	protected void remove() {
		// Drops entries by identity, not by equals, so only this very Polyline leaves the map's
		// polylines list, every occurrence of it.
		map.polylines.removeIf(line -> line == real);
	}
}
