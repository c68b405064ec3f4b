package ru.taltavia.faktura.multibank.start;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.ui.fragment.EntryFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The jobs of the start and of signing in, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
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
		assertEquals("UISecurityWarningsActivity", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#alertTitle Режим разработки"));

		app.does(SignIn.WARNINGS);
		assertEquals("GreetingsFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#enter_button Войти"));
	}

	@Test
	public void signingInWithThePasswordSavesAPinAndShowsTheMainPage() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot());
		assertEquals("MainPageFragment", app.screenName());
		assertTrue(FakturaApp.getPrefs().getBoolean(EntryFragment.HAS_PIN_CODE, false));
	}
}
