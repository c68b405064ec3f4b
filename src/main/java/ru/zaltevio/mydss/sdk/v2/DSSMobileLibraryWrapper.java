/*
 * Declares static native methods that work with keys passed as long handles. The static
 * initializer loads the native libraries once, when the class is first initialised. A native
 * method returns only its int status, so every other result must come back through
 * caller-allocated arrays such as the output buffers and the int[] and long[] parameters.
 */
package ru.zaltevio.mydss.sdk.v2;

class DSSMobileLibraryWrapper {

  static {
    try {
      // The root library is loaded only when RootBeerNative reports it is not loaded yet, which
      // avoids a second load of it. dsswrapper is loaded every time this initializer runs.
      if (!RootBeerNative.loaded) {
        System.loadLibrary("root");
      }
      System.loadLibrary("dsswrapper");
    } catch (Exception e) {
      Logger2.logErrorWithThrowable(
          "DSSMobileLibraryWrapper", "Cannot load native library", e);
    }
  }

  public static native int addEntropy(byte[] eOut);

  public static native int decryptEncryptedKey(
      long wrappingKey,
      byte[] kmIn,
      int kmInLen,
      byte[] ivIn,
      int ivInLen,
      byte[] tgIn,
      byte[] kOut,
      int[] kOutLen);

  public static native int exportKey(
      long key,
      byte[] masked,
      int maskedLen,
      byte[] wrapKid,
      int wrapKidLen,
      int algId,
      char provNum,
      byte[] keyOut,
      int[] keyOutLen);

  public static native int exportKeys(
      long wrappingKey,
      long keys,
      byte[] masked,
      int maskedLen,
      byte[] wrapKid,
      int wrapKidLen,
      int origAlgId,
      byte[] keysOut,
      int[] keysOutLen);

  public static native int freeHandle(long handle);

  public static native int genNonce(byte[] eOut);

  public static native int generateHMAC(
      long key, byte[] data, int offset, int len, byte[] hmac);

  public static native int getPublicKeyInfo(
      long publicKey, byte[] dataOut, int[] lengthOut);

  public static native int getTransportKey(long[] transport);

  public static native int importEncryptedKey(
      byte[] kmIn,
      int kmInLen,
      byte[] tgIn,
      byte[] ivIn,
      int ivInLen,
      long[] keyOut,
      User.Char provNum);

  public static native int importEncryptedKeys(
      byte[] kmIn,
      int kmInLen,
      byte[] tgIn,
      byte[] ivIn,
      int ivInLen,
      long[] keysOut,
      long[] wrappingKeysOut);

  public static native int importRawKey(
      byte[] dataIn, int dataInLen, byte[] kIn, long[] keyOut, User.Char provNum);

  public static native int importRawKeys(
      byte[] kmAndIvIn,
      int kmAndIvInLen,
      byte[] kIn,
      long[] keysOut,
      long[] wrappingKeysOut);
}
