/*
 * Network callback that delivers one DSSCertificate on success, with failures going to the
 * inherited error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSCertificate;

public interface DSSCertificateNetworkCallback extends DSSCallback {

    void success(DSSCertificate certificate);
}
