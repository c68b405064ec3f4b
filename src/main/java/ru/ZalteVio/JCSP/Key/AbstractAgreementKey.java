package ru.ZalteVio.JCSP.Key;

import java.security.InvalidKeyException;
import java.security.KeyManagementException;

import ru.ZalteVio.JCP.params.OID;
import ru.ZalteVio.JCSP.MSCAPI.CapiHash;
import ru.ZalteVio.JCSP.MSCAPI.CryptKey;

/**
 * Generic ключ согласования
 */
public abstract class AbstractAgreementKey extends AbstractJCSPSecretKey {
    /**
     * Создаёт контейнер с ключом согласования
     *
     * @throws KeyManagementException ошибка создания контейнера
     */
    protected AbstractAgreementKey() throws KeyManagementException {
        // Passes true to the superclass constructor to get a newly created key container; failure
        // surfaces as KeyManagementException.
        super(true);
    }

    protected AbstractAgreementKey(CryptKey key) {
        super(key);
    }

    /**
     * Factory methods keep callers independent of the concrete JCSPAgreeSecretKeySpec class.
     */
    static AbstractAgreementKey createDefault() throws
            KeyManagementException {
        return new JCSPAgreeSecretKeySpec();
    }

    static AbstractAgreementKey createFromKey(CryptKey key) {
        return new JCSPAgreeSecretKeySpec(key);
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            clear();
        } finally {
            super.finalize();
        }
    }

    /**
     * Создание нового дескриптора хэширования на базе
     * ключа для согласования
     *
     * @param alg значение DESC
     * @param oid OID алгоритма
     * @return дескриптор хэширования
     * @throws InvalidKeyException ошибка алгоритма
     */
    @Override
    public CapiHash makeNewHMAC(int alg, OID oid) throws
            InvalidKeyException {

        // Uses getKeyHandle() from the superclass rather than a field of its own, so it works on
        // whatever key that class currently holds.
        return getKeyHandle().createHMAC(alg, oid);
    }

    /**
     * Создание нового дескриптора хэширования на базе
     * ключа для согласования
     *
     * @param oidByte значение DESC
     * @return дескриптор хэширования
     * @throws InvalidKeyException ошибка алгоритма
     */
    @Override
    public CapiHash makeNewHash(byte[] oidByte) throws InvalidKeyException {

        // Unlike AbstractSecretKey, an agreement key can also create a plain hash, keyed by the
        // given OID bytes.
        return getKeyHandle().createHash(oidByte);
    }


}
