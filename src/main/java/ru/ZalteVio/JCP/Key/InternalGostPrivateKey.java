/*
 * Base for GOST private keys whose material stays inside a PrivateKeyInterface spec. The
 * constructor validates the spec, stores it, derives the JCA algorithm name, and then the key size
 * from the spec's parameter OID. The validation and naming hooks are overridable but run from this
 * constructor, before any subclass fields are initialised. getSpec hands out the stored spec
 * object itself.
 */
package ru.ZalteVio.JCP.Key;

import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;
import java.util.ResourceBundle;

import ru.ZalteVio.JCP.params.AlgIdSpec;

/**
 * Закрытый ключ ГОСТ, материал которого хранится в спецификации (например, в контейнере CSP).
 */
public abstract class InternalGostPrivateKey implements PrivateKey, SpecKey {

    /**
     * Loaded once, when the class initialises, for the default locale. If the bundle is absent,
     * getBundle throws MissingResourceException and class initialisation fails.
     */
    public static final ResourceBundle resource =
        ResourceBundle.getBundle("ru.ZalteVio.JCSP.Key.resources.key", Locale.getDefault());

    protected PrivateKeyInterface spec;
    protected String keyAlgorithm;
    protected int keySize;

    protected InternalGostPrivateKey(PrivateKeyInterface spec) throws InvalidKeySpecException {
        verifySpec(spec);
        this.spec = spec;
        resolveAlgorithm(spec);
        // Without parameters the size defaults to 256; otherwise AlgIdSpec maps the parameter OID
        // to a size. The field is set here, but getKeySize is left for subclasses to implement.
        keySize = spec.getParams() == null ? 256 : AlgIdSpec.getKeySize(spec.getParams().getOID());
    }

    /** Проверить спецификацию. */
    protected void verifySpec(PrivateKeyInterface spec) throws InvalidKeySpecException {
        if (spec == null)
            throw new InvalidKeySpecException(resource.getString("NullParam"));
    }

    /** Определить имя алгоритма ключа по его параметрам. */
    protected void resolveAlgorithm(PrivateKeyInterface spec) {
        // OIDs are matched as exact strings. The four 2012 parameter sets and OID_98 get specific
        // names, and every other value falls through to GOST3410EL.
        String oid = spec.getParams() == null ? "" : spec.getParams().getOID().toString();
        if (AlgIdSpec.OID_PARAMS_SIG_2012_256.equals(oid))
            keyAlgorithm = "GOST3410_2012_256";
        else if (AlgIdSpec.OID_PARAMS_SIG_2012_512.equals(oid))
            keyAlgorithm = "GOST3410_2012_512";
        else if (AlgIdSpec.OID_PARAMS_EXC_2012_256.equals(oid))
            keyAlgorithm = "GOST3410DH_2012_256";
        else if (AlgIdSpec.OID_PARAMS_EXC_2012_512.equals(oid))
            keyAlgorithm = "GOST3410DH_2012_512";
        else if (AlgIdSpec.OID_98.equals(oid))
            keyAlgorithm = "GOST3410DHEL";
        else
            keyAlgorithm = "GOST3410EL";
    }

    public KeyInterface getSpec() {
        return spec;
    }

    public String getAlgorithm() {
        return keyAlgorithm;
    }

    public String getFormat() {
        // Reports no format, in line with getEncoded returning null.
        return null;
    }

    /** Закрытый ключ CSP не экспортируется. */
    public byte[] getEncoded() {
        return null;
    }

    public abstract int getKeySize();
}
