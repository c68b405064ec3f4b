package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverViewRequestListener;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.utils.CoreApp;
import ru.taltavia.faktura.utils.FileInfo;

/**
 * Uploads a file chosen in a form (or a photo for the bank). The file is read and encoded before
 * sending; the answer is the name the server keeps the file under.
 */
public class UploadFile extends Request {
	public static final String URL = "file/upload";

	private FileInfo fileInfo;
	private int controlId;

	public UploadFile(FileInfo fileInfo, int controlId) {
		super(URL, NetworkConnection.Method.POST);
		this.fileInfo = fileInfo;
		this.controlId = controlId;
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("fileName", fileInfo.getName());
		appendParameter("mimeType", fileInfo.getMimeType());
		addActions(ACTION_PREPROCESS);
	}

	public int getControlId() {
		return controlId;
	}

	/**
	 * Reads the file off the main thread and adds it as the "file" parameter; nothing is returned,
	 * so the request goes on to the server.
	 */
	@Override
	public Bundle preprocess() throws DataException {
		try (InputStream in = CoreApp.getAppContext().getContentResolver().openInputStream(fileInfo.getUri())) {
			if (in == null) {
				throw new DataException(R.string.file_read_error);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			appendParameter("file", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		} catch (IOException | SecurityException e) {
			throw new DataException(R.string.file_read_error, e);
		}
		return null;
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		String fileName = data == null ? null : JsonParser.getNullableString(data, "fileName");
		Bundle bundle = new Bundle();
		// The form's file control reads it as its value, the photo screen as the saved data.
		bundle.putString(OverViewRequestListener.DATA, fileName);
		bundle.putString("saved_bundle_data", fileName);
		return bundle;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(fileInfo, flags);
		dest.writeInt(controlId);
	}

	public static final Parcelable.Creator<UploadFile> CREATOR = new Parcelable.Creator<UploadFile>() {
		@Override
		public UploadFile createFromParcel(Parcel in) {
			return new UploadFile(in);
		}

		@Override
		public UploadFile[] newArray(int size) {
			return new UploadFile[size];
		}
	};

	private UploadFile(Parcel in) {
		super(in);
		fileInfo = in.readParcelable(FileInfo.class.getClassLoader());
		controlId = in.readInt();
	}
}
