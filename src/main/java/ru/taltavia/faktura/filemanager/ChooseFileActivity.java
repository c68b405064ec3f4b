/*
 * Lists the files directly inside the app's own external downloads directory. Tapping one returns
 * it as a file Uri with RESULT_OK.
 */
package ru.taltavia.faktura.filemanager;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses a file when the device has no app to choose one: the files of the downloads folder
 * are listed, the chosen one is returned as the result's data; going back returns nothing.
 */
public class ChooseFileActivity extends Activity {

	/**
	 * Kept in the same order as the names given to the adapter, so a clicked position maps back to
	 * its File.
	 */
	private final List<File> files = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// getExternalFilesDir is null when external storage is unavailable, and listFiles is null
		// on an I/O error. In both cases the list stays empty.
		File[] found = folder == null ? null : folder.listFiles();
		if (found != null) {
			files.addAll(Arrays.asList(found));
		}
		List<String> names = new ArrayList<>();
		for (File file : files) {
			names.add(file.getName());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener((parent, view, position, id) -> {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(files.get(position))));
			finish();
		});
		setContentView(list);
		// Set up front so that leaving without a tap reports cancellation; a click replaces it
		// with RESULT_OK.
		setResult(RESULT_CANCELED);
	}
}
