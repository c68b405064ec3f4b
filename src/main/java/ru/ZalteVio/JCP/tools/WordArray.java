/*
 * Fixed-size int array that converts to and from bytes in little-endian order, where byte 4*i is
 * the lowest byte of word i. Constructors, setFrom and setFromArray copy their input, and they
 * replace the internal array only when the length differs, zeroing the old one first. getWords, by
 * contrast, hands out the internal array itself. Static helpers work on plain arrays, and the
 * instance methods apply the same operations in place.
 */
package ru.ZalteVio.JCP.tools;

/**
 * Array of integers aligned with "Little-Endian" format
 */

public class WordArray {

	/**
	 * Internal storage, shared with subclasses and with callers of getWords; its length is the
	 * word count that size returns.
	 */
	protected int words[];

	/**
	 * Constructor
	 * @param capacity the number words to reserve memory for
	 */
	public WordArray(int capacity) {
		words = new int[capacity];
	}

	/**
	 * Construct and copy
	 * @param wordArray other word array
	 */
	public WordArray(WordArray wordArray) {
		this(wordArray.words, 0, wordArray.words.length);
	}

	/**
	 * Construct and copy bytes
	 * @param b bytes length should be divided by 4
	 */
	public WordArray(byte[] b) {
		// The byte count must be a multiple of 4: 12 bytes give 3 words, while 10 bytes are
		// rejected.
		if (b == null || b.length % 4 != 0)
			throw new IllegalArgumentException();
		words = new int[b.length >> 2];
		for (int i = 0; i < words.length; ++i) {
			words[i] = bytesToInt(b, i << 2);
		}
	}

	/**
	 * Construct and copy bytes
	 * @param b bytes array
	 * @param offset offset
	 * @param length length
	 */
	public WordArray(byte[] b, int offset, int length) {
		// Only length is checked for alignment. The range from offset to offset + length must lie
		// within b, or bytesToInt throws ArrayIndexOutOfBoundsException.
		if (b == null || length % 4 != 0)
			throw new IllegalArgumentException();
		words = new int[length >> 2];
		for (int i = 0; i < words.length; ++i) {
			words[i] = bytesToInt(b, (i << 2) + offset);
		}
	}

    /**
     * Construct and copy integers
     * @param w integers to copy
     */
	public WordArray(int []w) {
		this(w, 0, w.length);
	}

    /**
     * Construct and copy integers
     * @param w integers to copy
     * @param offset offset in <code>w</code>
     * @param length length of copying data
     */
	public WordArray(int []w, int offset, int length) {
		words = new int[length];
	    // A null source leaves a zero-filled array of the requested length.
	    if (w != null) {
	    	System.arraycopy(w, offset, words, 0, length);
	    }
	}

    public static int bytesToInt(byte[] bytes, int offset) {
        // Each shifted byte is masked to drop sign extension: byte 0x80 promotes to -128, and -128
        // << 8 is 0xFFFF8000, which the mask cuts to 0x00008000. The bytes 01 02 03 04 therefore
        // give 0x04030201.
        return (bytes[offset] & 0x000000FF) |
            ((bytes[offset + 1] << 8) & 0x0000FF00) |
            ((bytes[offset + 2] << 16) & 0x00FF0000) |
            ((bytes[offset + 3] << 24) & 0xFF000000);
    }

    public static void intToBytes(int v, byte[] bytes, int offset) {
        bytes[offset] = (byte)(v & 0xFF);
        bytes[offset + 1] = (byte)((v >> 8) & 0xFF);
        bytes[offset + 2] = (byte)((v >> 16) & 0xFF);
        bytes[offset + 3] = (byte)((v >> 24) & 0xFF);
    }

    public static void swapBytesInWords(byte[] bytes) {
    	// The length must be a multiple of 4. Each group of four is reversed in place, so 01 02 03
    	// 04 becomes 04 03 02 01.
    	if ((bytes.length & 3) != 0) {
    		throw new IllegalArgumentException();
    	}
    	for (int i = 0; i < bytes.length; i += 4) {
    		byte temp = bytes[i];
    		bytes[i] = bytes[i+3];
    		bytes[i+3] = temp;
    		temp = bytes[i+1];
    		bytes[i+1] = bytes[i+2];
    		bytes[i+2] = temp;
    	}
    }

	public static boolean isAllZero(int []w) {
		boolean flag = true;
		for (int i = 0; i < w.length; ++i)
			if (w[i] != 0) {
				flag = false;
				break;
			}
		return flag;
	}

