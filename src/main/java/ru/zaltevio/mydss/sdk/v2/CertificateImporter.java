/*
 * Contract for turning a server response string into a DSSCertificate.
 */
package ru.zaltevio.mydss.sdk.v2;

interface CertificateImporter {
    DSSCertificate importCertificate(String response);
}
