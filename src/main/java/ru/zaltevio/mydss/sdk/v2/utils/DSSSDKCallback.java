/*
 * Adds to the no-result network callback an error overload that receives a DSSError for SDK-level
 * failures.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSSDKCallback extends DSSNetworkCallback {

    void error(DSSError error);
}
