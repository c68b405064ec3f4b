/*
 * Static helpers that build and launch Android intents for viewing links, dialing, picking
 * contacts, files and gallery images, taking photos, opening and sharing files, and opening system
 * settings, plus routing from push notifications to in-app screens. Every FileProvider URI here is
 * made with the same authority string. Before an intent carrying such a URI is started,
 * grantUriPermission gives read or write access to each activity that resolves it. Links that
 * DeepLinkUtils recognises go to MainActivity.doAction instead of leaving the app. Downloads are
 * queued on RequestManager as DownloadFile requests with a listener attached.
 */
package ru.taltavia.faktura.multibank.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.List;

import ru.taltavia.faktura.filemanager.ChooseFileActivity;
import ru.taltavia.faktura.filemanager.utils.FileUtilities;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.listener.FileDownloadListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.DownloadFile;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.BankInfo;
import ru.taltavia.faktura.multibank.ui.FragmentHelper;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ChatFragment;
import ru.taltavia.faktura.multibank.ui.fragment.NotificationDevicesFragment;
import ru.taltavia.faktura.multibank.ui.view.DrawerMenuHelper;
import ru.taltavia.faktura.multibank.ui.view.DrawerMenuLayout;
import ru.taltavia.faktura.multibank.util.deeplink.DeepLinkUtils;
import ru.taltavia.faktura.network.request.Request;

public class ActionUtils {

