/*
 * Network callback whose success receives a single String, with failures going to the inherited
 * error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSDocumentIdNetworkCallback extends DSSCallback {

    void success(String operationId);

}
