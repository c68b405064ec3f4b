// Stand-in for Google's MapView under Robolectric: Play services' map renderer is absent, so the view draws nothing and hands out an in-memory GoogleMap.
package ru.taltavia.faktura.multibank.start.maps;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapView extends ShadowViewGroup {

	/**
	 * Created on the first getMapAsync call and then kept, so every callback and getMap return the
	 * same instance; it stays null until then.
	 */
	private GoogleMap map;

	/** The map this view handed out (null before getMapAsync). */
	public GoogleMap getMap() {
		return map;
	}

	/**
	 * Hands the map to the callback at once, before this method returns, so code waiting for
	 * onMapReady runs inside this call.
	 */
	@Implementation
	protected void getMapAsync(OnMapReadyCallback callback) {
		if (map == null) {
			map = new GoogleMap(null);
		}
		callback.onMapReady(map);
	}

	/**
	 * The lifecycle calls below are all empty, so the view can follow its owner's lifecycle
	 * without a map renderer.
	 */
	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
	}

	@Implementation
	protected void onStart() {
	}

	@Implementation
	protected void onResume() {
	}

	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onStop() {
	}

	@Implementation
	protected void onDestroy() {
	}

	@Implementation
	protected void onLowMemory() {
	}

	@Implementation
	protected void onSaveInstanceState(Bundle outState) {
	}
}
