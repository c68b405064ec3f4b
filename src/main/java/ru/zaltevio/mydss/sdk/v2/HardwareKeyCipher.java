/*
 * Abstract contract for encoding and decoding key bytes, with constants naming the Android key
 * store and a key alias.
 */
package ru.zaltevio.mydss.sdk.v2;

abstract class HardwareKeyCipher {
  static final String KEY_STORE = "AndroidKeyStore";
  static final String KEY_ALIAS = "MyDssHWKey";

  protected abstract boolean prepare();

  protected abstract byte[] decode(byte[] encryptedKey);

  protected abstract byte[] encode(byte[] rawKey);

  protected abstract boolean deleteInvalidKey();
}
