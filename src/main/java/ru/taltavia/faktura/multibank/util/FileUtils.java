/*
 * Copies a stream or a bitmap into a file, creating missing parent folders first, and checks the
 * scheme and path of URIs chosen by the user.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writing files and checking the addresses of files chosen by the user.
 */
public class FileUtils {

	public static void recordStreamToFile(InputStream data, File file) throws IOException {
		File parent = file.getParentFile();
		// An existing folder is skipped; if mkdirs fails, an IOException is thrown before the file
		// is opened.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		// The output is closed by try-with-resources, and the finally block closes the input
		// stream even on failure, so the caller must not reuse data after this call.
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = data.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			data.close();
		}
	}

	public static void recordBitmapToFile(Bitmap bitmap, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect on the result.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * A content address, or a file address outside the app's own private data (so a chosen file
	 * cannot make the app send its own files).
	 */
	public static boolean isSafeUri(Uri uri, Context context) {
		if (uri == null) {
			return false;
		}
		String scheme = uri.getScheme();
		// Content URIs are accepted with no path check.
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return true;
		}
		if (ContentResolver.SCHEME_FILE.equals(scheme) && uri.getPath() != null) {
			try {
				// getCanonicalPath resolves ".." and links, so the comparison is made on the
				// location the path really leads to.
				String path = new File(uri.getPath()).getCanonicalPath();
				String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
				// True only when the resolved path does not begin with the resolved data directory
				// path.
				return !path.startsWith(dataDir);
			} catch (IOException e) {
				// A path that cannot be resolved is rejected.
				return false;
			}
		}
		return false;
	}
}
