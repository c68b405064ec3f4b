/*
 * Holds a signature as raw bytes: decode stores its own copy, first wiping the previous array
 * unless it is the same one, and encode returns the stored array itself.
 */
package ru.ZalteVio.JCSP.Sign;

import ru.ZalteVio.JCP.Sign.SignValue;
import ru.ZalteVio.JCP.tools.Array;

/**
 * Цифровая подпись формата ZalteVioCSP.
 */
public class GostSignature implements SignValue {

	private byte[] value = null;

	public GostSignature() {
	}

	public GostSignature(byte[] value) {
		this.value = value;
	}

	public void decode(byte[] value) {
		if (this.value != null && this.value != value) {
			Array.clear(this.value);
		}
		this.value = new byte[value.length];
		System.arraycopy(value, 0, this.value, 0, value.length);
	}

	public byte[] encode() {
	    return value;
	}

}
