// Stand-in for Google's CameraUpdateFactory under Robolectric (no Play services' renderer behind it): an update remembers the bounds it moves to.
package ru.taltavia.faktura.multibank.start.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * isInAndroidSdk = false lets Robolectric shadow this Play services class, which is not part of
 * the Android framework.
 */
@Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
public class ShadowCameraUpdateFactory {

	/**
	 * With weak keys an entry goes once its update is no longer referenced; the map is static, so
	 * every test in the run shares it.
	 */
	private static final Map<CameraUpdate, Object> TARGETS = new WeakHashMap<>();

	/**
	 * Size and padding are dropped; only the bounds are remembered.
	 */
	@Implementation
	protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return update(bounds);
	}

	/**
	 * Gives null for an update this shadow did not make.
	 */
	static Object targetOf(CameraUpdate update) {
		return TARGETS.get(update);
	}

	/**
	 * Builds a real CameraUpdate around the wrapped target, then records that target for this
	 * exact object.
	 */
	private static CameraUpdate update(Object target) {
		CameraUpdate update = ReflectionHelpers.callConstructor(CameraUpdate.class,
				ReflectionHelpers.ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(target)));
		TARGETS.put(update, target);
		return update;
	}
}
