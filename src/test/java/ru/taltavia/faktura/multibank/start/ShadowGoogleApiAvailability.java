// Stand-in for Google Play services' availability under Robolectric (Play services are Google-signed and absent here).
package ru.taltavia.faktura.multibank.start;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device has Play services, as a phone that gets the bank's pushes does. */
@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class ShadowGoogleApiAvailability {

	/**
	 * Both overloads answer ConnectionResult.SUCCESS whatever context is passed, so code that
	 * checks for Play services under Robolectric goes on as it would on a device that has them.
	 */
	@Implementation
	protected int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * The minimum version is ignored as well: no installed version is compared, so every minimum
	 * passes.
	 */
	@Implementation
	protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
		return ConnectionResult.SUCCESS;
	}
}
