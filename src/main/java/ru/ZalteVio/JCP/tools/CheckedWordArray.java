/*
 * Keeps a WordArray together with an integer checksum from IntArrayChecksum, which every
 * constructor and every overridden whole-array mutator recomputes. writeTo stores the word count,
 * the words and the checksum. readFrom loads them back and rejects data whose stored checksum
 * differs from the one recomputed from the words. Inherited in-place operations such as clear,
 * swapEndianness and reverseWordOrder, and writes through getWords, leave the checksum stale, so
 * callers must call recomputeChecksum before relying on isChecksumValid or writeTo. Java
 * serialization is refused in both directions.
 */
package ru.ZalteVio.JCP.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.util.Arrays;

import ru.ZalteVio.JCP.Digest.IntArrayChecksum;

/**
 * Array of integers aligned with (stored in) "Little-Endian" format,
 * with control checksum
 */

public class CheckedWordArray extends WordArray {

    private static int sequence = 0;
    private static final Object lock = new Object();

    /**
     * Checksum over all words as of the last recomputation. It is only as current as the most
     * recent constructor, mutator override, readFrom or recomputeChecksum call.
     */
    private int checksum;

    /**
     * Constructor
     * @param capacity the number words to reserve memory for
     */
    public CheckedWordArray(int capacity) {
        super(capacity);
        checksum = IntArrayChecksum.checksum(words, 0, words.length);
    }

    /**
     * Construct and copy
     * @param wordArray other word array
     */
    public CheckedWordArray(WordArray wordArray) {
        // The int-array constructor copies the source words, so the new object does not share
        // storage with wordArray.
        this(wordArray.words, 0, wordArray.words.length);
    }

    /**
     * Construct and copy bytes
     * @param bytes bytes length should be divided by 4
     */
    public CheckedWordArray(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    /**
     * Construct and copy bytes
     * @param bytes bytes array
     * @param offset offset
     * @param length length
     */
    public CheckedWordArray(byte[] bytes, int offset, int length) {
        super(bytes, offset, length);
        checksum = IntArrayChecksum.checksum(words, 0, words.length);
    }

    /**
     * Construct and copy integers
     * @param words integers to copy
     * @param offset offset in <code>words</code>
     * @param length length of copying data
     */
    public CheckedWordArray(int[] words, int offset, int length) {
        super(words, offset, length);
        checksum = IntArrayChecksum.checksum(this.words, 0, this.words.length);
    }

    /**
     * Read values of byte array from file
     * @param fin input stream
     * @throws IOException if a word cannot be read or the checksum does not match
     */
    public void readFrom(InputStream fin) throws IOException {
        byte[] buffer = new byte[4];

        // The layout matches writeTo: a 4-byte little-endian count, that many 4-byte little-endian
        // words, then the 4-byte checksum, so two words take 16 bytes. Any read that returns fewer
        // than 4 bytes fails at once.
        if (fin.read(buffer) != 4) {
            throw new IOException();
        }
        int length = bytesToInt(buffer, 0);
        // An array of the same length is overwritten in place; otherwise the old array is zeroed
        // and replaced.
        if (length != words.length) {
            Arrays.fill(words, 0);
            words = new int[length];
        }
        for (int i = 0; i < words.length; ++i) {
            if (fin.read(buffer) != 4) {
                throw new IOException();
            }
            words[i] = bytesToInt(buffer, 0);
        }
        if (fin.read(buffer) != 4) {
            throw new IOException();
        }
        int readCheckSum = bytesToInt(buffer, 0);
        // The field is overwritten with the recomputed value before the comparison, so after a
        // mismatch the object keeps the read words and a checksum that matches them.
        checksum = IntArrayChecksum.checksum(words, 0, words.length);
        if (checksum != readCheckSum) {
            throw new IOException();
        }
    }

    /**
     * Store values of byte array to file
     * @param fout output stream
     * @throws IOException if writing fails
     */
    public void writeTo(OutputStream fout) throws IOException {
        fout.write(toLittleEndianBytes(words.length));
        for (int i = 0; i < words.length; ++i)
            fout.write(toLittleEndianBytes(words[i]));
        // The checksum field is written as it stands, so it must be current for readFrom to accept
        // this output later.
        fout.write(toLittleEndianBytes(checksum));
    }

    /**
     * Copy array
     * @param wordArray array to copy
     */
    @Override
    public void setFrom(WordArray wordArray) {
        super.setFrom(wordArray);
        checksum = IntArrayChecksum.checksum(words, 0, words.length);
    }

    /**
     * Copy array
     * @param words array to copy
     */
    @Override
    public void setFrom(int[] words, int offset, int length) {
        super.setFrom(words, offset, length);
        checksum = IntArrayChecksum.checksum(this.words, 0, this.words.length);
    }

    /**
     * Add values from other word array
     * @param other the other array
     */
    @Override
    public void add(WordArray other) {
        super.add(other);
        checksum = IntArrayChecksum.checksum(words, 0, words.length);
    }

    /**
     * Update content from array
     * @param array array of integers
     */
    @Override
    public void setFromArray(int[] array) {
        super.setFromArray(array);
        checksum = IntArrayChecksum.checksum(words, 0, words.length);
    }

    /**
     * Update checksum for current contents
     */
    public void recomputeChecksum() {
        checksum = IntArrayChecksum.checksum(words, 0, words.length);
    }

    /**
     * Check if checksum corresponds contents
     * @return true if checksum is valid
     */
    public boolean isChecksumValid() {
        return IntArrayChecksum.verify(words, 0, words.length, checksum);
    }

    /**
     * Both hooks throw NotSerializableException, so instances cannot pass through object streams.
     */
    protected Object writeReplace() throws ObjectStreamException {
        throw new NotSerializableException();
    }

    protected Object readResolve() throws ObjectStreamException {
        throw new NotSerializableException();
    }

    @Override
    public String toString() {
        // Only the class name is returned, which keeps the word values out of string output.
        return CheckedWordArray.class.getName();
    }

}