    /**
     * Turn integer to the sequence of bytes in "Little-Endian"
     * @param v integer
     * @return array of bytes
     */
    public static byte[] toLittleEndianBytes(int v) {
    	byte []result = new byte[4];
        result[0] = (byte)(v & 0xFF);
        result[1] = (byte)((v >> 8) & 0xFF);
        result[2] = (byte)((v >> 16) & 0xFF);
        result[3] = (byte)((v >> 24) & 0xFF);
        return result;
    }

    public static void reverseBytes(byte[] array) {
        // Only the first half is walked, so each pair is swapped exactly once; the middle byte of
        // an odd-length array stays where it is.
        for (int i = 0; i < array.length >> 1; i++) {
            byte temp = array[i];
            array[i] = array[array.length - 1 - i];
            array[array.length - 1 - i] = temp;
        }
    }

    /**
     * Change byte order in words
     * @param w source integer array
     */
    public static void swapEndianWords(int []w) {
        // Unsigned shifts stop the sign bit from spreading, so 0x11223344 becomes 0x44332211 and
        // 0x80000000 becomes 0x00000080.
        for (int i = 0; i < w.length; ++i)
        	w[i] = (((w[i] & 0xff) << 24) |
        		(((w[i] >>> 8) & 0xff) << 16) |
        		(((w[i] >>> 16) & 0xff) << 8) |
        		((w[i] >>> 24) & 0xff));
    }

    /**
     * Change word order
     * @param w source integer array
     */
    public static void reverseWords(int []w) {
        for (int i = 0; i < w.length >> 1; i++) {
            int temp = w[i]; w[i] = w[w.length - 1 - i]; w[w.length - 1 - i] = temp;
        }
    }

    public int size() {
    	return words.length;
    }

    /**
     * Copy array
     * @param wordArray array to copy
     */
    public void setFrom(WordArray wordArray) {
        if (wordArray == null)
            throw new IllegalArgumentException();
        if (words.length != wordArray.words.length) {
        	clear();
        	words = new int[wordArray.words.length];
        }
        System.arraycopy(wordArray.words, 0, words, 0, wordArray.words.length);
    }

    /**
     * Copy array
     * @param w array to copy
     */
    public void setFrom(int []w, int offset, int length) {
        // A length of zero is rejected. Otherwise exactly length words are taken from w, starting
        // at offset, so w must hold at least offset + length elements.
        if (w == null || length == 0)
            throw new IllegalArgumentException();
        if (words.length != length) {
        	clear();
        	words = new int[length];
        }
        System.arraycopy(w, offset, words, 0, words.length);
    }

    public int byteLength() {
    	return words.length << 2;
    }

    /**
     * Add values from other word array
     * @param other the other array
     */
    public void add(WordArray other) {
        // Adds element by element with int wrap-around, so 0x7FFFFFFF + 1 gives 0x80000000. other
        // must have at least as many words as this array, and any extra words in it are ignored.
        for (int i = 0; i < words.length; i++)
            words[i] += other.words[i];
    }

    /**
     * Update content from array
     * @param array array of integers
     */
    public void setFromArray(int[] array) {
        if (array == null)
            throw new IllegalArgumentException();
        if (words.length != array.length) {
        	clear();
        	words = new int[array.length];
        }
        System.arraycopy(array, 0, words, 0, words.length);
    }

    /**
     * Returns the live internal array, not a copy, so writes through it change this object
     * directly.
     */
    public int[] getWords() {
    	return words;
    }

    public void clear() {
    	for (int i = 0; i < words.length; ++i) {
    		words[i] = 0;
    	}
    }

    public boolean isZero() {
    	boolean zero = true;
    	// The non-short-circuit & still ends the loop once a non-zero word has cleared the flag.
    	for (int i = 0; i < words.length & zero; ++i) {
    		if (words[i] != 0)
    			zero = false;
    	}
    	return zero;
    }

    public void swapEndianness() {
        for (int i = 0; i < words.length; ++i)
        	words[i] = (((words[i] & 0xff) << 24) |
        		((((words[i] >>> 8) & 0xff)) << 16) |
        		((((words[i] >>> 16) & 0xff)) << 8) |
        		((words[i] >>> 24) & 0xff));
    }

	@Override
	protected void finalize() throws Throwable {
		// Zeroes the contents before the object is reclaimed.
		for (int i = 0; i < words.length; ++i) {
			words[i] = 0;
		}
		super.finalize();
	}

    /**
     * Change word order
     */
    public void reverseWordOrder() {
    	reverseWords(words);
    }

    public String toString() {
		return getClass().getName();
	}
}
