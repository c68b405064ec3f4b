/*
 * Network callback that delivers an array of DSSOperation on success, with failures going to the
 * inherited error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSOperation;

public interface DSSOperationsNetworkCallback extends DSSCallback {

    void success(DSSOperation[] operations);
}
