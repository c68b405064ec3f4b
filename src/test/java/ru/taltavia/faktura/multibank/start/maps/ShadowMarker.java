// Stand-in for Google's Marker under Robolectric (no Play services' renderer behind it): holds its options and tag.
package ru.taltavia.faktura.multibank.start.maps;

import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Marker.class, isInAndroidSdk = false)
public class ShadowMarker {

	/**
	 * position and title are package-private, left for code in this package to fill; until then
	 * both getters return null.
	 */
	LatLng position;
	String title;
	private Object tag;

	/**
	 * Empty, so the delegate passed to the real constructor is never kept or called.
	 */
	@Implementation
	protected void __constructor__(zzt delegate) {
	}

	@Implementation
	protected LatLng getPosition() {
		return position;
	}

	@Implementation
	protected String getTitle() {
		return title;
	}

	/**
	 * The tag is only stored here and returned as given.
	 */
	@Implementation
	protected void setTag(Object tag) {
		this.tag = tag;
	}

	@Implementation
	protected Object getTag() {
		return tag;
	}
}
