/*
 * Computes a per-record MAC from the record type and its content, and reports the MAC length.
 */
package ru.ZalteVio.ssl.android;

import java.nio.ByteBuffer;

public interface KeyExchange {
  byte[] computeMac(byte type, ByteBuffer buffer);
  
  byte[] computeMac(byte type, byte[] data, int offset, int length);
  
  int getMacLength();
}
