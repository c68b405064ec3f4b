/*
 * Callback for device approval: success receives the Action, and failures arrive as either a
 * DSSError or a DSSNetworkError.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSDevicesManager;

public interface DSSDeviceApprovalCallback extends DSSCallback {

    void success(DSSDevicesManager.Action action);
    void error(DSSError error);

}
