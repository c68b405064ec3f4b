/*
 * Decodes a picture behind a content URI in two passes: first only its bounds, then its pixels at
 * a power-of-two sample size chosen from those bounds.
 */
package ru.taltavia.faktura.multibank.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads pictures no bigger than needed.
 */
public class ImageResizer {

	/**
	 * The picture at the address, scaled down by a power of two to about the size asked; null when
	 * it cannot be read.
	 */
	public static Bitmap decodeBitmap(Context context, Uri uri, int width, int height) {
		if (context == null || uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only pass reads the dimensions without allocating pixels. It consumes the
			// stream, so the second pass opens the URI again.
			options.inJustDecodeBounds = true;
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			int sample = 1;
			// Doubles the sample while halving once more would still leave both sides at least the
			// requested size. For 4000×3000 and a request of 1000×700, sample 2 gives 2000×1500
			// and sample 4 gives 1000×750; sample 8 would give a width of 500, so the loop stops
			// at 4. A width or height of zero or less keeps sample 1 and the full size.
			while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			// Fresh options clear the bounds-only flag so the second pass decodes pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (IOException | SecurityException e) {
			// A URI that cannot be opened, or that the app may not read, gives null, just as
			// undecodable data does.
			return null;
		}
	}
}
