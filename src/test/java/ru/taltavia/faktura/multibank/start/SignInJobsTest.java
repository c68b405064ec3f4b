package ru.taltavia.faktura.multibank.start;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.fragment.EntryFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import stubs.bank.Pushes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;
import static ru.taltavia.faktura.multibank.start.Steps.assertShows;

/** The jobs of the start and of signing in, each from the app's start (drawn as the start draws). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class SignInJobsTest {

	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	@Test
	public void theStartWarnsOfTheDevelopmentSigningServerThenGreets() throws Exception {
		Steps app = AppStart.launch(screens.getRoot()).does("wait 200");
		assertScreen(app, "UISecurityWarningsActivity");
		assertShows(app, "#alertTitle Режим разработки");

		app.does(SignIn.WARNINGS);
		assertScreen(app, "GreetingsFragment");
		assertShows(app, "#enter_button Войти");
	}

	@Test
	public void signingInWithThePasswordSavesAPinAndShowsTheMainPage() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot());
		assertScreen(app, "MainPageFragment");
		assertTrue(FakturaApp.getPrefs().getBoolean(EntryFragment.HAS_PIN_CODE, false));
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		Steps app = SignIn.greetings(screens.getRoot())
				.does("click Войти\nwait 300\ntype login ivanov\ntype password Parol321\nclick sign_in\nwait 500");
		assertScreen(app, "EnterModeFragment");
		assertShows(app, "#message Неверный логин или пароль");
	}

	@Test
	public void inTheBuildsThatPickItThePhoneNumberSignsIn() throws Exception {
		Steps app = SignIn.greetings(screens.getRoot());
		// the phone sign-in shows in the Wildberries build (the app's test screen sets the code so)
		FakturaApp.setApplicationCode("wildberries");
		app.does("click Войти\nwait 300\ntype login 89031234567");
		assertShows(app, "#value +7 (903) 123-45-67");
		app.does("type password " + SignIn.PASSWORD + "\nclick sign_in\nwait 1000");
		assertScreen(app, "PinCodeFragment");
	}

	@Test
	public void afterARestartTheSavedPinSignsInAndAWrongOneIsRefused() throws Exception {
		Steps app = SignIn.restart(SignIn.mainPage(screens.getRoot()), screens.getRoot()).does("wait 300");
		assertScreen(app, "PinCodeFragment");
		assertShows(app, "#pin_text_hint Здравствуйте, Иван!");

		app.does(SignIn.pin("1111") + "wait 500");
		assertShows(app, "#message Неверный PIN-код");

		app.does("back\n" + SignIn.pin(SignIn.PIN) + "wait 1000");
		assertScreen(app, "MainPageFragment");
	}

	@Test
	public void registeringByCardGivesALoginAPasswordAndThenAPin() throws Exception {
		Steps app = SignIn.greetings(screens.getRoot()).does("click Войти\nwait 300\nclick По карте\nwait 300\n"
				+ "type pantail 5502\ntype value Сидоров Пётр Алексеевич\ntype value:2 265550102\nclick checkbox\nclick btn\nwait 500");
		assertScreen(app, "RegistrationSetLoginFragment");

		// the temporary password of the bank stand-in's seed, as its SMS would bring it
		app.does("type value psidorov\nclick btn\nwait 500\n"
				+ "type old_password Vremen01\ntype new_password Novyi2024\ntype re_enter_new_password Novyi2024");
		// the password screen's fields are labelled and hide what is typed
		View repeat = app.activity().findViewById(R.id.re_enter_new_password);
		assertEquals("Повторите новый пароль", String.valueOf(((TextInputLayout) repeat.findViewById(R.id.input_layout)).getHint()));
		assertTrue(((EditText) repeat.findViewById(R.id.value)).getTransformationMethod() instanceof PasswordTransformationMethod);
		app.does("click change_password\nwait 500");
		assertScreen(app, "PinCodeFragment");
		assertShows(app, "#pin_text_hint Придумайте ПИН-код из четырёх цифр");
	}

	@Test
	public void loggingOutLeadsToThePinScreenWhoseCancelDropsThePin() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 300\nclick Выйти\nwait 300");
		assertScreen(app, "PinCodeFragment");

		app.does("click pin_code_cancel\nclick Продолжить\nwait 500");
		assertScreen(app, "EnterModeFragment");
		assertShows(app, "#value " + SignIn.LOGIN);
		assertFalse(FakturaApp.getPrefs().getBoolean(EntryFragment.HAS_PIN_CODE, false));
	}

	/** A link opened before sign-in: its screen is on top once signed in, the main page hidden under it. */
	@Test
	public void aLinkOpenedBeforeSignInShowsItsScreenAlone() throws Exception {
		Steps app = SignIn.signIn(SignIn.greetings(screens.getRoot()).does("open https://127.0.0.1/mobileApp/exchangeRates\nwait 500"));
		assertScreen(app, "CoursesFragment");
		assertFalse(app.texts().toString(), app.texts().contains("#finances_header_all Все"));
	}

	@Test
	public void aLinkAndAPushOpenTheirScreensAfterSignIn() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("open https://127.0.0.1/mobileApp/exchangeRates\nwait 500");
		assertScreen(app, "CoursesFragment");

		push("Наши контакты изменились", "https://127.0.0.1/mobileApp/contacts");
		app.does("notification\nwait 300");
		assertScreen(app, "ContactsFragment");

		push("Зарплата зачислена", null);
		app.does("notification\nwait 300");
		assertShows(app, "#message Зарплата зачислена");
	}

	/** The bank pushes a message (the start delivers it to the app's messaging service, which shows it). */
	private static void push(String text, String deepLink) {
		Map<String, String> data = new HashMap<>();
		data.put("text", text);
		data.put("deepLink", deepLink);
		Pushes.send(data);
	}

	/** The location on-boarding shown, then the screen made anew (as on turning the phone): it is there again and closes. */
	@Test
	public void theLocationOnBoardingIsShownAgainWhenTheScreenIsMadeAnew() throws Exception {
		Steps app = SignIn.greetings(screens.getRoot()).does("click Войти\nwait 300\ntype login " + SignIn.LOGIN + "\ntype password " + SignIn.PASSWORD
				+ "\nclick sign_in\nwait 1000\n" + SignIn.pin(SignIn.PIN) + "wait 300\n" + SignIn.pin(SignIn.PIN) + "wait 500");
		assertScreen(app, "OnBoardingDialog");
		app.activity().recreate();
		app.does("wait 500");
		assertScreen(app, "OnBoardingDialog");
		app.does("click Разрешить\nwait 500");
		assertFalse(app.screenName().equals("OnBoardingDialog"));
	}
}
