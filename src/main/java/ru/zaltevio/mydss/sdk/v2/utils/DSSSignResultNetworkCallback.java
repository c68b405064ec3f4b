/*
 * Network callback that delivers an array of SignResults on success, with failures going to the
 * inherited error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager;

public interface DSSSignResultNetworkCallback extends DSSCallback {

    void success(DSSOperationsManager.SignResults[] results);

}
