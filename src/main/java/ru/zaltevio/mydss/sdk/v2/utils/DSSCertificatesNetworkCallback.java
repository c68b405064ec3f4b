/*
 * Network callback that delivers an array of DSSCertificate on success, with failures going to the
 * inherited error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSCertificate;

public interface DSSCertificatesNetworkCallback extends DSSCallback {

    void success(DSSCertificate[] certificates);

}
