package ru.zaltevio.mydss.sdk.v2;

/***
 * Use this store when you do not need software key protection using cryptographic extensions
 */
public class CryptoStoreDummy extends HardwareKeyCipher {

    /**
     * Data passes through unchanged in both directions, and prepare always reports success, so
     * keys are stored without this extra protection.
     */
    @Override
    protected byte[] decode(byte[] data) {
        return data;
    }

    @Override
    protected boolean deleteInvalidKey() {
        // Returning false reports that no key was deleted, since this store holds no key.
        return false;
    }

    @Override
    protected byte[] encode(byte[] data) {
        return data;
    }

    @Override
    protected boolean prepare() {
        return true;
    }

}
