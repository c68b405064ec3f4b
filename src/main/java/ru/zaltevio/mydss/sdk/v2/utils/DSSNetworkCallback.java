/*
 * Network callback for calls with no result: success takes no arguments, and failures go to the
 * inherited error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

public interface DSSNetworkCallback extends DSSCallback {

    void success();
}
