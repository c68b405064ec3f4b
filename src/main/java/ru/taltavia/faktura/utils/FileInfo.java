/*
 * Collects the name, byte size and MIME type of a Uri once, at construction, and keeps them so
 * they can travel in a Parcel. Content Uris are asked through the app's ContentResolver, and other
 * Uris with a path are read as local files. Gaps are then filled from the last path segment and
 * the file extension. An unknown size stays -1 and other unknown fields stay null.
 */
package ru.taltavia.faktura.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * A file chosen by the user: its address, name, size and type.
 */
public class FileInfo implements Parcelable {

	private final Uri uri;
	private String name;
	/**
	 * -1 means unknown, for example when the provider has no SIZE column or its value is null.
	 */
	private long size = -1;
	private String mimeType;

	public FileInfo(Uri uri) {
		this.uri = uri;
		// Can be null before the Application exists; a content Uri then gets only the fallbacks
		// below.
		Context context = CoreApp.getAppContext();
		if (uri == null) {
			// A null uri leaves every field unset.
			return;
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
			ContentResolver resolver = context.getContentResolver();
			mimeType = resolver.getType(uri);
			Cursor cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null) {
				try {
					// Only the first row is read, and a column that is missing gives index -1 and
					// is skipped.
					if (cursor.moveToFirst()) {
						int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
						int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
						if (nameIndex >= 0) name = cursor.getString(nameIndex);
						if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex);
					}
				} finally {
					// Closed in finally so the cursor is released even if reading a column throws.
					cursor.close();
				}
			}
		} else if (uri.getPath() != null) {
			File file = new File(uri.getPath());
			name = file.getName();
			// File.length gives 0 for a missing file, not -1.
			size = file.length();
		}
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		if (mimeType == null && name != null) {
			int dot = name.lastIndexOf('.');
			if (dot >= 0) {
				// For example "Report.PDF" looks up the extension "pdf"; a name without a dot
				// leaves the type null.
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
			}
		}
	}

	public Uri getUri() {
		return uri;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public String getMimeType() {
		return mimeType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the Parcel constructor.
		dest.writeParcelable(uri, flags);
		dest.writeString(name);
		dest.writeLong(size);
		dest.writeString(mimeType);
	}

	protected FileInfo(Parcel in) {
		uri = in.readParcelable(Uri.class.getClassLoader());
		name = in.readString();
		size = in.readLong();
		mimeType = in.readString();
	}

	public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
		@Override
		public FileInfo createFromParcel(Parcel in) {
			return new FileInfo(in);
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};
}
