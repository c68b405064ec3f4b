/*
 * Lazily creates a single HardwareKeyCipher chosen by SDK version and routes prepare, encode,
 * decode and key deletion to it. The Context is used only when the instance is created. encode and
 * decode pass null, so on SDK 19–22 prepareStore or deleteInvalidKey must run first, or
 * CryptoStoreRsa receives a null context. reset drops the instance so the next call rebuilds it.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.os.Build;

final class CryptoStoreFactory {
    private static HardwareKeyCipher instance = null;

    protected static void reset() {
        instance = null;
    }

    // Picks the store implementation supported by the running Android version
    private static HardwareKeyCipher getStore(final Context currentContext) {
        // Example: SDK 18 gives CryptoStoreDummy, SDK 21 gives CryptoStoreRsa, and SDK 23 or
        // higher gives CryptoStoreAes.
        if (null == instance) {
            final int sdk = Build.VERSION.SDK_INT;
            if (sdk < 19)
                instance = new CryptoStoreDummy();
            else
                if (sdk < 23)
                    instance = new CryptoStoreRsa(currentContext);
                else
                    instance = new CryptoStoreAes();
        }

        return instance;
    }

    protected static void prepareStore(final Context currentContext) {
        getStore(currentContext).prepare();
    }

    protected static byte[] decode(final byte[] dataToDecode) {
        return getStore(null).decode(dataToDecode);
    }

    protected static void deleteInvalidKey(final Context currentContext) {
        getStore(currentContext).deleteInvalidKey();
    }

    protected static byte[] encode(final byte[] dataToEncode) {
        return getStore(null).encode(dataToEncode);
    }
}
