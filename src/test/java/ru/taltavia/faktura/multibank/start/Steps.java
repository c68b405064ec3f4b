package ru.taltavia.faktura.multibank.start;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start's steps on a running activity: type, click, back, wait, tab; after each one the texts on
 * the screen, the screen's name and a PNG picture of it.
 */
public final class Steps {

	/** Pause of the real clock in a wait, so that background threads (requests) get their turn. */
	private static final long SLICE_MS = 20;

	/** How long a finger rests on the screen in a tap, and after it. */
	private static final long TAP_MS = 50;

	private static final String EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

	private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	private final File screens;
	private int count;
	private Toast lastToast;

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
			boolean needsArgument = !command.equals("back");
			if (!command.matches("type|click|back|wait|tab|open") || needsArgument == argument.isEmpty()
					|| command.equals("wait") && !argument.matches("\\d+")) {
				throw new IllegalArgumentException("line " + number + ": '" + line
						+ "' is no step (type <id> <text>, click <id or text>, back, wait <ms>, tab <menu item id>, open <link>)");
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
				View field = view(step[1]);
				if (!(field instanceof EditText) && field instanceof ViewGroup) {
					field = first((ViewGroup) field, EditText.class);
				}
				if (!(field instanceof TextView)) {
					throw new AssertionError("'" + step[1] + "' is not a text field");
				}
				field.requestFocus();
				((TextView) field).setText(step[2]);
				break;
			case "click":
				View target = find(step[1], true);
				if (target == null) {
					target = find(step[1], false);
				}
				if (target == null) {
					throw new AssertionError("no view with the id or the text '" + step[1] + "' on the screen");
				}
				tap(target);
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
				for (long left = Long.parseLong(step[1]); left > 0; left -= SLICE_MS) {
					try {
						Thread.sleep(SLICE_MS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, SLICE_MS)));
				}
				break;
			case "tab":
				tab(step[1]);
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

	/** A finger's tap at the middle of the view's visible part, dispatched to its window. */
	private static void tap(View view) {
		Rect area = new Rect();
		view.getGlobalVisibleRect(area);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, area.exactCenterX(), area.exactCenterY(), 0);
			view.getRootView().dispatchTouchEvent(event);
			event.recycle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TAP_MS));
		}
	}

	private void tab(String item) {
		for (View view : visibleViews()) {
			if (view instanceof BottomNavigationView) {
				Menu menu = ((BottomNavigationView) view).getMenu();
				for (int i = 0; i < menu.size(); i++) {
					if (item.equals(idName(menu.getItem(i).getItemId()))) {
						((BottomNavigationView) view).setSelectedItemId(menu.getItem(i).getItemId());
						return;
					}
				}
			}
		}
		throw new AssertionError("no bottom bar on the screen has the tab '" + item + "'");
	}

	/**
	 * Lets the main looper run, follows an activity that was started and drops the finished ones.
	 */
	private void settle() {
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
			List<TextView> texts = new ArrayList<>();
			for (View view : views) {
				if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
					texts.add((TextView) view);
				}
			}
			// reading order: top to bottom, then left to right
			texts.sort(Comparator.comparingInt((TextView view) -> place(view)[1]).thenComparingInt(view -> place(view)[0]));
			for (TextView text : texts) {
				String id = idName(text.getId());
				lines.add((id == null ? "" : "#" + id + " ") + text.getText().toString().replace('\n', ' '));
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
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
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

	private View view(String id) {
		View view = find(id, true);
		if (view == null) {
			throw new AssertionError("no view with the id '" + id + "' on the screen");
		}
		return view;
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

	/** Asserts that the screen shows each text (with its #id), spaces inside amounts taken as plain ones. */
	public static void assertShows(Steps app, String... texts) {
		String shown = app.texts().toString().replace('\u00a0', ' ').replace('\u202f', ' ');
		for (String text : texts) {
			org.junit.Assert.assertTrue(text + " in " + shown, shown.contains(text));
		}
	}

	/** Scrolls the shown list with that id to the position, as a swipe over it would (the steps have no swipe). */
	public static Steps scroll(Steps app, String list, int position) {
		int id = app.activity().getResources().getIdentifier(list, "id", app.activity().getPackageName());
		ArrayDeque<View> views = new ArrayDeque<>();
		views.add(app.activity().getWindow().getDecorView());
		while (!views.isEmpty()) {
			View view = views.poll();
			if (view.getId() == id && view.isShown()) {
				androidx.recyclerview.widget.RecyclerView recycler = (androidx.recyclerview.widget.RecyclerView) view;
				recycler.scrollToPosition(Math.min(position, recycler.getAdapter().getItemCount() - 1));
				app.report("scroll " + list);
				return app;
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					views.add(((ViewGroup) view).getChildAt(i));
				}
			}
		}
		throw new AssertionError("no list " + list + " on the screen");
	}

	/** The camera (a device) read this text: the scanner hands it on as it would a frame's code. */
	public static Steps decoded(Steps app, String text) {
		for (Fragment f : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
			if (f instanceof ru.taltavia.faktura.multibank.ui.fragment.QrScannerFragment) {
				((ru.taltavia.faktura.multibank.ui.fragment.QrScannerFragment) f).onDecoded(text);
				return app.does("wait 100");
			}
		}
		throw new AssertionError("no scanner on the screen: " + app.screenName());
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

	/** The code the stand-in bank sent (shown in the confirmation dialog as the SMS would be). */
	public static String smsCode(Steps app) {
		java.util.regex.Matcher code = java.util.regex.Pattern.compile("SMS: (\\d{4})").matcher(String.join("\n", app.texts()));
		org.junit.Assert.assertTrue(app.texts().toString(), code.find());
		return code.group(1);
	}

	/** The device's GPS reports the place (latitude, longitude) now. */
	public static void locate(Steps app, double latitude, double longitude) {
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		android.location.LocationManager locations = (android.location.LocationManager) app.activity().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
	}
}
