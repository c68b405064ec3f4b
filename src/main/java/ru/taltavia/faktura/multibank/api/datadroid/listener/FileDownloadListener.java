/*
 * Handles the end of a DownloadFile request. On success, the path stored under DownloadFile.RESULT
 * is opened in the activity now on screen. On any failure, a long toast shows the connection or
 * server message, or the generic download error text when there is none. The url is only stored
 * and handed back by getUrl.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.DownloadFile;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Opens a downloaded file; a failed download is told with a short message.
 */
public class FileDownloadListener extends EmptyRequestListener {

	private final String url;

	public FileDownloadListener(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// A missing bundle or path counts as a failed download and shows the generic text.
		String path = resultData == null ? null : resultData.getString(DownloadFile.RESULT);
		if (path == null) {
			showError(null);
			return;
		}
		FragmentActivity activity = FakturaApp.getInstance().getCurrentBaseActivity();
		// With no activity on screen, the file is quietly left unopened.
		if (activity != null) {
			ActionUtils.openFile(activity, new File(path));
		}
	}

	@Override
	public void onRequestConnectionError(Request request, String message) {
		showError(message);
	}

	@Override
	public void onRequestCustomError(Request request, CustomRequestException e) {
		// The exception's message may be null, and showError then uses the generic text.
		showError(e.getMessage());
	}

	private void showError(String message) {
		Context context = getContext();
		// Without a context, nothing is shown.
		if (context != null) {
			Toast.makeText(context, message == null ? context.getString(R.string.core_download_error) : message,
					Toast.LENGTH_LONG).show();
		}
	}
}
