/*
 * Network callback that delivers a DSSOperationsHistory on success, with failures going to the
 * inherited error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSOperationsHistory;

public interface DSSOperationsHistoryCallback extends DSSCallback {

    void success(DSSOperationsHistory operations);
}
