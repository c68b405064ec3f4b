/*
 * Looks up a MIME type from the extension found in a Uri's string form.
 */
package ru.taltavia.faktura.filemanager.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * Facts about files.
 */
public class FileUtilities {

	/**
	 * The type of the file by its extension; any type when it is not known.
	 */
	public static String getMimeType(Uri uri) {
		String extension = uri == null ? null : MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		// Lower-casing makes an extension such as PDF match the same entry as pdf.
		String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		return type == null ? "*/*" : type;
	}
}
