package ru.ZalteVio.JCSP.Sign.rsa;

import ru.ZalteVio.JCSP.Key.AbstractKeySpec;
import ru.ZalteVio.JCSP.Key.PublicKeySpec;
import ru.ZalteVio.JCSP.Sign.JCSPGostElSign;

/**
 * SHA1 RSA Signature implementation.
 */
public class JCSPSHA1RSASign extends JCSPGostElSign {

	/**
	 * Construct SHA1withRSA signature object.
	 */
	public JCSPSHA1RSASign() {
		this("SHA1withRSA");
	}

	/**
	 * Construct signature object with given name.
	 *
	 * @param name
	 *            signature algorithm name
	 */
	public JCSPSHA1RSASign(String name) {
		// Digest name is fixed to "GenSHA1" unless the two-argument constructor is used.
		super(name, "GenSHA1");
	}

	/**
	 * Construct signature object with given signature and digest names.
	 *
	 * @param name
	 *            signature algorithm name
	 * @param digestName
	 *            digest algorithm name
	 */
	public JCSPSHA1RSASign(String name, String digestName) {
		super(name, digestName);
	}

	/**
	 * @return signature length in bytes, taken from the key length in bits
	 */
	@Override
	protected int getSignatureLength() {
		// Zero is returned only when no key is set; the private key takes precedence over the
		// public one.
		int size = 0;
		if (privateKey != null)
			size = ((AbstractKeySpec) privateKey).getContainer().getKeySize();
		else if (publicKey != null)
			size = ((PublicKeySpec) publicKey).getKeyLength();
		else
			return 0;
		// Converts bits to bytes by dividing by eight, so a 1024-bit key yields 128 bytes.
		return size >> 3;
	}
}
