package ru.taltavia.faktura.multibank.start;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.taltavia.faktura.multibank.ui.fragment.QrScannerFragment;
import ru.zaltevio.mydss.sdk.v2.UIScannerActivity;
import stubs.bank.Pushes;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start's steps on a running activity (README.md, "Start the app", has the table); after each
 * one the texts on the screen, the screen's name and a PNG picture of it. The steps play the user's
 * and the device's part: the camera, the GPS, the fingerprint sensor, the push service.
 */
public final class Steps {

	/** Pause of the real clock in a wait, so that background threads (requests) get their turn. */
	private static final long SLICE_MS = 20;

	/** How long the app runs on its own after a finger's tap. */
	private static final long TAP_MS = 50;

	/** How long a step waits for the view (the screen, the dialog) that it names to appear. */
	private static final long AWAIT_MS = 5000;

	/** How far a swipe of "scroll" goes before it looks again, and how many it makes at most. */
	private static final int SWIPES = 60;

	/** The steps that take no argument, and the form of the argument of the others that have one. */
	private static final String BARE = "back|restart|turn|notification";
	private static final Map<String, String> FORMS = new HashMap<>();

	static {
		FORMS.put("wait", "\\d+");
		FORMS.put("locate", "-?\\d+(\\.\\d+)?\\s+-?\\d+(\\.\\d+)?");
		FORMS.put("finger", "known|unknown");
		FORMS.put("date", "\\d{2}\\.\\d{2}\\.\\d{4}");
	}

	private static final String EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

	private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	private final File screens;
	private int count;
	private Toast lastToast;
	/** The notifications seen posted, the oldest first. */
	private final List<Notification> notified = new ArrayList<>();
	/** The signing server's user of the last Kinit code that the steps were given. */
	private String signingUser;

	public Steps(ActivityController<? extends Activity> first, File screens) {
		activities.push(first);
		this.screens = screens;
	}

