/*
 * QR-code callback: success gives a DSSQRCodeKinit, error gives a DSSError rather than a network
 * error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSQRCodeKinit;

public interface DSSQRCodeCallback {

    void error(DSSError error);
    void success(DSSQRCodeKinit kinit);
}
