/*
 * Implements the MAC interface with no MAC: the length is zero and both compute methods return
 * null without reading their input.
 */
package ru.ZalteVio.ssl.android;

import java.nio.ByteBuffer;

public final class NullRecordMac implements KeyExchange {
  @Override
  public int getMacLength() {
    return 0;
  }
  
  @Override
  public byte[] computeMac(byte type, ByteBuffer buffer) {
    return null;
  }
  
  @Override
  public byte[] computeMac(byte type, byte[] data, int offset, int length) {
    return null;
  }
}