	/**
	 * One step a line, {@code command [argument]}; blank lines and lines starting with # are skipped.
	 * Each step is {command, argument, text}.
	 */
	public static List<String[]> parse(Reader in) throws IOException {
		List<String[]> steps = new ArrayList<>();
		BufferedReader reader = new BufferedReader(in);
		String line;
		int number = 0;
		while ((line = reader.readLine()) != null) {
			number++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] words = line.split("\\s+", 2);
			String command = words[0].toLowerCase(Locale.ROOT);
			String argument = words.length > 1 ? words[1] : "";
			String text = null;
			if (command.equals("type")) {
				String[] parts = argument.split("\\s+", 2);
				argument = parts[0];
				text = parts.length > 1 ? parts[1] : "";
			}
			boolean needsArgument = !command.matches(BARE);
			if (!command.matches("type|click|hold|back|wait|tab|open|scroll|done|scan|operation|locate|finger|date|restart|turn|notification")
					|| needsArgument == argument.isEmpty() || !argument.matches(FORMS.getOrDefault(command, ".*"))) {
				throw new IllegalArgumentException("line " + number + ": '" + line
						+ "' is no step (type <id> <text>, click <id or text>, hold <id or text>, back, wait <ms>, tab <menu item id>, open <link>, "
						+ "scroll <id or text>, scroll <list id> <position>, done <id>, scan <text>, operation <caption>, "
						+ "locate <latitude> <longitude>, finger known|unknown, date <dd.MM.yyyy>, restart, turn, notification)");
			}
			steps.add(new String[]{command, argument, text});
		}
		return steps;
	}

	public void run(List<String[]> steps) {
		run(steps, true);
	}

	private void run(List<String[]> steps, boolean first) {
		if (first) {
			report("start");
		} else {
			settle();
		}
		for (String[] step : steps) {
			perform(step);
			report(step[0] + (step[1].isEmpty() ? "" : " " + step[1]) + (step[2] == null ? "" : " " + step[2]));
		}
	}

	/** An intent from outside (a notification, a link) reaches the running activity, which it then shows. */
	public Steps deliver(Intent intent) {
		activities.peek().newIntent(intent);
		report("intent " + intent.getAction());
		return this;
	}

	/** The user leaves the app: its activities are finished and destroyed. */
	public void close() {
		while (!activities.isEmpty()) {
			activities.peek().get().finish();
			activities.pop().pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public Activity activity() {
		return activities.peek().get();
	}

	public void perform(String[] step) {
		Activity activity = activity();
		switch (step[0]) {
			case "type":
				TextView field = field(step[1]);
				field.requestFocus();
				field.setText(expand(step[2]));
				break;
			case "click":
				tap(target(step[1]), 0);
				break;
			case "hold":
				// a long press: the finger stays down past the long-press timeout
				tap(target(step[1]), ViewConfiguration.getLongPressTimeout() + TAP_MS);
				break;
			case "scroll":
				scroll(step[1]);
				break;
			case "done":
				// the keyboard's action key: the field's own action (done, search, send, go)
				TextView box = field(step[1]);
				int action = box.getImeOptions() & EditorInfo.IME_MASK_ACTION;
				box.requestFocus();
				box.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE
						? EditorInfo.IME_ACTION_DONE : action);
				break;
			case "scan":
				scan(expand(step[1]));
				break;
			case "operation":
				operation(step[1]);
				break;
			case "locate":
				String[] place = step[1].split("\\s+");
				locate(Double.parseDouble(place[0]), Double.parseDouble(place[1]));
				break;
			case "finger":
				finger(step[1].equals("known"));
				break;
			case "date":
				date(step[1]);
				break;
			case "restart":
				// the process again: what the app saved stays, its activities are gone, the launcher opens
				close();
				activities.push(AppStart.launcher());
				break;
			case "turn":
				// the phone turned: the activity is made anew as on a configuration change, the system restoring its fragments
				activities.peek().recreate();
				break;
			case "notification":
				tapNotification();
				break;
			case "back":
				List<View> windows = windows();
				View top = windows.get(windows.size() - 1);
				if (top == activity.getWindow().getDecorView()) {
					activity.onBackPressed();
				} else {
					// a dialog or pop-up takes the key
					top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
				break;
			case "wait":
				pass(Long.parseLong(step[1]));
				break;
			case "tab":
				if (await(() -> tab(step[1]) ? Boolean.TRUE : null) == null) {
					throw new AssertionError("no bottom bar on the screen has the tab '" + step[1] + "'");
				}
				break;
			case "open":
				// a link tapped outside the app: the system hands it to the running activity
				activities.peek().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(step[1])));
				break;
			default:
				throw new IllegalArgumentException(step[0]);
		}
		settle();
	}

	/** That much time passes: the main looper runs, background threads get real time, pushes arrive. */
	private void pass(long ms) {
		for (long left = ms; left > 0; left -= SLICE_MS) {
			try {
				Thread.sleep(SLICE_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, SLICE_MS)));
			deliverPushes();
		}
	}

	/**
	 * What the lookup finds, once it finds it: the screen that the previous step opened may still be
	 * coming (a request, an animation), so the step waits for it up to {@link #AWAIT_MS}; null if it never comes.
	 */
	private <T> T await(Supplier<T> lookup) {
		T found = lookup.get();
		for (long waited = 0; found == null && waited < AWAIT_MS; waited += SLICE_MS) {
			pass(SLICE_MS);
			settle();
			found = lookup.get();
		}
		return found;
	}

	/** The text field with that id name (an EditText, or the first one inside the view). */
	private TextView field(String id) {
		View field = await(() -> find(id, true));
		if (field == null) {
			throw new AssertionError("no view with the id '" + id + "' on the screen");
		}
		if (!(field instanceof EditText) && field instanceof ViewGroup) {
			field = first((ViewGroup) field, EditText.class);
		}
		if (!(field instanceof TextView)) {
			throw new AssertionError("'" + id + "' is not a text field");
		}
		return (TextView) field;
	}

	/** The visible view with that id name, else with that text, once it shows (the view of "click" and "hold"). */
	private View target(String key) {
		View target = await(() -> {
			View byId = find(key, true);
			return byId != null ? byId : find(key, false);
		});
		if (target == null) {
			throw new AssertionError("no view with the id or the text '" + key + "' on the screen");
		}
		return target;
	}

	/**
	 * A finger's tap at the middle of the view's visible part, dispatched to its window; a check box or
	 * radio button is tapped on its box (its text may hold a link). With held 0 the up follows the down at
	 * once, as a finger's tap comes well within the long-press timeout whatever the screen draws; else the
	 * main looper runs that long between them (a long press).
	 */
	private static void tap(View view, long held) {
		Rect area = new Rect();
		view.getGlobalVisibleRect(area);
		float x = view instanceof CheckBox || view instanceof RadioButton
				? area.left + ((CompoundButton) view).getCompoundPaddingLeft() / 2f : area.exactCenterX();
		long now = SystemClock.uptimeMillis();
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			if (action == MotionEvent.ACTION_UP && held > 0) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
			}
			MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, x, area.exactCenterY(), 0);
			view.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TAP_MS));
	}

	private boolean tab(String item) {
		for (View view : visibleViews()) {
			if (view instanceof BottomNavigationView) {
				Menu menu = ((BottomNavigationView) view).getMenu();
				for (int i = 0; i < menu.size(); i++) {
					if (item.equals(idName(menu.getItem(i).getItemId()))) {
						((BottomNavigationView) view).setSelectedItemId(menu.getItem(i).getItemId());
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Lets the main looper run, follows an activity that was started and drops the finished ones.
	 */
	private void settle() {
		deliverPushes();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(activity()).getNextStartedActivity()) != null) {
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
				allow(started);
			} else if (started.getComponent() == null) {
				System.out.println("   (started outside the app: " + started + ")");
			} else {
				try {
					Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
					activities.push(Robolectric.buildActivity(type, started).setup());
				} catch (ClassNotFoundException e) {
					throw new AssertionError("the started activity " + started.getComponent().getClassName() + " is not in the build");
				}
			}
		}
		while (activities.size() > 1 && activity().isFinishing()) {
			activities.pop().pause().stop().destroy();
			activities.peek().resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user allows what the app asks for, and the activity gets the answer. */
	private void allow(Intent request) {
		String[] names = request.getStringArrayExtra(EXTRA_PERMISSION_NAMES);
		int[] results = new int[names.length];
		shadowOf(activity().getApplication()).grantPermissions(names);
		System.out.println("   (permission asked and allowed: " + String.join(", ", names) + ")");
		shadowOf(activity()).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra(EXTRA_PERMISSION_NAMES, names).putExtra(EXTRA_PERMISSION_RESULTS, results));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Prints the screen's name and its visible texts, and saves its picture.
	 */
	public void report(String label) {
		settle();
		File png = new File(screens, String.format(Locale.ROOT, "%02d-%s.png", count++, label.split(" ")[0]));
		System.out.println("== " + label + " -> " + screenName() + "  [" + png.getPath() + "]");
		for (String text : texts()) {
			System.out.println("   " + text);
		}
		if (activity().isFinishing()) {
			System.out.println("   (the activity has finished)");
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
			lastToast = toast;
		}
		for (StatusBarNotification posted : notifications().getActiveNotifications()) {
			if (!notified.contains(posted.getNotification())) {
				notified.add(posted.getNotification());
				System.out.println("   notification: " + title(posted.getNotification()) + " "
						+ posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		try {
			picture(png);
		} catch (IOException e) {
			throw new AssertionError("cannot write " + png, e);
		}
	}

	/** The visible texts of all windows, each window's in reading order, with "#id " before those that have an id. */
	public List<String> texts() {
		List<String> lines = new ArrayList<>();
		for (View root : windows()) {
			List<View> views = new ArrayList<>();
			collect(root, views);
			List<View> texts = new ArrayList<>();
			for (View view : views) {
				if (!text(view).isEmpty()) {
					texts.add(view);
				}
			}
			// reading order: top to bottom, then left to right
			texts.sort(Comparator.comparingInt((View view) -> place(view)[1]).thenComparingInt(view -> place(view)[0]));
			for (View text : texts) {
				String id = idName(text.getId());
				lines.add((id == null ? "" : "#" + id + " ") + text(text).replace('\n', ' '));
			}
		}
		return lines;
	}

	/** Runs the steps of a script (the start's step lines), reporting after each one; for the jobs' tests. */
	public Steps does(String script) {
		try {
			run(parse(new StringReader(script)), false);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return this;
	}

	/**
	 * The top visible fragment's class, else the activity's.
	 */
	public String screenName() {
		Activity activity = activity();
		if (activity instanceof FragmentActivity) {
			List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
			for (int i = fragments.size() - 1; i >= 0; i--) {
				if (fragments.get(i).isVisible()) {
					return fragments.get(i).getClass().getSimpleName();
				}
			}
		}
		return activity.getClass().getSimpleName();
	}

	/** Every window (the activity, dialogs, pop-ups) drawn in its place, the lowest first. */
	private void picture(File png) throws IOException {
		View decor = activity().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		int[] at = new int[2];
		for (View root : windows()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
			}
			root.getLocationOnScreen(at);
			if (params.gravity != 0) {
				// the window manager's placement, which Robolectric leaves out
				Rect frame = new Rect();
				Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, frame);
				at[0] = frame.left;
				at[1] = frame.top;
			}
			canvas.save();
			canvas.translate(at[0], at[1]);
			root.draw(canvas);
			canvas.restore();
		}
		screens.mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * The current activity's window, then those above it and its own dialogs (a dialog shown in
	 * onCreate is added before the activity's window).
	 */
	private List<View> windows() {
		List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
		View decor = activity().getWindow().getDecorView();
		List<View> shown = new ArrayList<>();
		shown.add(decor);
		for (int i = 0; i < all.size(); i++) {
			View root = all.get(i);
			if (root != decor && root.isShown() && (i > all.indexOf(decor) || owner(root.getContext()) == activity())) {
				shown.add(root);
			}
		}
		shown.removeIf(root -> !root.isShown());
		return shown;
	}

	private static Activity owner(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	/** The visible views of all windows, in drawing order. */
	private List<View> visibleViews() {
		List<View> views = new ArrayList<>();
		for (View root : windows()) {
			collect(root, views);
		}
		return views;
	}

	private static void collect(View view, List<View> views) {
		// a shown web page counts although Robolectric gives it no height (it draws no page)
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()) && !(view instanceof WebView && view.isShown())) {
			return;
		}
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	private static int[] place(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at;
	}

	/** The first visible view with this id name, or with this text, in the topmost window that has one. */
	private View find(String key, boolean byId) {
		// "value:2": the second of the views with that id (form fields share their ids)
		boolean counted = byId && key.matches(".+:\\d+");
		int skip = counted ? Integer.parseInt(key.substring(key.lastIndexOf(':') + 1)) - 1 : 0;
		String name = counted ? key.substring(0, key.lastIndexOf(':')) : key;
		List<View> windows = windows();
		for (int w = windows.size() - 1; w >= 0; w--) {
			List<View> views = new ArrayList<>();
			collect(windows.get(w), views);
			for (View view : views) {
				if (byId ? name.equals(idName(view.getId())) && skip-- == 0
						: view instanceof TextView && key.equals(((TextView) view).getText().toString().trim())) {
					return view;
				}
			}
		}
		return null;
	}

	private static <T extends View> T first(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof ViewGroup) {
				T inner = first((ViewGroup) child, type);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	private String idName(int id) {
		if (id == View.NO_ID || (id >>> 24) == 0) {
			return null;
		}
		try {
			return activity().getResources().getResourceEntryName(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/**
	 * Asserts that the screen shows each text (with its #id), spaces inside amounts taken as plain ones;
	 * the screen may still be coming, so it waits for them as a step waits for its view.
	 */
	public static void assertShows(Steps app, String... texts) {
		app.await(() -> Arrays.stream(texts).allMatch(app.shown()::contains) ? texts : null);
		String shown = app.shown();
		for (String text : texts) {
			org.junit.Assert.assertTrue(text + " in " + shown, shown.contains(text));
		}
	}

	/** Asserts that the screen is the one named ({@link #screenName()}), waiting for it as a step waits for its view. */
	public static void assertScreen(Steps app, String name) {
		app.await(() -> name.equals(app.screenName()) ? name : null);
		org.junit.Assert.assertEquals(name, app.screenName());
	}

	private String shown() {
		return texts().toString().replace('\u00a0', ' ').replace('\u202f', ' ');
	}

	/** Scrolls the shown list with that id to the position (the step "scroll <list id> <position>"). */
	public static Steps scroll(Steps app, String list, int position) {
		return app.does("scroll " + list + " " + position);
	}

	/** The camera sees the QR code of this text (the step "scan <text>"). */
	public static Steps decoded(Steps app, String text) {
		return app.does("scan " + text + "\nwait 100");
	}

	/** Types into the sum: the form's second text box, after the payee's number (both are "value"). */
	public static Steps typeSum(Steps app, String sum) {
		List<EditText> boxes = new ArrayList<>();
		collectValues(app.activity().getWindow().getDecorView(), boxes);
		boxes.get(1).requestFocus();
		boxes.get(1).setText(sum);
		return app.does("wait 100");
	}

	private static void collectValues(View view, List<EditText> boxes) {
		if (view instanceof EditText && view.getId() == ru.taltavia.faktura.multibank.R.id.value && view.isShown()) boxes.add((EditText) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collectValues(((ViewGroup) view).getChildAt(i), boxes);
	}

	/** The code the stand-in bank sent (shown in the confirmation dialog as the SMS would be), as "{sms}" gives it. */
	public static String smsCode(Steps app) {
		return app.expand("{sms}");
	}

	/** The device's GPS reports the place (latitude, longitude) now (the step "locate"). */
	public static void locate(Steps app, double latitude, double longitude) {
		app.does("locate " + latitude + " " + longitude);
	}

	/**
	 * A typed or scanned text with what the phone knows put in: "{sms}" the code of the last SMS that
	 * the bank sent (the confirmation dialog shows it as "SMS: NNNN"), "{push}" the code in the newest
	 * notification, "{kinit <name>}" a Kinit code that the signing server's operator issues for that user now.
	 */
	String expand(String text) {
		Matcher placeholder = Pattern.compile("\\{(sms|push|kinit ([^}]+))\\}").matcher(text);
		StringBuffer out = new StringBuffer();
		while (placeholder.find()) {
			String value;
			if (placeholder.group(1).equals("sms")) {
				value = code(String.join("\n", texts()), "SMS: (\\d+)", "no SMS code on the screen");
			} else if (placeholder.group(1).equals("push")) {
				StatusBarNotification newest = newestNotification();
				value = code(newest == null ? "" : String.valueOf(newest.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)),
						"(\\d{4,})", "no notification with a code");
			} else {
				try {
					value = AppStart.signing.kinitQr(placeholder.group(2).trim(), null);
					signingUser = new JSONObject(value).getJSONObject("data").getString("uid");
				} catch (Exception e) {
					throw new AssertionError("the signing server's console gave no Kinit code", e);
				}
			}
			placeholder.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		placeholder.appendTail(out);
		return out.toString();
	}

	private static String code(String text, String pattern, String none) {
		Matcher code = Pattern.compile(pattern).matcher(text);
		String found = null;
		while (code.find()) {
			found = code.group(1);
		}
		if (found == null) {
			throw new AssertionError(none + ": " + text);
		}
		return found;
	}

	/** A TextView's text, a shown WebView's page (its HTML with the tags removed), else nothing. */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (!(view instanceof WebView)) {
			return "";
		}
		ShadowWebView web = shadowOf((WebView) view);
		String html;
		if (web.getLastLoadDataWithBaseURL() != null) {
			html = web.getLastLoadDataWithBaseURL().data;
		} else if (web.getLastLoadData() != null) {
			html = web.getLastLoadData().data;
			if ("base64".equalsIgnoreCase(web.getLastLoadData().encoding)) {
				html = new String(Base64.getDecoder().decode(html), StandardCharsets.UTF_8);
			}
		} else {
			html = page(web.getLastLoadedUrl());
		}
		if (html == null) {
			return "";
		}
		html = html.replaceAll("(?is)<(script|style)\\b.*?</\\1>", " ");
		return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString().replace('\ufffc', ' ').replaceAll("\\s+", " ").trim();
	}

	private static final Map<String, String> PAGES = new HashMap<>();

	/** A page of a server on this machine (the stand-ins'), as the WebView would load it; others are not fetched. */
	private static String page(String url) {
		if (url == null || !url.matches("https?://(127\\.0\\.0\\.1|localhost)[:/].*")) {
			return null;
		}
		return PAGES.computeIfAbsent(url, address -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
				connection.setConnectTimeout(2000);
				connection.setReadTimeout(2000);
				try (InputStream in = connection.getInputStream()) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (IOException e) {
				return null;
			}
		});
	}

	/**
	 * Brings the view with that id name or text into sight as a swipe would: the scrolling views
	 * around it scroll to show it; one not yet made (a list's later rows) is looked for page by page
	 * down each scrolling view on the screen. "<list id> <position>" scrolls that list to the row.
	 */
	private void scroll(String argument) {
		Matcher row = Pattern.compile("(\\S+)\\s+(\\d+)").matcher(argument);
		if (row.matches()) {
			View list = await(() -> find(row.group(1), true));
			if (list instanceof RecyclerView) {
				RecyclerView recycler = (RecyclerView) list;
				recycler.scrollToPosition(Math.min(Integer.parseInt(row.group(2)), recycler.getAdapter().getItemCount() - 1));
				return;
			}
			if (list instanceof AbsListView) {
				((AbsListView) list).setSelection(Integer.parseInt(row.group(2)));
				return;
			}
		}
		View target = await(() -> laidOut(argument));
		// the swipe goes to the window on top (a dialog): a view under it counts once the top window has none
		List<View> windows = windows();
		View top = windows.get(windows.size() - 1);
		View under = target != null && target.getRootView() != top ? target : null;
		for (View scroller : scrollers()) {
			for (int swipe = 0; (target == null || target == under) && swipe < SWIPES && (under == null || scroller.getRootView() == top); swipe++) {
				boolean down = scroller.canScrollVertically(1);
				if (!down && !scroller.canScrollHorizontally(1)) {
					break;
				}
				scroller.scrollBy(down ? 0 : scroller.getWidth() / 2, down ? scroller.getHeight() / 2 : 0);
				settle();
				target = laidOut(argument);
			}
			if (target != null && target != under) {
				break;
			}
		}
		if (target == null) {
			target = under;
		}
		if (target == null) {
			throw new AssertionError("no view with the id or the text '" + argument + "' on the screen, nor below it");
		}
		target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()), true);
	}

	/** The view with that id name or text that is laid out in a shown window, whether on the screen or outside it. */
	private View laidOut(String key) {
		List<View> windows = windows();
		for (int w = windows.size() - 1; w >= 0; w--) {
			ArrayDeque<View> views = new ArrayDeque<>();
			views.add(windows.get(w));
			while (!views.isEmpty()) {
				View view = views.poll();
				if (view.getVisibility() != View.VISIBLE) {
					continue;
				}
				if (key.equals(idName(view.getId())) || view instanceof TextView && key.equals(((TextView) view).getText().toString().trim())) {
					return view;
				}
				for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
					views.add(((ViewGroup) view).getChildAt(i));
				}
			}
		}
		return null;
	}

	/** The scrolling views on the screen, the top window's first. */
	private List<View> scrollers() {
		List<View> views = visibleViews();
		List<View> scrollers = new ArrayList<>();
		for (int i = views.size() - 1; i >= 0; i--) {
			View view = views.get(i);
			if (view instanceof RecyclerView || view instanceof ScrollView || view instanceof HorizontalScrollView
					|| view instanceof AbsListView || view instanceof androidx.core.widget.NestedScrollView) {
				scrollers.add(0, view);
			}
		}
		return scrollers;
	}

	/**
	 * The camera sees the QR code of the text. The signing SDK's scanner gets the camera's preview
	 * frames, a frame at each distance, until it reads the code; the app's scanner hands its frames to
	 * ML Kit, whose native detector can't run here: the code reaches the scanner as ML Kit reports one.
	 */
	private void scan(String text) {
		Object scanner = await(() -> {
			if (activity() instanceof UIScannerActivity) {
				return activity();
			}
			if (activity() instanceof FragmentActivity) {
				for (Fragment f : ((FragmentActivity) activity()).getSupportFragmentManager().getFragments()) {
					if (f instanceof QrScannerFragment && f.isVisible()) {
						return f;
					}
				}
			}
			return null;
		});
		if (scanner instanceof QrScannerFragment) {
			((QrScannerFragment) scanner).onDecoded(text);
		} else if (scanner instanceof UIScannerActivity) {
			try {
				camera((UIScannerActivity) scanner, text);
			} catch (ReflectiveOperationException | WriterException e) {
				throw new AssertionError("the scanner's camera", e);
			}
		} else {
			throw new AssertionError("no scanner on the screen: " + screenName());
		}
	}

	/** The SDK scanner's surface is made (the system's part), then its camera's preview frames show the code. */
	private void camera(UIScannerActivity scanner, String text) throws ReflectiveOperationException, WriterException {
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_preview)).getHolder());
		settle();
		Object manager = field(UIScannerActivity.class, "cameraManager").get(scanner);
		Object open = field(manager.getClass(), "camera").get(manager);
		Method getCamera = open.getClass().getMethod("getCamera");
		getCamera.setAccessible(true);
		Camera camera = (Camera) getCamera.invoke(open);
		Camera.Size size = camera.getParameters().getPreviewSize();
		Field asked = field(ShadowCamera.class, "previewCallback");
		ShadowCamera shadow = shadowOf(camera);
		int[] sides = {480, 240, 360, 200, 300, 420};
		for (int shot = 0; shot < 4 * sides.length && !scanner.isFinishing(); shot++) {
			long end = System.currentTimeMillis() + 10000;
			while (asked.get(shadow) == null && !scanner.isFinishing() && System.currentTimeMillis() < end) {
				pass(SLICE_MS);
			}
			Camera.PreviewCallback callback = (Camera.PreviewCallback) asked.get(shadow);
			if (callback == null) {
				break;
			}
			asked.set(shadow, null);
			callback.onPreviewFrame(frame(text, sides[shot % sides.length] * Math.min(size.width, size.height) / 480,
					size.width, size.height), camera);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A preview frame (NV21) whose brightness plane shows the text's QR code in its middle. */
	private static byte[] frame(String text, int side, int width, int height) throws WriterException {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		int n = m.getWidth(), left = (width - n) / 2, top = (height - n) / 2;
		byte[] yuv = new byte[width * height * 3 / 2];
		Arrays.fill(yuv, (byte) 255);
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				if (m.get(x, y)) {
					yuv[(top + y) * width + left + x] = 0;
				}
			}
		}
		return yuv;
	}

	/** The signing server's operator gives the user of the last Kinit code an operation with a one-page PDF, as the bank does. */
	private void operation(String caption) {
		List<String> devices = signingUser == null ? new ArrayList<>() : AppStart.signing.kidsOf(signingUser);
		if (devices.isEmpty()) {
			throw new AssertionError("no signing user registered with a {kinit <name>} code");
		}
		AppStart.signing.addOperation(devices.get(devices.size() - 1), caption, caption, caption);
	}

	/** The device's GPS reports the place now. */
	private void locate(double latitude, double longitude) {
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		android.location.LocationManager locations = (android.location.LocationManager) activity().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
	}

	/** The fingerprint sensor reads the enrolled finger or an unknown one, for the app that listens to it. */
	private void finger(boolean known) {
		ShadowFingerprintManager sensor = Shadow.extract(activity().getSystemService(Context.FINGERPRINT_SERVICE));
		try {
			if (known) {
				sensor.authenticationSucceeds();
			} else {
				sensor.authenticationFails();
			}
		} catch (IllegalStateException e) {
			throw new AssertionError("the app does not listen to the fingerprint sensor (the device has one when the steps use 'finger')", e);
		}
	}

	/** Picks the date in the open date picker (its year first, when another), then confirms it with the picker's own button if it stays open. */
	private void date(String date) {
		DatePicker picker = await(() -> {
			List<View> views = visibleViews();
			for (int i = views.size() - 1; i >= 0; i--) {
				if (views.get(i) instanceof DatePicker) {
					return (DatePicker) views.get(i);
				}
			}
			return null;
		});
		if (picker == null) {
			throw new AssertionError("no date picker on the screen");
		}
		String[] parts = date.split("\\.");
		int day = Integer.parseInt(parts[0]), month = Integer.parseInt(parts[1]) - 1, year = Integer.parseInt(parts[2]);
		if (picker.getYear() != year) {
			picker.updateDate(year, picker.getMonth(), Math.min(picker.getDayOfMonth(), 28));
			settle();
		}
		picker.updateDate(year, month, day);
		settle();
		if (picker.isShown()) {
			for (View view : visibleViews()) {
				String id = idName(view.getId());
				if (view.getRootView() == picker.getRootView() && id != null && id.matches("button1|button_ok.*|ok|btn_ok")) {
					tap(view, 0);
					return;
				}
			}
		}
	}

	private NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The notification's title, else the app's name that the system shows above it. */
	private static CharSequence title(Notification notification) {
		CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
		return title != null ? title : RuntimeEnvironment.getApplication().getApplicationInfo().loadLabel(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/** The newest notification still shown, or null. */
	private StatusBarNotification newestNotification() {
		// in the order seen, one not seen yet newer than all, then by the time posted
		Comparator<StatusBarNotification> order = Comparator.comparingInt((StatusBarNotification posted) -> {
			int seen = notified.indexOf(posted.getNotification());
			return seen < 0 ? Integer.MAX_VALUE : seen;
		}).thenComparingLong(StatusBarNotification::getPostTime);
		return Arrays.stream(notifications().getActiveNotifications()).max(order).orElse(null);
	}

	/** The user taps the newest notification: its intent opens the app's activity (a running singleTask one gets it as a new intent). */
	private void tapNotification() {
		StatusBarNotification newest = await(this::newestNotification);
		if (newest == null) {
			throw new AssertionError("no notification is shown");
		}
		if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			notifications().cancel(newest.getTag(), newest.getId());
		}
		Intent intent = shadowOf(newest.getNotification().contentIntent).getSavedIntent();
		for (ActivityController<? extends Activity> running : activities) {
			if (intent.getComponent() != null && running.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				while (activities.peek() != running) {
					activities.peek().get().finish();
					activities.pop().pause().stop().destroy();
				}
				running.newIntent(intent);
				return;
			}
		}
		activity().startActivity(intent);
	}

	/**
	 * The pushes that the bank sent reach the device: the push service starts the app's messaging
	 * service (the one that the manifest declares for com.google.firebase.MESSAGING_EVENT) with each.
	 */
	private void deliverPushes() {
		Map<String, String> push;
		while ((push = Pushes.next()) != null) {
			Context app = RuntimeEnvironment.getApplication();
			Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
			List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
			if (services.isEmpty()) {
				throw new AssertionError("the manifest declares no service for com.google.firebase.MESSAGING_EVENT");
			}
			intent.setClassName(app, services.get(0).serviceInfo.name).putExtra(FirebaseMessagingService.EXTRA_FROM, "bank");
			for (Map.Entry<String, String> data : push.entrySet()) {
				intent.putExtra(data.getKey(), data.getValue());
			}
			try {
				Robolectric.buildService(Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class), intent)
						.create().startCommand(0, 1).destroy();
			} catch (ClassNotFoundException e) {
				throw new AssertionError("the messaging service " + e.getMessage() + " is not in the build");
			}
		}
	}
}
