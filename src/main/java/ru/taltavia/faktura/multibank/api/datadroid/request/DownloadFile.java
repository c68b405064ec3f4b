/*
 * Builds a POST request to the file download endpoint from a query string and saves the streamed
 * response body as a local file. Callers first build the query string with one of the
 * getParameters helpers. They then pass it with a target file name to newInstance, which copies
 * every query parameter into the request after the selected bank ID. The response stream goes to
 * parseIs, which writes it into a folder chosen by Android version and reports the absolute path
 * under RESULT; fileName is the only own state carried through the Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.FileUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class DownloadFile extends Request {
	public static final String RESULT = "file_downloaded_result";
	public static final String FREE_DOC = "FREE_DOC";
	public static final String ACCOUNT_PRODUCT = "ACCOUNT_PRODUCT";
	public static final String DOC_TO_SIGN = "DOC_TO_SIGN";
	private static final String CREDIT_APPLICATION = "CREDIT_APPLICATION";
	private static final String URL = "file/download";

	private String fileName;

	/**
	 * Returns null for a null or empty params string, so a null from
	 * getParametersForDownloadAccountFile (null docType) yields no request at all.
	 */
	public static DownloadFile newInstance(String fileName, String params) {
		if (!TextUtils.isEmpty(params)) {
			return new DownloadFile(fileName, Uri.parse(params));
		} else {
			return null;
		}
	}

	public static String getParametersForDownloadAccountFile(String docType, long docId, String fileName,
															 int index) {
		// The builder has no scheme or path, so the result is a bare query; for example docType
		// ACCOUNT_PRODUCT, docId 7, fileName a.pdf and index 0 give
		// ?docType=ACCOUNT_PRODUCT&docId=7&fileName=a.pdf&index=0.
		return docType == null ? null : new Uri.Builder()
				.appendQueryParameter("docType", docType)
				.appendQueryParameter("docId", docId + "")
				.appendQueryParameter("fileName", fileName)
				.appendQueryParameter("index", index + "")
				.build().toString();
	}

	public static String getParametersForCreditFile(String docId) {
		return new Uri.Builder()
				.appendQueryParameter("docType", CREDIT_APPLICATION)
				.appendQueryParameter("docId", docId)
				.build().toString();
	}

	public static String getParametersForDocumentToSignFile(String docId) {
		return new Uri.Builder()
				.appendQueryParameter("docType", DOC_TO_SIGN)
				.appendQueryParameter("docId", docId)
				.build().toString();
	}

	private DownloadFile(String fileName, Uri params) {
		super(URL, NetworkConnection.Method.POST);
		setContentType(android.R.raw.loaderror);

		appendParameter("bankId", BanksHelper.getSelectedBankId());

		Set<String> paramsName = params.getQueryParameterNames();
		// Each distinct name is copied once, and getQueryParameter returns only its first value,
		// so a repeated name loses its later values.
		for (String name : paramsName) {
			appendParameter(name, params.getQueryParameter(name));
		}

		this.fileName = fileName;
	}

	@Override
	public Bundle parse(String data) throws CustomRequestException {
		// Server errors reach the caller as CustomRequestException, while a malformed JSON body is
		// only reported and the method still returns null.
		try {
			ErrorHandler.processErrors(data);
		} catch (JSONException e) {
			FakturaApp.crashlytics.recordException(e);
		}
		return null;
	}

	@Override
	public boolean parseIs(InputStream data, Bundle extras) {
		File folder;
		// From Android 10 the app-specific external folder is used; older versions write into the
		// shared public Downloads folder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			folder = FakturaApp.getContext().getExternalFilesDir(null);
		} else {
			folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		}

		File file = new File(folder, fileName);

		try {
			FileUtils.recordStreamToFile(data, file);
			extras.putString(RESULT, file.getAbsolutePath());
			return true;
		} catch (IOException e) {
			FakturaApp.crashlytics.recordException(e);
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base fields; the Parcel constructor reads it back from the same
		// position.
		dest.writeString(fileName);
	}

	public static final Parcelable.Creator<DownloadFile> CREATOR
			= new Parcelable.Creator<DownloadFile>() {
		@Override
		public DownloadFile createFromParcel(Parcel in) {
			return new DownloadFile(in);
		}

		@Override
		public DownloadFile[] newArray(int size) {
			return new DownloadFile[size];
		}
	};

	private DownloadFile(Parcel in) {
		super(in);
		fileName = in.readString();
	}
}
