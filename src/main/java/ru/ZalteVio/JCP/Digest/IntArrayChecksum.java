/*
 * Computes a 32-bit checksum over int arrays by feeding words alternately into two mixing
 * registers, each shifted with crunch and XORed with the other register and the word; the result
 * is the sum of both registers. Static checksum and verify hash one range in a single call, while
 * an instance carries the registers and a word count across update calls, so split updates give
 * the same value as one pass.
 */
package ru.ZalteVio.JCP.Digest;

public class IntArrayChecksum
{
  private static final int MASK = -1297246683;
  private static final int INIT_HIGH = 846573270;
  private static final int INIT_LOW = -286331156;
  private int state_hi;
  private int state_low;
  private int count;

  // shifts right by one bit, folding in the mask when the dropped bit was set
  private static int crunch(int value)
  {
    return (value & 0x1) != 0 ? ((value >>> 1) ^ 0xB2AD9625) : value >>> 1;
  }

  public IntArrayChecksum()
  {
    this.state_hi = 846573270;
    this.state_low = -286331156;

    this.count = 0;
  }

  public static int checksum(int[] data, int offset, int length)
  {
    if (length == 0) {
      return 0;
    }
    int i = 846573270;
    int j = -286331156;

    // Each loop step takes two words, hi first and then low; a trailing odd word is folded into hi
    // only, so length 3 runs one pair and one hi step.
    for (int k = 0; k < length >> 1; k++) {
      i = crunch(i) ^ j ^ data[(offset++)];
      j = crunch(j) ^ i ^ data[(offset++)];
    }

    return ((length & 0x1) != 0 ? (crunch(i) ^ j ^ data[offset]) : i) + j;
  }

  public static boolean verify(int[] data, int offset, int length, int expected) {
    // An empty range fails even when expected is 0, which matches checksum returning 0 for it.
    if (length == 0) {
      return false;
    }
    int i = 846573270;
    int j = -286331156;

    for (int k = 0; k < length >> 1; k++) {
      i = crunch(i) ^ j ^ data[(offset++)];
      j = crunch(j) ^ i ^ data[(offset++)];
    }

    return expected == ((length & 0x1) != 0 ? (crunch(i) ^ j ^ data[offset]) : i) + j;
  }

  public void reset()
  {
    this.state_hi = 846573270;
    this.state_low = -286331156;

    this.count = 0;
  }

  public int getValue() {
    // Returns 0 until at least one word has been fed.
    return this.count == 0 ? 0 : this.state_hi + this.state_low;
  }

  /**
   * Updating with 3 words and then 2 gives count 3, so the fourth word goes to low and the fifth
   * to hi, as one 5-word pass would.
   */
  public void update(int[] data, int offset, int length) {
    // an odd number of words seen so far: the next word completes the low half
    if (((this.count & 0x1) != 0) && (length != 0)) {
      this.state_low = crunch(this.state_low) ^ this.state_hi;
      this.state_low ^= data[(offset++)];

      length--;
      this.count += 1;
    }

    for (int i = 0; i < length >> 1; i++) {
      this.state_hi = this.state_low ^ crunch(this.state_hi);
      this.state_hi ^= data[offset];
      offset++;
      this.state_low = (this.state_hi ^ crunch(this.state_low) ^ data[offset]);
      offset++;
      this.count += 2;
    }

    if ((length & 0x1) != 0) {
      this.state_hi = crunch(this.state_hi) ^ this.state_low;
      this.state_hi ^= data[offset];
      this.count += 1;
    }
  }
}
