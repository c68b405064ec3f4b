package ru.taltavia.faktura.multibank.ui;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of the documents (the bank's messages, free documents, documents to sign) and of the new
 * products (credits, cards), run from the start signed in as ivanov.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DocumentsJobsTest {
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	private Steps messages() throws Exception {
		return SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 500\nclick Сообщения банка\nwait 1000");
	}

	@Test
	public void theBanksLetterIsAnsweredAndTheAnswerListed() throws Exception {
		Steps app = messages();
		assertTrue(app.texts().toString(), app.texts().contains("#title Справка об остатке"));
		app.does("click Изменение тарифов\nwait 800\nclick btn\nwait 300\n"
				+ "type value Ознакомлен с новыми тарифами\nclick Отправить\nwait 800");
		assertTrue(app.texts().toString(), app.texts().contains("#message Документ № 1000 «Ознакомлен» отправлен в банк"));
		app.does("click button1\nwait 500\nback\nwait 1000");
		assertEquals("DocsFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#title Ознакомлен: Изменение тарифов"));
	}

	@Test
	public void aFreeDocumentNeedsItsTextAndIsSent() throws Exception {
		Steps app = messages().does("click btn_new\nwait 800\nclick Заявление в свободной форме\nwait 500\nclick Отправить\nwait 300");
		assertEquals("FreeDocActionFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#textinput_error Заполните поле"));
		app.does("type value Прошу выдать справку о счёте\nclick Отправить\nwait 800\nclick button1\nwait 500\nback\nwait 1000");
		assertEquals("DocsFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#title Заявление в свободной форме"));
	}

	@Test
	public void aDocumentIsSignedWithItsRequiredConsent() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 500\nclick Документы\nwait 1000\n"
				+ "click Дополнительное соглашение к договору банковского обслуживания\nwait 500\n"
				// the required consent taken back: the button signs nothing
				+ "click optionCheckBox\nclick sign_doc_button\nwait 500");
		assertEquals("SignDocumentFragment", app.screenName());
		app.does("click optionCheckBox\nclick sign_doc_button\nwait 1500");
		assertEquals("SignDocumentSuccessFragment", app.screenName());
		app.does("back\nwait 1000");
		assertEquals("DocumentsForSignFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#sub_title_signed Подписан " + new SimpleDateFormat("dd.MM.yyyy").format(new Date())));
	}
}
