/*
 * Reports whether biometric authentication can be used, through one shared instance that is
 * created on the first getInstance call and reused afterwards.
 */
package ru.zaltevio.mydss.sdk.v2;

import androidx.biometric.BiometricManager;

public class BiometryUtils {

    private static BiometryUtils sInstance;

    private BiometryUtils() {}

    public static BiometryUtils getInstance() {
        if (sInstance == null) {
            sInstance = new BiometryUtils();
        }
        return sInstance;
    }

    public boolean isBiometryAvailable() {
        // Yields false when MyDss has no instance; otherwise true only when BiometricManager,
        // built from that instance's context, answers BIOMETRIC_SUCCESS.
        return MyDss.getInstance() != null &&
                BiometricManager.from(MyDss.getInstance().getContext())
                .canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
