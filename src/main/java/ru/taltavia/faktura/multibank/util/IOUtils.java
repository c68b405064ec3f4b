/*
 * Renders text into a square black-and-white QR bitmap, with a WriterException from encoding
 * passed on to the caller.
 */
package ru.taltavia.faktura.multibank.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Pictures made from data.
 */
public class IOUtils {

	/**
	 * A square QR code of the text; null for no text.
	 */
	public static Bitmap createQr(String text, int size) throws WriterException {
		// A non-positive size also returns null, before any encoding is done.
		if (text == null || size <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Text is encoded as UTF-8, and the quiet zone is narrowed to 1 around the code.
		hints.put(EncodeHintType.MARGIN, 1);
		// The matrix is size by size, with modules scaled to fit.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// matrix.get takes the column first, while the array is row-major: with size 200,
				// x = 5 and y = 2 land at index 405.
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
