/*
 * An agreement-key spec over a CSP key handle. It reports its own ALG_ID constant and clones by
 * wrapping a clone of the inherited handle in a new instance of the same class.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.KeyManagementException;

import ru.ZalteVio.JCSP.MSCAPI.CryptKey;

/**
 * Ключ согласования (общий секрет) в CSP.
 */
public class JCSPAgreeSecretKeySpec extends AbstractAgreementKey {

    /** ALG_ID ключа согласования. */
    public static final int CALG_G28147_AGREE = 0x6621;

    public JCSPAgreeSecretKeySpec() throws KeyManagementException {
        super();
    }

    public JCSPAgreeSecretKeySpec(CryptKey key) {
        super(key);
    }

    public int getAlgorithmIdentifier() {
        return CALG_G28147_AGREE;
    }

    /**
     * Cloning keeps the subclass, so the copy still reports CALG_G28147_AGREE.
     */
    public Object clone() throws CloneNotSupportedException {
        return new JCSPAgreeSecretKeySpec((CryptKey) keyHandle.clone());
    }
}
