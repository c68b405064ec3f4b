/*
 * Sends an approve or a reject request for one device, each through its own NetworkService method
 * keyed by the device's key ID, but only while the device status is ApproveRequired. A null device
 * or any other status reports DSSNetworkError 3 to the callback and makes no network call.
 */
package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

public class DSSDevicesManagerNonQual {

  public static void approve(DSSUser user, DSSDevice device, DSSNetworkCallback callback) {
    if (device != null && device.getStatus() == DSSDevice.DSSDeviceStatus.ApproveRequired) {
      NetworkService.getInstance().sendStringRequest(user, device.getMyDSSKeyID(), callback);
    } else {
      if (callback != null) {
        callback.error(new DSSNetworkError(3));
      }
    }
  }

  public static void reject(DSSUser user, DSSDevice device, DSSNetworkCallback callback) {
    if (device != null && device.getStatus() == DSSDevice.DSSDeviceStatus.ApproveRequired) {
      NetworkService.getInstance().sendStringRequestOther(user, device.getMyDSSKeyID(), callback);
    } else {
      callback.error(new DSSNetworkError(3));
    }
  }
}
