/*
 * Private key that fixes its algorithm name to RSA, rejects specs whose parameter OID is not the
 * RSA one, and takes its size from the key container. Error messages come from a resource bundle
 * loaded once for the default locale.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.spec.InvalidKeySpecException;
import java.util.Locale;
import java.util.ResourceBundle;

import ru.ZalteVio.JCP.Key.PrivateKeyInterface;
import ru.ZalteVio.JCP.params.AlgIdSpecRSA;

public class RSAPrivateKey extends GostPrivateKey {

    public static final String RESOURCE_BUNDLE_NAME =
        "ru.ZalteVio.JCSP.Key.resources.key";

    public static final String NOT_RSA_PARAM_KEY = "NotRSAParam";

    public static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, Locale.getDefault());

    public RSAPrivateKey(JCSPPrivateKeyInterface spec)
        throws InvalidKeySpecException {

        super(spec);
        // The size is read only after super has stored spec; spec is cast to AbstractKeySpec, so a
        // spec of another type fails here with ClassCastException.
        updateKeySize();
    }

    public void updateKeySize() {
        if (keyAlgorithm.equals("RSA"))
            keySize = ((AbstractKeySpec)spec).getContainer().getKeySize();
    }

    protected void resolveAlgorithm(PrivateKeyInterface spec) {
        keyAlgorithm = "RSA";
    }

    protected void verifySpec(PrivateKeyInterface spec)
        throws InvalidKeySpecException {

        if (spec == null) {
            // The null check comes first so the OID comparison below never dereferences a null
            // spec.
            throw new InvalidKeySpecException(RESOURCE_BUNDLE.getString("NullParam"));
        } else if (!spec.getParams().getOID().equals(AlgIdSpecRSA.OID_RSA)) {
            throw new InvalidKeySpecException(RESOURCE_BUNDLE.getString(
                NOT_RSA_PARAM_KEY));
        }
    }
}
