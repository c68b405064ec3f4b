/*
 * Reads a private key blob from bytes, or builds one from key data, bit length and algorithm. It
 * then exposes the header fields and key data through getters. The loaded flag, set only by the
 * constructors and cleared by reset(), gates every getter: while unloaded, the numeric getters
 * return 0, and getKeyData and getBlob return null. Equality compares the re-serialized bytes.
 */
package ru.ZalteVio.JCSP.Key;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;

import ru.ZalteVio.JCP.tools.Array;
import ru.ZalteVio.JCSP.CStructReader.KeyBlobStruct;
import ru.ZalteVio.JCSP.CStructReader.StructException;

/**
 * Класс является оберткой для CStructReader::KeyBlobStruct
 * и предоставляет уровень абстракции для работы с PrivateBlob-структурой
 */
public class PrivateKeyBlob {
  /**
   * Prefix put on every InvalidKeyException message that parsing raises.
   */
  public static final String errorPrefix = "Wrong PrivateKeyBlob: ";
  private KeyBlobStruct blobStruct = null;
  private boolean loaded = false;
  
  public PrivateKeyBlob(byte[] keyBlob) throws InvalidKeyException {

    ByteArrayInputStream bais = new ByteArrayInputStream(keyBlob);
    
    blobStruct = new KeyBlobStruct();
    try {
      // A parse failure and a failed length check both report the same "Wrong key length!"
      // message.
      blobStruct.read(bais);
    } catch (StructException e1) {
      throw new InvalidKeyException(errorPrefix + "Wrong key length!");
    }
    
    if (!blobStruct.isLengthValid()) 
      throw new InvalidKeyException(errorPrefix + "Wrong key length!");
    
    loaded = true;
  }
  
  /**
   * No validation is done here; the blob counts as loaded at once.
   */
  public PrivateKeyBlob(byte[] src, int bitLen, int alg) {
    blobStruct = new KeyBlobStruct(src, bitLen, alg);
    loaded = true;
  }

  public int getAlgorithm() {
    // Besides being loaded the struct must be filled, so a loaded but unfilled blob also yields 0
    // here and in the sibling getters.
    return ( loaded && blobStruct.isFilled() ?
                blobStruct.header.blobHeader.algId.value : 0 );
  }

  public int getBitLength() {
    return ( loaded && blobStruct.isFilled() ?
        blobStruct.header.keyParams.bitLen.value : 0 );
  }

  public short getReserved() {
    return ( loaded && blobStruct.isFilled() ?
        blobStruct.header.blobHeader.reserved.value : 0 );
  }

  public byte[] getKeyData() {
    return ( loaded && blobStruct.isFilled() ?
        blobStruct.keyData.value : null );
  }
  
  public byte[] getBlob() {
    if (loaded) {
      // The struct is serialized afresh on each call, and a write failure is turned into a null
      // result rather than an exception.
      ByteArrayOutputStream baos = new ByteArrayOutputStream(0);
      try {
        blobStruct.write(baos);
        return baos.toByteArray();
      } catch (StructException e) {
        return null;
      }
    }
    else {
      return null;
    }
  }
  
  public boolean equals(Object obj) {
    // Two distinct objects are equal when Array.compare accepts their serialized blobs.
    return (
      this == obj
      || obj instanceof PrivateKeyBlob && Array.compare( ((PrivateKeyBlob)obj).getBlob(),
                                                         this.getBlob() )
    );
  }
  
  public void reset() {
    // After reset the object stays unloaded for good, because only the constructors set loaded.
    blobStruct.clear();
    loaded = false;
  }
  
  public String toString() {
    // An unloaded blob prints a fixed message instead of its fields, and the key data is shown as
    // hex.
    return ( loaded ?
      "reserved: " + Short.toString(this.getReserved())
      + "\n" + "algorithm: " + Integer.toString(this.getAlgorithm())
      + "\n" + "bitLen: " + Integer.toString(this.getBitLength())
      + "\n" + Array.toHexString(this.getKeyData())
      : "Must be generated first!");
  }
}
