package ru.ZalteVio.JCSP.Sign.rsa;

import ru.ZalteVio.JCSP.Key.AbstractKeySpec;
import ru.ZalteVio.JCSP.Key.PublicKeySpec;
import ru.ZalteVio.JCSP.Sign.JCSPZalteVioSign;

/**
 * ZalteVio SHA1 RSA Signature implementation.
 */
public class JCSPZalteVioSHA1RSASign extends JCSPZalteVioSign {

	/**
	 * Construct ZalteVioSHA1withRSA signature object.
	 */
	public JCSPZalteVioSHA1RSASign() {
		this("CryptoProSHA1withRSA");
	}

	/**
	 * Construct signature object with given name.
	 * 
	 * @param name
	 *            signature algorithm name
	 */
	public JCSPZalteVioSHA1RSASign(String name) {
		// Single-name constructor always pairs the name with the "GenSHA1" digest.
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
	public JCSPZalteVioSHA1RSASign(String name, String digestName) {
		super(name, digestName);
	}

	/**
	 * @return signature length in bytes, taken from the key length in bits
	 */
	@Override
	protected int getSignatureLength() {
		// Zero is returned only when neither key is set; the private key wins when both are
		// present.
		int size = 0;
		if (privateKey != null)
			size = ((AbstractKeySpec) privateKey).getContainer().getKeySize();
		else if (publicKey != null)
			size = ((PublicKeySpec) publicKey).getKeyLength();
		else
			return 0;
		// Key size is in bits, so shifting right by three divides by eight: a 2048-bit key gives a
		// 256-byte signature.
		return size >> 3;
	}
}
