// Stand-in for Google's GoogleMap under Robolectric (no Play services' renderer behind it): keeps markers, polylines, camera target and listeners in memory.
package ru.taltavia.faktura.multibank.start.maps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * All map state lives on this shadow, so a test reads it back by extracting the shadow from the
 * map.
 */
@Implements(value = GoogleMap.class, isInAndroidSdk = false)
public class ShadowGoogleMap {

	/**
	 * Package-private so other shadows in this package can reach the lists; the getters below hand
	 * out copies.
	 */
	final List<Marker> markers = new ArrayList<>();
	final List<Polyline> polylines = new ArrayList<>();
	private Object cameraTarget;
	private GoogleMap.OnMarkerClickListener markerClickListener;

	/**
	 * Left empty, so the map needs no working delegate and runs only on this shadow's fields.
	 */
	@Implementation
	protected void __constructor__(IGoogleMapDelegate delegate) {
	}

	@Implementation
	protected Marker addMarker(MarkerOptions options) {
		// The marker has no delegate; its position and title are kept on its own shadow.
		Marker marker = new Marker(null);
		ShadowMarker shadow = Shadow.extract(marker);
		shadow.position = options.getPosition();
		shadow.title = options.getTitle();
		markers.add(marker);
		return marker;
	}

	@Implementation
	protected Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(null);
		ShadowPolyline shadow = Shadow.extract(polyline);
		// The polyline's shadow keeps a link back to this map.
		shadow.map = this;
		// The points are copied, so later changes to the options' list do not reach the polyline.
		shadow.points = new ArrayList<>(options.getPoints());
		polylines.add(polyline);
		return polyline;
	}

	@Implementation
	protected void clear() {
		// The camera target and the click listener are kept through a clear.
		markers.clear();
		polylines.clear();
	}

	@Implementation
	protected void moveCamera(CameraUpdate update) {
		// Becomes null when the update did not come from ShadowCameraUpdateFactory.
		cameraTarget = ShadowCameraUpdateFactory.targetOf(update);
	}

	@Implementation
	protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<>(polylines);
	}

	/** The bounds the camera was last moved to. */
	public Object getCameraTarget() {
		return cameraTarget;
	}

	/** A tap on the marker, as the renderer reports it. */
	public boolean clickMarker(Marker marker) {
		// Returns false when no listener is set; otherwise it returns whatever the listener
		// returns.
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
