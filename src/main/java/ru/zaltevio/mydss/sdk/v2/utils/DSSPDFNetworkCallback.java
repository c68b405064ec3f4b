/*
 * Network callback whose success receives a byte array and an int size, with failures going to the
 * inherited error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSPDFNetworkCallback extends DSSCallback {

    void success(byte[] data, int size);
}
