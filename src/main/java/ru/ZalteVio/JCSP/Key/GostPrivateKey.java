package ru.ZalteVio.JCSP.Key;

import java.security.spec.InvalidKeySpecException;

import ru.ZalteVio.JCP.Key.InternalGostPrivateKey;

/**
 * Закрытый ключ для ключей ГОСТ
 */
public class GostPrivateKey
        extends InternalGostPrivateKey
        implements JCSPForgetKeyPasswordInterface, JCSPSpecKey {

    /**
     * Создание ключа по спецификации закрытого ключа
     *
     * @param keySpec спецификация закрытого ключа
     * @throws InvalidKeySpecException исключительная ситуация,
     *                                 порожденная использованием некорректной спецификации ключа
     */
    public GostPrivateKey(JCSPPrivateKeyInterface keySpec) throws InvalidKeySpecException {
        super(keySpec);
    }

    @Override
    public void clear() {
        spec.clear();
    }

    @Override
    public void forget() {
        // Only specs that support forgetting the password are asked to; others are left as they
        // are.
        if (spec instanceof JCSPForgetKeyPasswordInterface) {
            ((JCSPForgetKeyPasswordInterface) spec).forget();
        }
    }

    @Override
    public int getKeySize() {
        return keySize;
    }

}
