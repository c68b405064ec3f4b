/*
 * Callback for an approve request: success and error each receive the request concerned.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager;

public interface DSSApproveRequestNetworkCallback {

    void success(DSSOperationsManager.ApproveRequest request);
    void error(DSSOperationsManager.ApproveRequest request);
}
