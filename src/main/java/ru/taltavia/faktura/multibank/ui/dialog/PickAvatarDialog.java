/*
 * Lets the user pick a profile image from the camera or the gallery, or delete the current one,
 * and stores it as two files in the app's private files directory: the full image and a decoded,
 * orientation-corrected copy. A click on camera or gallery records the button in actionId and
 * passes control to PermissionUtils, which works with getPermission, getDeniedText and action();
 * action() then launches the external picker. The result comes back in onActivityResult, which
 * shows the progress view, copies and decodes the image on a background thread, notifies the host
 * activity through IPickResult and dismisses the dialog. Whether progress is showing survives
 * recreation through the "progress" key in the saved state.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.FileUtils;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.SystemInformation;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.PermissionAnalyticEvent;
import ru.taltavia.faktura.multibank.util.image.ImageResizer;

public class PickAvatarDialog extends BaseAnalyticDialog implements View.OnClickListener, PermissionUtils.Host {
	/**
	 * Callback for the host activity, fired when the avatar files change; it is set only when the
	 * lifecycle activity implements it.
	 */
	public interface IPickResult {
		void onImageResult();
	}

	/**
	 * Request codes given to the camera and gallery launchers and matched again in
	 * onActivityResult.
	 */
	public final static int IMAGE_SELECT_CODE = 20;
	public final static int REQUEST_PHOTO_CODE = 30;
	/**
	 * File names inside getFilesDir(): the full image (written by the camera or copied from the
	 * gallery) and the copy produced by getRotateAvatarIfNeed.
	 */
	public static final String AVATAR_FILE = "avatar";
	public static final String AVATAR_SMALL_FILE = "avatar_small";

	private IPickResult iPickResult;
	/**
	 * Id of the last clicked source button; getPermission, getDeniedText and action all branch on
	 * it, so it must be set before PermissionUtils.safeCalledAction runs.
	 */
	private int actionId;

	private View buttonsHolder, progressView;

	@Override
	public Fragment getFragment() {
		return this;
	}

	@Override
	public boolean isCustomAnalyticsAction() {
		return true;
	}

	public static File getAvatarFile(Context context) {
		return new File(context.getFilesDir(), AVATAR_FILE);
	}

	public static File getAvatarSmallFile(Context context) {
		return new File(context.getFilesDir(), AVATAR_SMALL_FILE);
	}

	/**
	 * The && chain stops at the first false: with a null context nothing is deleted, and if the
	 * full file cannot be deleted the small one is left alone and false is returned.
	 */
	public static boolean deleteAvatar(Context context) {
		return context != null && getAvatarFile(context).delete() &&
		       getAvatarSmallFile(context).delete();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_pick_avatar, container, false);
		buttonsHolder = view.findViewById(R.id.buttons_holder);
		progressView = view.findViewById(R.id.progress);

		view.findViewById(R.id.cancel).setOnClickListener(this);
		buttonsHolder.findViewById(R.id.gallery).setOnClickListener(this);

		View camera = buttonsHolder.findViewById(R.id.camera);
		// With no camera the button keeps its layout space (INVISIBLE), while the delete button
		// below is removed entirely (GONE) when no avatar exists.
		if (SystemInformation.isCamerasAvailable(getContext())) {
			camera.setOnClickListener(this);
		} else {
			camera.setVisibility(View.INVISIBLE);
		}

		View delete = buttonsHolder.findViewById(R.id.delete);
		// The small file's existence is what counts as an avatar being set.
		if (getAvatarSmallFile(getContext()).exists()) {
			delete.setOnClickListener(this);
		} else {
			delete.setVisibility(View.GONE);
		}

		if (getLifecycleActivity() instanceof IPickResult) {
			iPickResult = (IPickResult) getLifecycleActivity();
		}
		if (getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		// Restores the flag written in onSaveInstanceState, so a recreated dialog keeps the
		// buttons hidden while a result is being processed.
		if (savedInstanceState != null && savedInstanceState.getBoolean("progress")) {
			showProgress();
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.camera:
			case R.id.gallery:
				if (getContext() != null) {
					// Stored before the permission check because the PermissionUtils callbacks
					// read it to choose the permission, the denial text and the action.
					actionId = view.getId();
					PermissionUtils.safeCalledAction(this);
				}
				break;
			case R.id.cancel:
				sendAnalyticsDialogEvent(Analytics.ACTION.NEGATIVE_CLICK.getValue());
				dismiss();
				break;
			case R.id.delete:
				sendAnalyticsDialogEvent("Delete avatar");
				// The host is notified only when both files were removed; the dialog closes either
				// way.
				if (deleteAvatar(getContext())) {
					iPickResult.onImageResult();
				}
				dismiss();
				break;
		}
	}

	@Override
	public void action() {
		// The camera launcher gets the files directory and the AVATAR_FILE name, and
		// onActivityResult later reads the photo from that same file.
		if (actionId == R.id.camera) {
			sendAnalyticsDialogEvent("User choose camera");
			ActionUtils.takePhoto(this, REQUEST_PHOTO_CODE,
					getContext().getFilesDir(), AVATAR_FILE);
		} else {
			sendAnalyticsDialogEvent("User choose gallery");
			ActionUtils.chooseGalleryFile(this, IMAGE_SELECT_CODE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// A cancelled or failed pick leaves the dialog open as it was.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		showProgress();
		final Context context = getContext();
		final Uri tempUri;
		switch (requestCode) {
			// Gallery result: the returned Uri must pass FileUtils.isSafeUri, otherwise a toast is
			// shown and processing stops.
			case IMAGE_SELECT_CODE:
				if (data == null || context == null) {
					return;
				}
				tempUri = data.getData();
				if (!FileUtils.isSafeUri(tempUri, context)) {
					UiUtils.showToast(context, R.string.choose_a_file_from_device, Toast.LENGTH_LONG);
					return;
				}
				break;
			// Camera result: the Uri is built for the avatar file the camera was pointed at; null
			// means no Uri could be made, so a toast is shown.
			case REQUEST_PHOTO_CODE:
				tempUri = ActionUtils.getUriForFile(getContext(), getAvatarFile(getContext()));
				if (tempUri == null) {
					UiUtils.showToast(getContext(), R.string.no_photo_app, Toast.LENGTH_LONG);
					return;
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				// tempUri is final and captured by the Runnable below, so the language requires it
				// to be assigned on every path.
				tempUri = null;
				break;
		}
		if (context == null) {
			return;
		}

		// Copying and decoding run off the main thread; the callback is posted through
		// progressView so it runs on the UI thread.
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						try {
							// Only a gallery pick needs copying into AVATAR_FILE, since the camera
							// wrote there already; either way the EXIF read in
							// getRotateAvatarIfNeed then looks at AVATAR_FILE.
							if(requestCode == IMAGE_SELECT_CODE )
							{
								InputStream inputStream = context.getContentResolver().
										openInputStream(tempUri);
								if (inputStream != null) {
									FileUtils.recordStreamToFile(inputStream, getAvatarFile(context));
								}
							}
							Bitmap bmp = getRotateAvatarIfNeed(tempUri, context);
							FileUtils.recordBitmapToFile(bmp,
									getAvatarSmallFile(context));
						} catch (IOException e) {
							FakturaApp.crashlytics.recordException(e);
							e.printStackTrace();
						}
						progressView.post(new Runnable() {
							@Override
							public void run() {
								iPickResult.onImageResult();
							}
						});
						// Allows dismissal even after the fragment's state has been saved, which
						// can happen while the thread is running.
						dismissAllowingStateLoss();
					}
				}
		).start();
	}

	/**
	 * Decodes the image within a square twice the avatar_size dimension (for 96 px that is 192 by
	 * 192) and rotates it by the EXIF orientation tag read from AVATAR_FILE, not from uri. Only
	 * the 90 and 180 degree tags rotate; any other value, or unreadable EXIF, keeps the identity
	 * matrix.
	 */
	private Bitmap getRotateAvatarIfNeed(Uri uri, Context context) {
		final int width = getResources().getDimensionPixelSize(R.dimen.avatar_size) * 2;

		ExifInterface exif = null;
		try {
			exif = new ExifInterface(getAvatarFile(context).getAbsolutePath());
		} catch (IOException e) {
			FakturaApp.crashlytics.recordException(e);
		}

		int orientation = ExifInterface.ORIENTATION_NORMAL;

		if (exif != null) {
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		}

		Matrix matrix = new Matrix();
		if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			matrix.postRotate(180);
		}
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			matrix.postRotate(90);
		}
		else {
			matrix.postRotate(0);
		}

		Bitmap bmp = ImageResizer.decodeBitmap(getContext(), uri, width, width);

		// createBitmap applies the rotation matrix to the whole decoded bitmap; true turns on
		// filtering while it transforms.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
				matrix, true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Logs the permission outcome for analytics before passing the result to PermissionUtils.
		PermissionAnalyticEvent.sendPermissionEvent(permissions, grantResults,
				getHostFragmentName());
		PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	public String getPermission() {
		// The camera branch needs CAMERA; the gallery branch asks for WRITE_EXTERNAL_STORAGE.
		return actionId == R.id.camera
				? Manifest.permission.CAMERA
				: Manifest.permission.WRITE_EXTERNAL_STORAGE;
	}

	@Override
	public int getDeniedText() {
		return actionId == R.id.camera ? R.string.perm_camera : R.string.perm_storage;
	}

	private void showProgress() {
		// INVISIBLE keeps the buttons' space so the dialog does not resize; nothing in this class
		// shows them again, because the dialog is dismissed instead.
		buttonsHolder.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved as the flag that onCreateView reads back.
		outState.putBoolean("progress", progressView.getVisibility() == View.VISIBLE);
	}
}
