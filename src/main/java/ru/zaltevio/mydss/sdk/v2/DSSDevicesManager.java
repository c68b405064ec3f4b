/*
 * Runs a three-stage device approval flow through the shared static options. processAwaitingDevice
 * switches on options.flow: INIT shows the scanner, SCANNER matches a scanned QR key ID against
 * the user's device list, and FINISH approves or rejects the matched device. step sets the next
 * flow, merges new Options and re-enters processAwaitingDevice, so each stage runs as a separate
 * call. Every outcome of FINISH clears options, so the next call starts again at INIT.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.HashMap;

import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceApprovalCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

public class DSSDevicesManager {

  static final String TAG = "DSSDevicesManager";

  /**
   * Flow state shared by all callers. It is null until checkOptions or initOptions creates it, and
   * it goes back to null whenever clearOptions ends a flow.
   */
  protected static Options options;

  // ------------------------------------------------------------------------------
  // INITIALIZATION
  // ------------------------------------------------------------------------------

  protected static void checkOptions() {
    if (options == null) {
      initOptions(null);
    }
  }

  protected static void clearOptions() {
    options = null;
  }

  /**
   * Returns null when sourceType does not recognise the string. Only a brace-wrapped string
   * reaches the api importer, so "{...}" is imported while "[...]" yields null.
   */
  protected static DSSDevice importDevice(String data) {
    SourceType s = sourceType(data);
    if (s != null) {
      DeviceImporter importer = s.getImporter();
      return importer.importDevice(data);
    }
    return null;
  }

  /**
   * A null newOptions always produces a fresh Options with flow INIT and every other field null. A
   * non-null one is merged by update, and options is created first if none exists.
   */
  protected static void initOptions(Options newOptions) {
    if (options == null || newOptions == null) {
      options = new Options();
    }
    if (newOptions != null) {
      options.update(newOptions);
    }
  }

  public static void listDevices(DSSUser user, DSSDevicesNetworkCallback callback) {
    NetworkService.getInstance().fetchDevices(user, callback);
  }

  // ------------------------------------------------------------------------------
  // APPROVE FLOW
  // ------------------------------------------------------------------------------

  public static void processAwaitingDevice(DSSUser user, DSSDeviceApprovalCallback callback) {
    Method method = Method.processAwaitingDevice;
    checkOptions();
    // User and callback are rebound on every call, including re-entry from step, while flow and
    // the device found at SCANNER persist in options.
    options.user = user;
    options.callback = callback;
    switch (options.flow) {
      case INIT:
        {
          // Запускаем UI
          UIManager.showDeviceScanner(MyDss.getInstance().getContext(), method, options);
          break;
        }
      case SCANNER:
        {
          // Only a well-formed new-device QR goes further. Any other scan reports nothing to the
          // callback and leaves the flow at SCANNER.
          DSSQRCode qr = MyDss.analyzeQR(options.qr);
          if ((qr instanceof DSSQRCodeNewDevice) && qr.isCorrect()) {
            UIManager.notifyClose(false);
            UIManager.startLoader(false, MyDss.getInstance().getContext(), method, options);
            final DSSQRCodeNewDevice qrCode = (DSSQRCodeNewDevice) qr;
            final String kid = qrCode.getKid();
            listDevices(
                options.user,
                new DSSDevicesNetworkCallback() {
                  @Override
                  public void error(DSSNetworkError error) {
                    UIManager.notifyClose(false);
                    Utilities.reportNetworkError(callback, error);
                  }

                  @Override
                  public void success(DSSDevice[] devices) {
                    UIManager.notifyClose(false);
                    if (devices == null || devices.length == 0) {
                      Logger2.logError(TAG, "No registered devices detected");
                      Utilities.reportError(callback, 1);
                    } else {
                      DSSDevice found = null;
                      // Key IDs are compared case-insensitively and the first match wins, so kid
                      // "ab12" matches a device whose key ID is "AB12".
                      for (final DSSDevice device : devices) {
                        if (device.getMyDSSKeyID().equalsIgnoreCase(kid)) {
                          found = device;
                          break;
                        }
                      }
                      if (found != null) {
                        // Only a device that is still awaiting approval is kept for FINISH. A
                        // matched device in any other status reports error 29 instead.
                        if (found.getStatus() == DSSDevice.DSSDeviceStatus.ApproveRequired) {
                          // The awaiting-device screen and the later FINISH stage read kid, the
                          // printable QR data and the device from options. update never copies
                          // device, so it survives the merge in step.
                          options.kid = kid;
                          options.deviceData = qrCode.getPrintableData();
                          options.device = found;
                          UIManager.showAwaitingDevice(MyDss.getInstance().getContext(), method, options);
                        } else {
                          Utilities.reportError(callback, 29);
                        }
                      } else {
                        Logger2.logWarning(TAG, "No unapproved devices found with kid = " + kid);
                        Utilities.reportError(callback, 30);
                      }
                    }
                  }
                });
          }
          break;
        }
      case FINISH:
        {
          UIManager.notifyClose(false);
          // Проверяем, что пользователь готов к подписи
          if (!options.user.isReadyToSign()) {
            DSSDevicesManager.clearOptions();
            Utilities.reportError(callback, 5);
            return;
          }
          // Включаем загрузчик
          UIManager.startLoader(false, MyDss.getInstance().getContext(), method, options);
          // options.action comes from the Options merged in by step. A null action falls through
          // to the last branch and ends the flow with error 1.
          if (options.action == Action.Approve) {
            // Both outcomes clear options before notifying the callback, so a callback that starts
            // a new approval begins at INIT.
            DSSDevicesManagerNonQual.approve(
                options.user,
                options.device,
                new DSSNetworkCallback() {
                  @Override
                  public void error(DSSNetworkError error) {
                    UIManager.notifyClose(false);
                    DSSDevicesManager.clearOptions();
                    Utilities.reportNetworkError(callback, error);
                  }

                  @Override
                  public void success() {
                    UIManager.notifyClose(false);
                    DSSDevicesManager.clearOptions();
                    Utilities.notifyApprovalSuccess(callback, Action.Approve);
                  }
                });
          } else if (options.action == Action.Reject) {
            DSSDevicesManagerNonQual.reject(
                options.user,
                options.device,
                new DSSNetworkCallback() {
                  @Override
                  public void error(DSSNetworkError error) {
                    UIManager.notifyClose(false);
                    DSSDevicesManager.clearOptions();
                    Utilities.reportNetworkError(callback, error);
                  }

                  @Override
                  public void success() {
                    UIManager.notifyClose(false);
                    DSSDevicesManager.clearOptions();
                    Utilities.notifyApprovalSuccess(callback, Action.Reject);
                  }
                });
          } else {
            UIManager.notifyClose(false);
            DSSDevicesManager.clearOptions();
            Utilities.reportError(callback, 1);
          }
          break;
        }
    }
  }

  /**
   * revoke does no status check, unlike approve and reject. A null device reports error 3 only
   * when a callback was given; otherwise the call just returns.
   */
  public static void revoke(DSSUser user, DSSDevice device, DSSNetworkCallback callback) {
    if (device != null) {
      NetworkService.getInstance().sendStringRequestAlt(user, device.getMyDSSKeyID(), callback);
    } else if (callback != null) {
      callback.error(new DSSNetworkError(3));
    }
  }

  /**
   * Classifies by the outer braces only: "{}" and "{\"a\":1}" return api, while null, empty or
   * "[1]" return null. The content in between is not validated here.
   */
  protected static SourceType sourceType(String source) {
    if (source != null && !source.isEmpty() && source.startsWith("{") && source.endsWith("}")) {
      return SourceType.api;
    }
    return null;
  }

  // ------------------------------------------------------------------------------
  // PRIMARY FLOW CONTROL METHOD
  // ------------------------------------------------------------------------------

  protected static void step(Method method, Flow flow, Options newOptions) {
    // options must already exist here, because flow is written before initOptions runs. With a
    // null newOptions, initOptions replaces options with a fresh Options, so the flow just set is
    // dropped and the stage runs as INIT.
    options.flow = flow;
    initOptions(newOptions);
    switch (method) {
      case processAwaitingDevice:
        {
          processAwaitingDevice(options.user, options.callback);
          break;
        }
    }
  }

  // ------------------------------------------------------------------------------
  // INTERNAL ONLY
  // ------------------------------------------------------------------------------

  protected static class Options {
    /**
     * user and callback identify the current caller and flow is the stage processAwaitingDevice
     * runs next. qr is the scan text analysed at SCANNER, kid, deviceData and device describe the
     * matched device, and action picks approve or reject at FINISH.
     */
    DSSUser user;
    DSSDeviceApprovalCallback callback;
    Flow flow = Flow.INIT;
    String qr;
    String kid;
    HashMap<String, String> deviceData;
    DSSDevice device;
    Action action;

    public Options() {}

    /**
     * flow and device are not copied, so the flow argument of step and the device found at SCANNER
     * survive the merge. Every other field, null included, overwrites the current value.
     */
    protected void update(Options newOne) {
      this.user = newOne.user;
      this.callback = newOne.callback;
      this.qr = newOne.qr;
      this.kid = newOne.kid;
      this.deviceData = newOne.deviceData;
      this.action = newOne.action;
    }
  }

  enum SourceType {
    api;

    public DeviceImporter getImporter() {
      switch (this) {
        case api:
          return new DSSDeviceApiImporter();
      }
      return null;
    }
  }

  protected static enum Method {
    processAwaitingDevice
  }

  public static enum Action {
    Approve,
    Reject
  };

  protected static enum Flow {
    INIT,
    SCANNER,
    FINISH,
  }
}