	/**
	 * Builds a filter in the default category that matches any of the given actions; with no
	 * actions it matches no action at all.
	 */
	public static IntentFilter createIntentFilter(String... actions) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String action : actions) {
			intentFilter.addAction(action);
		}
		return intentFilter;
	}

	/**
	 * Opens a URL, and returns quietly on a null context or a null or empty url.
	 */
	public static void actionView(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		// A deep link whose context does not resolve to a MainActivity falls through and is opened
		// like any other URL.
		if (DeepLinkUtils.isFakturaLink(context, url)) {
			Activity activity = UiUtils.getActivity(context);
			if (activity instanceof MainActivity) {
				((MainActivity) activity).doAction(DeepLinkUtils.getIntent(url));
				return;
			}
		}
		if (!url.startsWith("http://")
				&& !url.startsWith("https://")) {
			url = "http://" + url;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setData(Uri.parse(url));
		// NEW_TASK lets the view intent start from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the dialer with the phone text appended to tel:. When no app handles ACTION_DIAL, the
	 * failure is recorded and a short toast is shown instead.
	 */
	public static void actionDial(Context context, CharSequence phone) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL)
				.setData(Uri.parse("tel:" + phone));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			FakturaApp.crashlytics.recordException(e);
			Toast.makeText(context, R.string.no_apps_for_dial,
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Starts the contact picker limited to phone entries; the choice comes back in the fragment's
	 * onActivityResult under reqCode.
	 */
	public static void chooseContact(Fragment fragment, int reqCode) {
		FakturaApp.crashlytics.log("chooseContact() called with: fragment = [" + fragment + "], reqCode = [" + reqCode + "]");
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(Uri.parse("content://contacts"), "vnd.android.cursor.dir/phone_v2");
		fragment.startActivityForResult(intent, reqCode);
	}

	/**
	 * Method opening native file selector
	 *
	 * @param fragment Caller fragment
	 * @param reqCode  Request Code, fragment and activities using for recognizing chosen file
	 */
	public static void chooseFile(Fragment fragment, int reqCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// If no chooser target exists, it falls back to the in-app ChooseFileActivity with the
		// same request code, so the caller's result handling stays the same.
		try {
			fragment.startActivityForResult(Intent.createChooser(intent,
					fragment.getString(R.string.choose_a_file)), reqCode);
		} catch (ActivityNotFoundException e) {
			FakturaApp.crashlytics.recordException(e);
			fragment.startActivityForResult(new Intent(fragment.getContext(), ChooseFileActivity.class), reqCode);
		}
	}

	/**
	 * Picks an image from external media storage. With no picker app, the failure is recorded, a
	 * toast is shown and no result arrives.
	 */
	public static void chooseGalleryFile(Fragment fragment, int reqCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			fragment.startActivityForResult(intent, reqCode);
		} catch (ActivityNotFoundException e) {
			FakturaApp.crashlytics.recordException(e);
			Toast.makeText(fragment.getContext(), R.string.no_apps_for_opening_file, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns null for a null context; otherwise it returns a content URI for the file through the
	 * shared provider authority.
	 */
	public static Uri getUriForFile(Context context, File file) {
		if (context == null) {
			return null;
		}
		return FileProvider.getUriForFile(context, "ru.taltavia.faktura.avtogradbank.provider", file);
	}

	/**
	 * Content URI for the fixed Receipt.jpg in the external cache directory, the same file
	 * takeCachePhoto asks the camera to write, so callers can read the photo back after the
	 * result.
	 */
	public static Uri getUriCachePhotoFile(Context context) {
		if (context == null) {
			return null;
		}
		File file = new File(context.getExternalCacheDir(), "Receipt.jpg");
		return FileProvider.getUriForFile(context, "ru.taltavia.faktura.avtogradbank.provider", file);
	}

	/**
	 * Does nothing when the fragment is not attached to a context.
	 */
	public static void takeCachePhoto(Fragment fragment, int reqCode) {
		Context context = fragment.getContext();
		if (context == null) {
			return;
		}
		File dir = context.getExternalCacheDir();
		String filename = "Receipt.jpg";
		takePhoto(fragment, reqCode, dir, filename);
	}

	/**
	 * Launches the camera only if some activity handles image capture; otherwise nothing happens
	 * and no result is delivered. The fragment must be attached to an activity.
	 */
	public static void takePhoto(Fragment fragment, int reqCode, File dir, String filename) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
			File file = new File(dir, filename);
			// Write access is granted to every capturing app before launch, because the camera
			// writes the image into the provider URI passed as EXTRA_OUTPUT.
			Uri uri = grantUriPermission(fragment.getContext(), intent, file, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			fragment.startActivityForResult(intent, reqCode);
		}
	}

	/**
	 * Opens a file in an external viewer through a chooser, using the MIME type derived from the
	 * content URI.
	 */
	public static void openFile(FragmentActivity activity, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = FileProvider.getUriForFile(activity, "ru.taltavia.faktura.avtogradbank.provider", file);
		intent.setDataAndType(uri, FileUtilities.getMimeType(uri));
		// Read access is granted to every resolving viewer before launch; with no viewer, a toast
		// is shown instead.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			grantUriPermission(activity, intent, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(Intent.createChooser(intent,
					activity.getString(R.string.open_a_file)));
		} else {
			Toast.makeText(activity, R.string.no_apps_for_opening_file, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Makes the provider URI for the file, grants the mode flags on it, and returns it for use as
	 * an intent extra.
	 */
	private static Uri grantUriPermission(Context context, Intent intent, File file, int modeFlags) {
		Uri uri = FileProvider.getUriForFile(context, "ru.taltavia.faktura.avtogradbank.provider", file);
		grantUriPermission(context, intent, uri, modeFlags);
		return uri;
	}

	/**
	 * Grants modeFlags on the uri to the package of every activity that matches the intent in the
	 * default category; with no matches, nothing is granted.
	 */
	private static void grantUriPermission(Context context, Intent intent, Uri uri, int modeFlags) {
		List<ResolveInfo> resInfoList = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			context.grantUriPermission(packageName, uri, modeFlags);
		}
	}

	/**
	 * Method downloading file from url
	 *
	 * @param activity  Caller activity
	 * @param urlToLoad Url of file
	 * @param fileName  Name for saved file
	 */
	public static void downloadFile(final FragmentActivity activity, String urlToLoad, String fileName) {
		// DownloadFile.newInstance can return null, and then nothing is shown or queued.
		Request request = DownloadFile.newInstance(fileName, urlToLoad);
		if (request != null) {
			// The toast appears only when a request is actually queued, and the listener is built
			// from the same URL.
			Toast.makeText(activity, R.string.downloading, Toast.LENGTH_LONG).show();
			request.addListener(new FileDownloadListener(urlToLoad));
			RequestManager.from().execute(request);
		}
	}

	/**
	 * Method downloading file from url
	 *
	 * @param urlToLoad Url of file
	 * @param fileName  Name for saved file
	 */
	public static void downloadFile(String urlToLoad, String fileName, FileDownloadListener listener) {
		// Same flow as the activity variant, but without a toast and with the caller's own
		// listener.
		Request request = DownloadFile.newInstance(fileName, urlToLoad);
		if (request != null) {
			request.addListener(listener);
			RequestManager.from().execute(request);
		}
	}

	/**
	 * Maps true to VISIBLE and false to GONE, so hidden views take no layout space.
	 */
	public static int getVisIntFromBool(boolean isVis) {
		return isVis ? View.VISIBLE : View.GONE;
	}

	/**
	 * Shares plain text through a chooser, with the subject read from the string resource
	 * subjectRes; returns on a null context.
	 */
	public static void sendText(Context context, String receiptText, int subjectRes) {
		if (context == null) {
			return;
		}
		Intent chooserIntent = Intent.createChooser(new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, receiptText)
				.putExtra(Intent.EXTRA_SUBJECT, context.getString(subjectRes)), context.getString(R.string.check_mode_send));
		context.startActivity(chooserIntent);
	}

	/**
	 * Shares text plus an image stream typed as JPEG; the read-grant flag lets the receiving app
	 * open the content URI.
	 */
	public static void sendTextAndImage(Context context, String receiptText, Uri uri, int subjectRes) {
		if (context == null) {
			return;
		}
		Intent chooserIntent = Intent.createChooser(new Intent(Intent.ACTION_SEND)
				.setType("image/jpeg")
				.putExtra(Intent.EXTRA_TEXT, receiptText)
				.putExtra(Intent.EXTRA_SUBJECT, context.getString(subjectRes))
				.putExtra(Intent.EXTRA_STREAM, uri)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), context.getString(R.string.check_mode_send));
		context.startActivity(chooserIntent);
	}

	public static void goToFinevest() {
	}

	/**
	 * Opens this app's details settings page with request code 42 in a new task.
	 */
	public static void goToPermissionSettings(FragmentActivity activity) {
		goToPermissionSettings(activity, 42, true);
	}

	/**
	 * The result arrives in the activity's onActivityResult with requestCode; isNewTask decides
	 * whether FLAG_ACTIVITY_NEW_TASK is set.
	 */
	public static void goToPermissionSettings(FragmentActivity activity, int requestCode, boolean isNewTask) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (isNewTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Same as the activity form, but the result goes to the fragment. Only the fragment is
	 * null-checked, so activity must be non-null.
	 */
	public static void goToPermissionSettings(FragmentActivity activity, Fragment fragment, int requestCode, boolean isNewTask) {
		if (fragment == null) {
			return;
		}
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (isNewTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the notification devices screen from a push, unless that screen is already last in the
	 * back stack or a dialog is open.
	 */
	public static void goToNotificationFromPush(MainActivity activity) {
		if (activity == null) {
			return;
		}

		if (!(FragmentHelper.getLastInBackStack(activity.getSupportFragmentManager()) instanceof NotificationDevicesFragment)
				&& !FragmentHelper.hasOpenedDialogs(activity.getSupportFragmentManager())) {
			// Before login only a hint dialog is shown. After login, the screen opens only if a
			// bank is selected and that bank can manage push.
			if (!Session.logged()) {
				SimpleDialogFragment.createBuilder(activity)
						.setMessage(R.string.notifications_hint_before_login)
						.show();
			} else {
				BankInfo selectedBank = BanksHelper.getSelectedBank();
				if (selectedBank != null && selectedBank.canManagePush()) {
					activity.innerClick(NotificationDevicesFragment.newInstance(true), null);
				}
			}
		}
	}

	/**
	 * Opens chat from a push. Returns false only when the user is not logged in, after switching
	 * the drawer to the main page and posting the login hint. Otherwise it returns true, including
	 * for a null activity or when chat is already last in the back stack.
	 */
	public static boolean goToChatFromPush(MainActivity activity, DrawerMenuLayout drawerMenuLayout) {
		if (activity == null) {
			return true;
		}
		if (!(FragmentHelper.getLastInBackStack(activity.getSupportFragmentManager()) instanceof ChatFragment)) {
			if (!Session.logged()) {
				goToMain(drawerMenuLayout);
				// The hint dialog is shown later through the drawer view's postDelayed, not within
				// this call.
				drawerMenuLayout.postDelayed(() ->
						SimpleDialogFragment.createBuilder(activity)
								.setMessage(R.string.chat_hint_before_login)
								.show(), 2);
				return false;
			} else {
				// When logged in, chat opens only if the selected bank's settings enable it.
				if (BanksHelper.getSelectedBankSettings().isChatEnabled()) {
					activity.innerClick(new ChatFragment(), null);
				}
			}
		}
		return true;
	}

	/**
	 * Selects the default drawer page only when another page is current, so the page already shown
	 * is not selected again.
	 */
	public static void goToMain(DrawerMenuLayout drawerMenuLayout) {
		if (drawerMenuLayout.getCurrentSelectedPos() != DrawerMenuHelper.DEFAULT_PAGE_ORDER) {
			drawerMenuLayout.setSelectedItem(DrawerMenuHelper.DEFAULT_PAGE_ORDER);
		}
	}

	/**
	 * From Android O, opens the app's notification settings page; earlier versions fall back to
	 * the app details page. Both paths use request code 433, and the fallback does not set
	 * NEW_TASK.
	 */
	public static void goToNotificationsSettings(FragmentActivity activity) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
			activity.startActivityForResult(intent, 433);
		} else {
			ActionUtils.goToPermissionSettings(activity, 433, false);
		}
	}
}
