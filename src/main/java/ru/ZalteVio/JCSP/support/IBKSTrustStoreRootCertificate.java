/*
 * Holds an update identifier and a shared trust certificate list.
 */
package ru.ZalteVio.JCSP.support;

import java.util.List;

public interface IBKSTrustStoreRootCertificate {
    String UPDATE_ID = "update_002";
    List TRUST_CERTS = new TrustCertificateList();
}
