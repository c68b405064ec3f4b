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
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverViewRequestListener;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.utils.FileInfo;

/**
 * Sends the bank a file the client chose (its bytes in Base64, read just before sending). The
 * answer is the name the server keeps the file under, for the form that sends it on.
 */
public class UploadFile extends Request {

	public static final String URL = "json/uploadFile";
	private static final int MAX_SIZE = 10 * 1024 * 1024;

	private FileInfo fileInfo;
	private int controlId;

	public UploadFile(FileInfo fileInfo, int controlId) {
		super(URL, NetworkConnection.Method.POST);
		this.fileInfo = fileInfo;
		this.controlId = controlId;
		appendParameter("fileName", fileInfo.getName());
		appendParameter("mimeType", fileInfo.getMimeType());
		addActions(ACTION_PREPROCESS);
	}

	/**
	 * The form control the file was chosen in.
	 */
	public int getControlId() {
		return controlId;
	}

	@Override
	public Bundle preprocess() throws DataException {
		try (InputStream in = FakturaApp.getAppContext().getContentResolver().openInputStream(fileInfo.getUri())) {
			if (in == null) {
				throw new DataException(R.string.core_error_data);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				if (out.size() > MAX_SIZE) {
					throw new DataException(R.string.core_file_too_big);
				}
			}
			appendParameter("file", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		} catch (IOException | SecurityException e) {
			throw new DataException(R.string.core_error_data, e);
		}
		addActions(0);
		return null;
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject object = ErrorHandler.processErrors(output);
		String name = object == null ? null : object.optString("fileName", null);
		Bundle data = new Bundle();
		data.putString("saved_bundle_data", name);
		data.putString(OverViewRequestListener.DATA, name);
		return data;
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
