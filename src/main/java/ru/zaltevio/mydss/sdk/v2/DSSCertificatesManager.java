package ru.zaltevio.mydss.sdk.v2;

import java.util.HashMap;

import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;

public class DSSCertificatesManager {

    /**
     * Revocation reason
     */
    public enum RevokeReason {
        /**
         * No reason specified.
         */
        CRL_REASON_UNSPECIFIED,
        /**
         * Compromised private key.
         */
        CRL_REASON_KEY_COMPROMISE,
        /**
         * The Certification Authority is compromised (its private key is compromised).
         */
        CRL_REASON_CA_COMPROMISE,
        /**
         * Affiliation of the subject has changed.
         */
        CRL_REASON_AFFILIATION_CHANGED,
        /**
         * The certificate has been replaced (it is another certificate).
         */
        CRL_REASON_SUPERSEDED,
        /**
         * Work using this certificate has been stopped.
         */
        CRL_REASON_CESSATION_OF_OPERATION
    }

    public static void createCertificate(DSSUser user, int caId, String subject, HashMap<String, String> dn,
                                         DSSCertificateNetworkCallback callback) {
        NetworkRequest.CertRequest certRequest = new NetworkRequest.CertRequest(caId, subject, dn);
        NetworkService.getInstance().requestCertificate(user, certRequest, callback);
    }

    public static void deleteCertificate(DSSUser user, String certId, String reason,
                                         DSSNetworkCallback callback) {
        NetworkService.getInstance().requestCertificateInfo(user, certId, reason, callback);
    }

    /**
     * Create a {@link DSSCertificate} from the specified certificate contents.
     * Returns null if the contents format is not recognized.
     */
    protected static DSSCertificate importCertificate(String contents) {
        DSSCertificate result;
        // Only text starting with "{" and ending with "}" is recognised, as the api source; any
        // other input, or empty input, returns null.
        SourceType sourceType = sourceType(contents);
        if (sourceType != null) {
            CertificateImporter importHandler = sourceType.createHandler();
            result = importHandler.importCertificate(contents);
        } else result = null;
        return result;
    }

    /**
     * Request a list of certificates of the specified user
     *
     * @param user     Specified user
     * @param callback listener which receives the results of this operation
     */
    public static void listCertificates(DSSUser user,
                                        DSSCertificatesNetworkCallback callback) {
        NetworkService.getInstance().getCertificates(user, callback);
    }

    /**
     * Revoke certificate
     *
     * @param certId         Specified certificate
     * @param reason         Reason why certificate is being revoked
     * @param callback       listener which receives the results of this operation
     * @param timeToEpochSec Time to revoke certificate
     */
    public static void revokeCertificate(DSSUser user,
                                         String certId, DSSCertificatesManager.RevokeReason reason, long timeToEpochSec,
                                         DSSNetworkCallback callback) {
        NetworkService.getInstance().requestCertificateRevoke(user, certId, reason, timeToEpochSec,
                callback);
    }

    public static void setCertificate(DSSUser user, String certId,
                                      DSSNetworkCallback callback) {
        NetworkService.getInstance().requestCertificateAction(user, certId, callback);
    }

    public static void setCertificateFriendlyName(DSSUser user, String certId, String friendlyName,
                                                  DSSNetworkCallback callback) {
        NetworkService.getInstance().sendTwoStringRequest(user, certId, friendlyName, callback);
    }

    public static void setDefaultCertificate(DSSUser user, String certId, DSSNetworkCallback callback) {
        // The certificate is sent with the flag true, so it becomes the default.
        NetworkService.getInstance().updateSettings(user, certId, true, callback);
    }

    protected static SourceType sourceType(String contents) {
        SourceType result = null;
        if (contents != null && !contents.isEmpty()) {
            if (contents.startsWith("{") && contents.endsWith("}")) {
                result = SourceType.api;
            }
        }
        return result;
    }

    /**
     * Suspend certificate
     *
     * @param certId            Specified certificate
     * @param callback          listener which receives the results of this operation
     * @param timeFromEpochSec  The time the certificate will be suspended from
     * @param timeToEpochSec    The time the certificate will be suspended to
     */
    public static void suspendCertificate(DSSUser user, String certId, long timeFromEpochSec, long timeToEpochSec,
                                          DSSNetworkCallback callback) {
        NetworkService.getInstance().fetchOperationsRange(user, certId, timeFromEpochSec, timeToEpochSec,
                callback);
    }

    /**
     * Remove certificate from suspend state
     *
     * @param certId         Specified certificate
     * @param callback       listener which receives the results of this operation
     */
    public static void unSuspendCertificate(DSSUser user, String certId,
                                            DSSNetworkCallback callback) {
        NetworkService.getInstance().sendRequestWithString(user, certId, callback);
    }

    enum SourceType {
        api;

        /**
         * Each source type creates a new importer; for api that is a DssCertificateImporter.
         */
        public CertificateImporter createHandler() {
            CertificateImporter result = null;
            switch (this) {
                case api: {
                    result = new DssCertificateImporter();
                    break;
                }
            }
            return result;
        }
    }
}
