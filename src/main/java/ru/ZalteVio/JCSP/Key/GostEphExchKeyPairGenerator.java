package ru.ZalteVio.JCSP.Key;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.UnrecoverableKeyException;
import java.security.spec.InvalidKeySpecException;

import ru.ZalteVio.JCP.Key.InternalGostPrivateKey;
import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.tools.JCPLogger;
import ru.ZalteVio.JCSP.JCSPProvider2012Interface;

/**
 * Класс, предназначенный для реализации SPI-методов, отвечающих
 * за генерацию эфемерных ключей шифрования для протокола Диффи-Хеллмана
 */
public abstract class GostEphExchKeyPairGenerator extends GostExchKeyPairGenerator
        implements JCSPProvider2012Interface {
    /**
     * Конструктор по умолчанию (параметры криптозащиты устанавливаются по умолчанию).
     *
     * @param provName имя криптопровайдера
     */
    public GostEphExchKeyPairGenerator(String provName) {
        super(provName);
        // Ephemeral key pairs are never exportable, overriding whatever the superclass constructor
        // left in the flag.
        exportable = false;
    }

    /**
     * Конструктор с указанием параметров криптозащиты.
     *
     * @param params   параметры криптозащиты
     * @param provName имя криптопровайдера
     */
    public GostEphExchKeyPairGenerator(AlgIdInterface params, String provName) {
        super(params, provName);
        exportable = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public KeyPair generateKeyPair() {
        JCPLogger.enter();
        KeyPair keyPair;
        try {
            // The spec is built with the current params and the exportable flag, which is false
            // unless changed after construction; the password parameters of the parent generator
            // are not used here.
            AbstractKeySpec spec = new ExchPrivateKeySpec(params, exportable, true);
            spec.createEPH(getAlgorithmIdentifier());
            PublicKeySpec pSpec = (PublicKeySpec) spec.generatePublic();
            // A generated public key that fails its own check is rejected instead of being handed
            // out in a pair.
            if (!pSpec.checkPublic()) {
                throw new InvalidKeyException(InternalGostPrivateKey.resource.getString("InvalidPublic"));
            }
            keyPair = new KeyPair(new GostPublicKey(pSpec), new GostExchPrivateKey(spec));
        } catch (UnrecoverableKeyException | InvalidKeySpecException
                | InvalidAlgorithmParameterException
                | InvalidKeyException e) {
            // throwEx always throws a ProviderException, so the null assignment after it is never
            // reached.
            throwEx(e);
            keyPair = null;
        }
        JCPLogger.exit();
        return keyPair;
    }
}
