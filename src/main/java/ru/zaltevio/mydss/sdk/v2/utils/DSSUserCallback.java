/*
 * Adds to the user network callback an error overload that receives a DSSError, next to the
 * network one.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSUserCallback extends DSSUserNetworkCallback {

    void error(DSSError error);
}
