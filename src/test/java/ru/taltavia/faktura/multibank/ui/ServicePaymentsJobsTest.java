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
		scroll(app.activity().getWindow().getDecorView());
		return app.does("wait 300");
	}

	private static void scroll(View view) {
		if (!view.isShown()) return;
		if (view instanceof android.widget.ScrollView || view instanceof androidx.core.widget.NestedScrollView) {
			view.scrollTo(0, 100000);
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			scroll(((android.view.ViewGroup) view).getChildAt(i));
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

	@Test
	public void explore() throws Exception {
		java.io.File dir = new java.io.File("/tmp/pay-shots");
		dir.mkdirs();
		Steps app = SignIn.mainPage(dir).does("tab navigation_pay_page\nwait 1500");
		scrollDown(app).does("click Мобильная связь\nwait 1500\ntype value 9161112233\ntype value:2 300\nclick Оплатить\nwait 1500");
		app.does("type code " + smsCode(app) + "\nclick Подтвердить\nwait 1500");
		show(app, "paid");
		app.does("click Сохранить шаблон\nwait 500\ntype created_template_name Мой МТС\nclick button1\nwait 1500");
		show(app, "saved");
		app.does("click Готово\nwait 1000");
		show(app, "done");
		app.does("back\nwait 1000");
		show(app, "back");
		app.does("click Мой МТС\nwait 1500");
		show(app, "template");
	}
}
