/*
 * Serializes handshake messages into a type-22 output record, with big-endian integer writers and
 * length-prefixed opaque writers. Flushing hands the record either to a RecordLayer or, in engine
 * mode, to the engine wrapped in an EncryptingRecord that then becomes the current record. The 16-
 * and 24-bit writers flush first when too little room is left, so one integer is not split across
 * records.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class HandshakeOutput extends OutputStream {
  /**
   * Only one of recordLayer and engine is set, depending on the constructor; flush and
   * startEncryption branch on recordLayer being null.
   */
  private RecordLayer recordLayer = null;
  private SSLEngineImpl engine = null;
  private OutputRecord record;

  public HandshakeOutput(KeyExchangeParams version, Vector vector, RecordLayer recordLayer) {
    this.recordLayer = recordLayer;
    this.record = new OutputRecord((byte)22, vector);
    this.record.setVersion(version);
  }
  
  public HandshakeOutput(KeyExchangeParams version, KeyExchangeParams helloVersion, Vector vector, SSLEngineImpl engine) {
    this.engine = engine;
    this.record = new OutputRecord((byte)22, vector);
    this.record.setVersion(version);
    this.record.setHelloVersion(helloVersion);
  }
  
  public OutputRecord getRecord() {
    return this.record;
  }
  
  public void writeUint8(int value) throws IOException {
    this.record.write(value);
  }
  
  public void writeOpaque8(byte[] data) throws IOException {
    // A null array writes only a zero length, the same as an empty one.
    if (data == null) {
      writeUint8(0);
    } else {
      writeUint8(data.length);
      write(data, 0, data.length);
    } 
  }
  
  public void closeRecord() {
    this.record.closeRecord();
  }
  
  public void writeUint16(int value) throws IOException {
    if (this.record.availableDataBytes() < 2)
      flush(); 
    // Bytes go most significant first: for 0x1234 the first call gets 0x12.
    this.record.write(value >> 8);
    this.record.write(value);
  }
  
  public void writeOpaque16(byte[] data) throws IOException {
    if (data == null) {
      writeUint16(0);
    } else {
      writeUint16(data.length);
      write(data, 0, data.length);
    } 
  }
  
  public void startEncryption() {
    // Valid only in engine mode; the current record is wrapped and marked encrypted.
    assert this.recordLayer == null;
    EncryptingRecord encryptingRecord = new EncryptingRecord(this.record, this.engine);
    encryptingRecord.setEncrypted();
    this.record = encryptingRecord;
  }
  
  public void writeUint24(int value) throws IOException {
    if (this.record.availableDataBytes() < 3)
      flush(); 
    this.record.write(value >> 16);
    this.record.write(value >> 8);
    this.record.write(value);
  }
  
  public void writeOpaque24(byte[] data) throws IOException {
    if (data == null) {
      writeUint24(0);
    } else {
      writeUint24(data.length);
      write(data, 0, data.length);
    } 
  }
  
  @Override
  public void flush() throws IOException {
    if (this.recordLayer != null) {
      boolean failed = false;
      try {
        // An IOException also marks the record layer as failed for writing before it propagates to
        // the caller.
        this.recordLayer.writeRecord(this.record);
      } catch (IOException e) {
        failed = true;
        throw e;
      } finally {
        if (failed)
          this.recordLayer.setWriteFailed(true); 
      } 
    } else {
      // In engine mode each flush wraps the current record and keeps the wrapper as the record for
      // further writes.
      EncryptingRecord encryptingRecord = new EncryptingRecord(this.record, this.engine);
      this.engine.writeRecord(encryptingRecord);
      this.record = encryptingRecord;
    } 
  }
  
  @Override
  public void write(int value) throws IOException {
    // A single byte forces a flush only when no room is left.
    if (this.record.availableDataBytes() < 1)
      flush(); 
    this.record.write(value);
  }
  
  @Override
  public void write(byte[] data, int offset, int length) throws IOException {
    // Flush whenever the current record has no room left
    while (length > 0) {
      int i = Math.min(length, this.record.availableDataBytes());
      if (i == 0) {
        flush();
      } else {
        this.record.write(data, offset, i);
        offset += i;
        length -= i;
      } 
    } 
  }
}
