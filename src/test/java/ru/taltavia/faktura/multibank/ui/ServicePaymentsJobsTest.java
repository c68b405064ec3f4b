package ru.taltavia.faktura.multibank.ui;

import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;

import static org.junit.Assert.assertTrue;

/**
 * The service payments jobs as the start runs them: signed in as ivanov, the payments tab, then the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicePaymentsJobsTest {

	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	private Steps paymentsTab() throws Exception {
		return SignIn.mainPage(screens.getRoot()).does("tab navigation_pay_page\nwait 1500");
	}

	private static void show(Steps app, String label) {
		System.out.println("=== " + label + " -> " + app.screenName());
		for (String t : app.texts()) System.out.println("   " + t);
	}

	/** Scrolls the screen's scrolling views to their ends (the steps have no swipe). */
	private static Steps scrollDown(Steps app) {
		scroll(app.activity().getWindow().getDecorView(), 100000);
		return app.does("wait 300");
	}

	private static Steps scrollUp(Steps app) {
		scroll(app.activity().getWindow().getDecorView(), 0);
		return app.does("wait 300");
	}

	private static void scroll(View view, int y) {
		if (!view.isShown()) return;
		if (view instanceof android.widget.ScrollView || view instanceof androidx.core.widget.NestedScrollView) {
			view.scrollTo(0, y);
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			scroll(((android.view.ViewGroup) view).getChildAt(i), y);
		}
	}

	private static final String OWN_TRANSFER = "click Себе\nwait 500\nclick Клиенту банка\nwait 1500\n"
			+ "click Visa Classic •• 4821\nwait 300\nclick Накопительный счёт •• 0102\nwait 300\n";

	/** The code the stand-in bank sent (shown in the confirmation dialog as the SMS would be). */
	private static String smsCode(Steps app) {
		java.util.regex.Matcher code = java.util.regex.Pattern.compile("SMS: (\\d{4})").matcher(String.join("\n", app.texts()));
		assertTrue(app.texts().toString(), code.find());
		return code.group(1);
	}

	/** Types into the sum: the form's second text box, after the payee's number (both are "value"). */
	private static Steps typeSum(Steps app, String sum) {
		java.util.List<android.widget.EditText> boxes = new java.util.ArrayList<>();
		collect(app.activity().getWindow().getDecorView(), boxes);
		boxes.get(1).requestFocus();
		boxes.get(1).setText(sum);
		return app.does("wait 100");
	}

	private static void collect(View view, java.util.List<android.widget.EditText> boxes) {
		if (view instanceof android.widget.EditText && view.getId() == ru.taltavia.faktura.multibank.R.id.value && view.isShown()) boxes.add((android.widget.EditText) view);
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), boxes);
	}

	/** The camera (a device) read this text: the scanner hands it on as it would a frame's code. */
	private static Steps decoded(Steps app, String text) {
		for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
			if (f instanceof ru.taltavia.faktura.multibank.ui.fragment.QrScannerFragment) {
				((ru.taltavia.faktura.multibank.ui.fragment.QrScannerFragment) f).onDecoded(text);
				return app.does("wait 100");
			}
		}
		throw new AssertionError("no scanner on the screen: " + app.screenName());
	}

	@Test
	public void explore() throws Exception {
		java.io.File dir = new java.io.File("/tmp/pay-shots");
		dir.mkdirs();
		Steps app = SignIn.mainPage(dir).does("tab navigation_pay_page\nwait 1500");
		scrollDown(app).does("click Оплата по QR-коду\nwait 1000");
		show(app, "qr");
		app.does("click Понятно\nwait 1000");
		show(app, "scanner");
		decoded(app, "hello").does("wait 1500");
		show(app, "wrong code");
		app.does("click button1\nwait 500");
		show(app, "after error");
		decoded(app, "ST00012|Name=ЖКУ Москва|PersonalAcc=40702810000000000001|PayeeINN=7704000001|Sum=150000").does("wait 1500");
		show(app, "decoded");
		app.does("click ЖКУ Москва\nwait 1500");
		show(app, "service");
	}
}
