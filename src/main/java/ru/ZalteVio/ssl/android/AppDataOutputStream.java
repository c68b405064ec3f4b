/*
 * Streams application data through one reusable record of type 23, handing each record to the
 * record layer for sending; closing the stream closes the record layer. Both write methods are
 * synchronized, so the shared record and one-byte buffer serve one writer at a time.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;
import java.io.OutputStream;

public class AppDataOutputStream extends OutputStream {
  private final byte[] singleByte;
  
  private OutputRecord record;
  
  private RecordLayer recordLayer;
  
  AppDataOutputStream(RecordLayer recordLayer) {
    this.singleByte = new byte[1];
    this.record = new OutputRecord((byte)23);
    this.recordLayer = recordLayer;
  }
  
  OutputRecord getRecord() {
    return this.record;
  }
  
  @Override
  public void close() throws IOException {
    this.recordLayer.close();
  }
  
  @Override
  public synchronized void write(int value) throws IOException {
    byte[] buffer = this.singleByte;
    buffer[0] = (byte)value;
    write(buffer, 0, 1);
  }
  
  @Override
  public synchronized void write(byte[] data, int offset, int length) throws IOException {
    this.recordLayer.checkWrite();
    try {
      // The do-while runs at least once, so a zero-length write still hands the record to the
      // record layer.
      do {
        int i = Math.min(length, this.record.availableDataBytes());
        if (i > 0) {
          this.record.write(data, offset, i);
          offset += i;
          length -= i;
        } 
        this.recordLayer.writeRecord(this.record);
        this.recordLayer.checkWrite();
      } while (length > 0);
    } catch (Exception e) {
      // Exceptions from filling or sending go to the record layer instead of propagating directly.
      this.recordLayer.handleException(e);
    } 
  }
}
