/*
 * Generates Diffie-Hellman exchange key pairs from the GOST parameter set held in the inherited
 * params field, using the password and flags set by initialize. initialize accepts one spec object
 * that may implement several marker interfaces; each matching interface applies its own setting,
 * and the spec is rejected only when none match. generateKeyPair builds an ExchPrivateKeySpec from
 * params and exportable, creates the key (with a password when passwordParams supplies one),
 * derives the public spec, checks it and wraps both halves into a KeyPair. Settings made by
 * initialize persist for every later generateKeyPair call.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.UnrecoverableKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import ru.ZalteVio.JCP.Key.InternalGostPrivateKey;
import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.params.AlgIdSpec;
import ru.ZalteVio.JCP.params.CryptDhAllowedInterface;
import ru.ZalteVio.JCP.params.ExportableParameterInterface;
import ru.ZalteVio.JCP.spec.X509PublicKeySpec;
import ru.ZalteVio.JCP.tools.CPString;
import ru.ZalteVio.JCP.tools.JCPLogger;
import ru.ZalteVio.JCSP.params.NameAlgIdSpec;
import ru.ZalteVio.JCSP.params.PasswordParamsInterface;

/**
 * Класс, предназначенный для реализации SPI-методов, отвечающих
 * за генерацию ключей шифрования для протокола Диффи-Хеллмана
 */
public abstract class GostExchKeyPairGenerator extends GostKeyPairGenerator {

    /** параметры, содержащие пароль для создаваемого ключа */
    private PasswordParamsInterface passwordParams = null;

    /**
     * Конструктор по умолчанию (параметры криптозащиты устанавливаются по умолчанию).
     *
     * @param provName имя криптопровайдера
     */
    public GostExchKeyPairGenerator(String provName) {
        // по умолчанию устанавливаем набор параметров для обмена
        super(new AlgIdSpec(AlgIdSpec.getDHDefault()), provName);
        // Only the default constructor sets this flag; the constructor with explicit params leaves
        // it as it is until initialize receives a CryptDhAllowedInterface.
        cryptDhAllowedForSignKey = true;
    }

    /**
     * Конструктор с указанием параметров криптозащиты.
     *
     * @param params   параметры криптозащиты
     * @param provName имя криптопровайдера
     */
    public GostExchKeyPairGenerator(AlgIdInterface params, String provName) {
        super(params, provName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public KeyPair generateKeyPair() {
        JCPLogger.enter();
        // получаем спецификацию генерируемого ключа
        AbstractKeySpec spec = new ExchPrivateKeySpec(params, exportable, true);
        KeyPair keyPair = null;
        try {
            // A null passwordParams or a null password creates the key without a password;
            // otherwise the chars become a String and are passed on through CPString.getArray.
            char [] pass =
            		(passwordParams==null)? null: passwordParams.getPassword();
            spec.create(false,
            		(pass==null)? null:
            			CPString.getArray(new String(pass)));
            PublicKeySpec pSpec = (PublicKeySpec) spec.generatePublic();
            // The derived public key is validated before anything is returned, so a failed check
            // becomes an InvalidKeyException and takes the same throwEx path as spec errors.
            if (!pSpec.checkPublic())
                throw new InvalidKeyException(InternalGostPrivateKey.resource.getString("InvalidPublic"));

            keyPair = new KeyPair(new GostPublicKey(pSpec), new GostExchPrivateKey(spec));
        } catch (InvalidKeySpecException
                | UnrecoverableKeyException | InvalidAlgorithmParameterException
                | InvalidKeyException e) {
            throwEx(e);
        }
        JCPLogger.exit();
        return keyPair;
    }

    /**
     * Инициализация генератора ключей обменными ключами ГОСТ.
     *
     * @param params параметры
     * @throws InvalidAlgorithmParameterException при ошибке задания параметров
     */
    @Override
    public void initialize(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        JCPLogger.enter();
        boolean init = false;
        // These checks are separate ifs, not else-ifs: one spec object can carry several roles,
        // for example a password and an algorithm identifier together, and each role applies its
        // own part.
        if (params instanceof ExportableParameterInterface) {
            exportable = false;
            init = true;
        }
        // Запоминаем параметры, из которых при генерации
        // будет получен пароль ключа.
        if (params instanceof PasswordParamsInterface) {
        	passwordParams = (PasswordParamsInterface) params;
            init = true;
        }
        // Разрешаем обмен для ключа подписи.
        if (params instanceof CryptDhAllowedInterface) {
            cryptDhAllowedForSignKey = true;
            init = true;
        }
        // Both messages are loaded up front because the X509 branch, the AlgId branch and the
        // final rejection share them.
        String errorEC = InternalGostPrivateKey.resource.getString("NotEllipticParam");
        String errorGOST = InternalGostPrivateKey.resource.getString("NotGostParam");
        // Задаем параметры кодирования (X509PublicKeySpec) эталонного ключа
        if (params instanceof X509PublicKeySpec) {
            // The parameter set is read from the encoded reference key, with errorEC as the
            // failure message, and is checked against the GOST rules before it replaces
            // this.params.
            AlgIdInterface my = getParams((X509PublicKeySpec) params, errorEC);
            checkParams(my, errorGOST);
            this.params = my;
            init = true;
        }
        // Задаем параметры вручную
        if (params instanceof AlgIdInterface) {
            // A NameAlgIdSpec asking for default parameters keeps the current OID and sign, digest
            // and crypt parameters, only attaches its name, and returns at once without the OID
            // mapping below.
            if (params instanceof NameAlgIdSpec &&
                    ((NameAlgIdSpec) params).isUseDefaultParameters()) {
                this.params = new NameAlgIdSpec(this.params.getOID(),
                        this.params.getSignParams(),
                        this.params.getDigestParams(),
                        this.params.getCryptParams(),
                        ((NameAlgIdSpec) params).getName());
                return;
            }
            AlgIdInterface my = (AlgIdInterface) params;
            checkParams(my, errorGOST);
            // Signature OIDs are mapped to their exchange counterparts: OID_19 becomes OID_98, and
            // the 2012 256- and 512-bit signature OIDs become the matching exchange OIDs, with
            // sign, digest and crypt parameters copied by OID. Any other OID is stored as given.
            if (my.getOID().equals(AlgIdSpec.OID_19)) {
                this.params = new AlgIdSpec(AlgIdSpec.OID_98,
                        my.getSignParams().getOID(),
                        my.getDigestParams().getOID(),
                        my.getCryptParams().getOID());
            } else if (my.getOID().equals(AlgIdSpec.OID_PARAMS_SIG_2012_256)) {
                this.params = new AlgIdSpec(AlgIdSpec.OID_PARAMS_EXC_2012_256,
                        my.getSignParams().getOID(),
                        my.getDigestParams().getOID(),
                        my.getCryptParams().getOID());
            } else if (my.getOID().equals(AlgIdSpec.OID_PARAMS_SIG_2012_512)) {
                this.params = new AlgIdSpec(AlgIdSpec.OID_PARAMS_EXC_2012_512,
                        my.getSignParams().getOID(),
                        my.getDigestParams().getOID(),
                        my.getCryptParams().getOID());
            } else {
                this.params = my;
            }
            init = true;
        }

        // Reached only when the spec matched none of the recognised interfaces, for example a
        // plain AlgorithmParameterSpec or null, since instanceof is false for null.
        if (!init) {
            InvalidAlgorithmParameterException ex =
                    new InvalidAlgorithmParameterException(errorGOST);
            JCPLogger.error(ex);
            throw ex;
        }
        JCPLogger.exit();
    }
}
