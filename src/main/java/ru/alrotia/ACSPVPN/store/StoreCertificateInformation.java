/*
 * Wraps a user certificate with the key-store alias it was found under, and caches its subject
 * name and a shortened hexadecimal serial number at construction. Instances compare by alias,
 * short serial and subject ignoring case, then by the exact encoded certificate bytes.
 */
package ru.alrotia.ACSPVPN.store;

import java.util.Arrays;

import ru.ZalteVio.reprov.x509.X509CertImpl;

/**
 * Закрытый ключ с соответствующим сертификатом пользователя.
 */
public class StoreCertificateInformation {
	private final X509CertImpl certImpl;

	private final String alias;
	private final String shortSerialNumber;
	private final String subject;

	/**
	 * Subject and short serial are computed once here, so the certificate must be non-null.
	 */
	public StoreCertificateInformation(final String alias, final X509CertImpl certImpl) {
		this.alias = alias;
		this.certImpl = certImpl;

		subject = certImpl.getSubjectDN().getName();
		shortSerialNumber = extractSerialNumber(certImpl);
	}

	/**
	 * The serial is rendered in hex. Longer than six digits keeps the first and last three, so
	 * 1a2b3c4d5e becomes 1a2..d5e, while six or fewer digits are returned whole.
	 */
	private static String extractSerialNumber(final X509CertImpl cert) {
		final String serialNumber = cert.getSerialNumber().toString(16);
		final String result;
		if (serialNumber.length() > 6) {
			result = serialNumber.substring(0, 3) + ".." + serialNumber.substring(serialNumber.length() - 3);
		} else {
			result = serialNumber;
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;

		if (o == null) {
			return isEqual;
		}

		if (o instanceof StoreCertificateInformation) {
			if (!alias.equalsIgnoreCase(((StoreCertificateInformation) o).alias)) {
				return isEqual;
			}

			if (!shortSerialNumber.equalsIgnoreCase(((StoreCertificateInformation) o).shortSerialNumber)) {
				return isEqual;
			}

			if (!subject.equalsIgnoreCase(((StoreCertificateInformation) o).subject)) {
				return isEqual;
			}

			// Reached only when the cheaper string checks pass; any failure to encode either
			// certificate makes the objects unequal.
			try {
				if (!Arrays.equals(certImpl.getEncoded(), ((StoreCertificateInformation) o).certImpl.getEncoded())) {
					return isEqual;
				}
			} catch (Exception e) {
				// Сравнить сертификаты не удалось.
				return isEqual;
			}

			isEqual = true;
		}

		return isEqual;
	}

	public String getAlias() {
		return alias;
	}

	public X509CertImpl getCertImpl() {
		return certImpl;
	}

	public String getShortSerialNumber() {
		return shortSerialNumber;
	}

	public String getSubject() {
		return subject;
	}

	@Override
	public int hashCode() {
		return alias.hashCode() + shortSerialNumber.hashCode() + subject.hashCode() + certImpl.hashCode();
	}
}
