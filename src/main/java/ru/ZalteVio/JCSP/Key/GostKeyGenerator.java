package ru.ZalteVio.JCSP.Key;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyManagementException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.params.CryptParamsInterface;
import ru.ZalteVio.JCP.params.CryptParamsSpec;
import ru.ZalteVio.JCP.params.ExportableParameterInterface;
import ru.ZalteVio.JCP.tools.JCPLogger;
import ru.ZalteVio.JCSP.Starter;

/**
 * Класс реализует функциональность генератора ключей симметричного шифрования.
 */
public abstract class GostKeyGenerator extends KeyGeneratorSpi {
    /**
     * Ресурс сообщений
     */
    public static final String BUNDLE_NAME =
            "ru.ZalteVio.JCSP.Key.resources.key";
    public static final ResourceBundle resource = ResourceBundle.getBundle(
            BUNDLE_NAME, Locale.getDefault());
    /**
     * Признак того, что генерируемый ключ может быть сохранен / загружен
     */
    protected boolean exportable;
    /**
     * Параметры криптозащиты
     */
    private CryptParamsInterface cryptParams;

    public GostKeyGenerator() {
        // Starter.check runs before any field is set, so a failing check stops construction
        // entirely.
        Starter.check(GostKeyGenerator.class);
        // New secret keys are exportable by default; only an exportable-marker parameter in
        // engineInit clears the flag.
        exportable = true;
        cryptParams = CryptParamsSpec.getInstance();
    }

    /**
     * Формирование исключительной ситуации.
     *
     * @param e порождающее исключение
     */
    protected static void throwEx(Throwable e) {
        ProviderException ex = new ProviderException(resource.getString("KeyCreateErr"));
        ex.initCause(e);
        JCPLogger.fatal(ex);
        throw ex;
    }

    /**
     * Генерация ключа; при ошибке делается до пяти попыток.
     *
     * @return сгенерированный ключ
     */
    @Override
    public SecretKey engineGenerateKey() {
        JCPLogger.enter();
        GostSecretKey key = null;
        int count = 0;
        // Up to five attempts are made; count mirrors i, so on the fifth KeyManagementException
        // throwEx throws and null is never returned from a failure.
        for (int i = 0; i < 5; i++) {
            try {
                // генерация спецификации ключа
                SecretKeySpec spec = SecretKeySpec.getInstance(cryptParams, exportable);

                // создаем ключ
                key = new GostSecretKey(spec);

                // прерываем данный цикл
                break;
            } catch (KeyManagementException e) {
                count++;
                if (count == 5)
                    throwEx(e);

                JCPLogger.thrown(e);
            }
        }

        JCPLogger.exit();
        return key;
    }

    /**
     * {@inheritDoc}
     *
     * @throws IllegalArgumentException всегда
     */
    @Override
    protected void engineInit(int keysize, SecureRandom random) {
        // Key size cannot be chosen; it follows from the crypt parameters.
        throw new IllegalArgumentException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void engineInit(SecureRandom random) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void engineInit(AlgorithmParameterSpec params,
                           SecureRandom random) throws InvalidAlgorithmParameterException {
        JCPLogger.enter();
        boolean init = false;
        // A marker parameter that is neither crypt parameters nor an AlgIdInterface keeps the
        // current crypt parameters and only clears the exportable flag below.
        if (params instanceof CryptParamsInterface || params instanceof AlgIdInterface) {
            cryptParams = (params instanceof CryptParamsInterface) ? (CryptParamsInterface) params :
                    (CryptParamsInterface) ((AlgIdInterface) params).getCryptParams();
            init = true;
        }
        // признак генерации сохраняемого ключа
        if (params instanceof ExportableParameterInterface) {
            exportable = false;
            init = true;
        }

        if (!init) {
            InvalidAlgorithmParameterException ex = new InvalidAlgorithmParameterException(resource.getString("GenKeyErr"));
            JCPLogger.error(ex);
            throw ex;
        }
        JCPLogger.exit();
    }
}
