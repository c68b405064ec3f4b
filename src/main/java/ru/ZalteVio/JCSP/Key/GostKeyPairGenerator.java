/*
 * Holds what a GOST key pair generator needs before it generates: the key parameters, the
 * exportable and DH-allowed flags, and the provider name, with generation itself left to
 * subclasses. initialize accepts only a GOST AlgIdInterface whose OID maps to a CSP key algorithm
 * and that carries signature and digest parameters. The keysize form only confirms the size that
 * the current parameters already imply. The helper methods turn key-spec and generation failures
 * into the exception types the JCA expects.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.params.AlgIdSpec;
import ru.ZalteVio.JCP.spec.X509PublicKeySpec;

/**
 * Основа генераторов ключевых пар ГОСТ провайдера JCSP: параметры ключа и признаки
 * экспортируемости и разрешения согласования.
 */
public abstract class GostKeyPairGenerator extends KeyPairGeneratorSpi {

    protected AlgIdInterface params;
    protected boolean exportable = false;
    protected boolean cryptDhAllowedForSignKey = false;
    protected final String providerName;

    /** Генератор для ключа с параметрами по умолчанию: type — OID ключа или имя алгоритма. */
    protected GostKeyPairGenerator(String type) {
        this(new AlgIdSpec(keyOidOf(type)), "JCSP");
    }

    private static ru.ZalteVio.JCP.params.OID keyOidOf(String type) {
        // A type starting with a digit is taken as a dotted key OID; otherwise the name is
        // searched for markers. For example, "GOST3410DHEPH_2012_512" holds both DH and 2012_512
        // and gives the 512-bit exchange OID, while "GOST3410EL" holds neither and gives OID_19;
        // an empty type throws at charAt(0).
        if (Character.isDigit(type.charAt(0)))
            return new ru.ZalteVio.JCP.params.OID(type);
        boolean exch = type.contains("DH") || type.contains("EPH");
        if (type.contains("2012_512"))
            return exch ? AlgIdSpec.OID_PARAMS_EXC_2012_512 : AlgIdSpec.OID_PARAMS_SIG_2012_512;
        if (type.contains("2012_256"))
            return exch ? AlgIdSpec.OID_PARAMS_EXC_2012_256 : AlgIdSpec.OID_PARAMS_SIG_2012_256;
        return exch ? AlgIdSpec.OID_98 : AlgIdSpec.OID_19;
    }

    protected GostKeyPairGenerator(AlgIdInterface params, String providerName) {
        this.params = params;
        this.providerName = providerName;
    }

    public AlgIdInterface getAlgorithmIdentifier() {
        return params;
    }

    /** Проверить, что параметры — параметры ключа ГОСТ. */
    protected void checkParams(AlgIdInterface p, String error) throws InvalidAlgorithmParameterException {
        if (p == null || CspAlgorithms.keyAlgId(p.getOID()) == 0 || p.getSignParams() == null
            || p.getDigestParams() == null)
            throw new InvalidAlgorithmParameterException(error);
    }

    /** Параметры открытого ключа X.509. */
    protected AlgIdInterface getParams(X509PublicKeySpec spec, String error) throws InvalidAlgorithmParameterException {
        try {
            // The encoded X.509 key is parsed only to learn its parameters; both kinds of parse
            // failure become InvalidAlgorithmParameterException with the given message.
            return new PublicKeySpec(spec.getEncoded(), false).getParams();
        } catch (InvalidKeySpecException e) {
            throw new InvalidAlgorithmParameterException(error, e);
        } catch (java.security.InvalidKeyException e) {
            throw new InvalidAlgorithmParameterException(error, e);
        }
    }

    /** Ошибка генерации как ProviderException. */
    protected void throwEx(Exception e) {
        throw new ProviderException(e.getMessage(), e);
    }

    public void initialize(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
        if (!(spec instanceof AlgIdInterface))
            throw new InvalidAlgorithmParameterException("Ожидаются параметры ключа ГОСТ");
        checkParams((AlgIdInterface) spec, "Неверные параметры ключа ГОСТ");
        // params is replaced only after checkParams passes, so a rejected spec leaves the previous
        // parameters in place.
        params = (AlgIdInterface) spec;
    }

    public void initialize(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
        // The SecureRandom argument is ignored here.
        initialize(spec);
    }

    public void initialize(int keysize, SecureRandom random) {
        // No new parameters are chosen from keysize; it must equal the size of the current key
        // OID, so a 512-bit OID with keysize 256 throws InvalidParameterException.
        if (keysize != AlgIdSpec.getKeySize(params.getOID()))
            throw new InvalidParameterException("Неподдерживаемая длина ключа: " + keysize);
    }
}
