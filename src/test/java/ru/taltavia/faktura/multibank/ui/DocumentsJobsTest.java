package ru.taltavia.faktura.multibank.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.FileDownloadListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.DownloadFile;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;
import ru.taltavia.faktura.multibank.ui.fragment.DocsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.photo_for_bank_fragment.PhotoForBankFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.request.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;
import static ru.taltavia.faktura.multibank.start.Steps.assertShows;

/**
 * The jobs of the documents (the bank's messages, free documents, documents to sign) and of the new
 * products (credits, cards), run from the start signed in as ivanov.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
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
		assertShows(app, "#title Справка об остатке");
		app.does("click Изменение тарифов\nwait 800\nclick btn\nwait 300\n"
				+ "type value Ознакомлен с новыми тарифами\nclick Отправить\nwait 800");
		assertShows(app, "#message Документ № 1000 «Ознакомлен» отправлен в банк");
		app.does("click button1\nwait 500\nback\nwait 1000");
		assertScreen(app, "DocsFragment");
		assertShows(app, "#title Ознакомлен: Изменение тарифов");
	}

	@Test
	public void aFreeDocumentNeedsItsTextAndIsSent() throws Exception {
		Steps app = messages().does("click btn_new\nwait 800\nclick Заявление в свободной форме\nwait 500\nclick Отправить\nwait 300");
		assertScreen(app, "FreeDocActionFragment");
		assertShows(app, "#textinput_error Заполните поле");
		app.does("type value Прошу выдать справку о счёте\nclick Отправить\nwait 800\nclick button1\nwait 500\nback\nwait 1000");
		assertScreen(app, "DocsFragment");
		assertShows(app, "#title Заявление в свободной форме");
	}

	@Test
	public void aDocumentIsSignedWithItsRequiredConsent() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 500\nclick Документы\nwait 1000\n"
				+ "click Дополнительное соглашение к договору банковского обслуживания\nwait 500\n"
				// the required consent taken back: the button signs nothing
				+ "click optionCheckBox\nclick sign_doc_button\nwait 500");
		assertScreen(app, "SignDocumentFragment");
		app.does("click optionCheckBox\nclick sign_doc_button\nwait 1500");
		assertScreen(app, "SignDocumentSuccessFragment");
		app.does("back\nwait 1000");
		assertScreen(app, "DocumentsForSignFragment");
		assertShows(app, "#sub_title_signed Подписан " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
	}

	@Test
	public void aPhotoOfADocumentGoesToTheBankWithThePlaceItWasTakenAt() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot());
		// the main page offers the photo for the bank in the Expo bank's build; the device has a camera app
		FakturaApp.setApplicationCode("expobank");
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(app.activity().getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.activity().getPackageManager()).addIntentFilterForActivity(camera, capture);
		app.does("tab navigation_more_page\nwait 500\ntab navigation_main_page\nwait 1500\nclick photo_for_bank_constraint\nwait 1000");
		assertScreen(app, "PhotoForBankFragment");
		// the camera writes its picture where the app asked
		photo(app.activity());
		app.does("type send_message Паспорт, страница 2\nclick img_send_all_data\nwait 300");
		// the device knows no place yet: nothing goes
		assertEquals("Не удалось определить местоположение", ShadowToast.getTextOfLatestToast());
		assertScreen(app, "PhotoForBankFragment");

		Steps.locate(app, 53.5088, 49.4192);
		app.does("back\nwait 500\nclick photo_for_bank_constraint\nwait 1000");
		photo(app.activity());
		app.does("type send_message Паспорт, страница 2\nclick img_send_all_data\nwait 1000");
		assertScreen(app, "FinalPhotoForBankFragment");
		Steps.assertShows(app, "Фото отправлено");
		app.does("back\nwait 500\nclick profileOrBackButton\nwait 500\nclick Сообщения банка\nwait 1000");
		Steps.assertShows(app, "#title Фото документа");
	}

	private static void photo(Activity activity) throws Exception {
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		try (OutputStream out = new FileOutputStream(new File(activity.getFilesDir(), PhotoForBankFragment.FILE_NAME))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
	}

	/** A downloaded document opens: the chooser offers the device's viewer of its type. */
	@Test
	public void aDownloadedDocumentOpensInTheViewerOfItsType() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot());
		ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
		shadowOf(app.activity().getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
		pdf.addCategory(Intent.CATEGORY_DEFAULT);
		pdf.addDataType("application/pdf");
		shadowOf(app.activity().getPackageManager()).addIntentFilterForActivity(viewer, pdf);
		// a device runs the app in a new process: the file provider knows no folders of an earlier test
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		File file = new File(app.activity().getFilesDir(), "statement.pdf");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
		}
		Bundle result = new Bundle();
		result.putString(DownloadFile.RESULT, file.getAbsolutePath());
		// the download has finished: the file opens at once
		new FileDownloadListener("statement").onRequestFinished(null, result);
		Intent chooser = shadowOf(FakturaApp.getInstance().getCurrentBaseActivity()).getNextStartedActivity();
		assertNotNull("no app offered to open the file, toast: " + ShadowToast.getTextOfLatestToast(), chooser);
		assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	/** The client orders documents from the bank (each is listed among the messages, the newest first). */
	private static void orderDocuments(int count) throws Exception {
		for (int i = 1; i <= count; i++) {
			HttpURLConnection http = (HttpURLConnection) new URL(Request.getBaseUrl() + "json/orderBankDocument?sessionId="
					+ URLEncoder.encode(AbstractSession.getSessionId(), "UTF-8") + "&email=ivanov%40example.ru&document="
					+ URLEncoder.encode("Выписка " + i, "UTF-8")).openConnection();
			assertEquals(200, http.getResponseCode());
			http.disconnect();
		}
	}

	/** The bank's messages come a page at a time, the end of the list bringing the next page, also after a pull to refresh. */
	@Test
	public void theMessagesListPagesOnAfterARefresh() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot());
		orderDocuments(25);
		app.does("click profileOrBackButton\nwait 500\nclick Сообщения банка\nwait 1000\nscroll recycler 30\nwait 1000\n"
				+ "scroll Справка об остатке\nscroll recycler 0\nwait 300");
		// the pull down at the list's top: the swipe layout calls its listener, the screen
		DocsFragment messages = messagesScreen(((FragmentActivity) app.activity()).getSupportFragmentManager());
		messages.onRefresh();
		app.does("wait 1000");
		// the first page again, without the older messages
		RecyclerView list = messages.getView().findViewById(R.id.recycler);
		assertTrue(list.getAdapter().getItemCount() <= 21);
		app.does("scroll recycler 30\nwait 1000\nscroll Справка об остатке");
		assertShows(app, "#title Справка об остатке");
	}

	/** The shown screen of the messages (it listens to the pull down of its list). */
	private static DocsFragment messagesScreen(FragmentManager manager) {
		for (Fragment fragment : manager.getFragments()) {
			if (fragment instanceof DocsFragment && fragment.isVisible()) return (DocsFragment) fragment;
			DocsFragment inner = fragment.isAdded() ? messagesScreen(fragment.getChildFragmentManager()) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	/** A card's reissue, asked for from its settings, is among the messages, and its screen's menu sends the printed form by e-mail. */
	@Test
	public void aReissueDocumentsPrintedFormIsSentByEmailFromItsMenu() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("wait 1000\nclick finances_header_all\nwait 1000\nback\nclick Visa Classic\nwait 1000\nback\n"
				+ "click Настройки\nwait 500\nscroll Перевыпустить карту\nclick Перевыпустить карту\nwait 800\n"
				+ "type frag_action_input Износ\nclick frag_action_button\nwait 1500\nclick button1\nwait 500\nback\nwait 500\nback\nwait 500\n"
				+ "click profileOrBackButton\nwait 500\nclick Сообщения банка\nwait 1500\nclick Перевыпуск карты 4276 **** **** 4821 (Износ) №1000\nwait 1000");
		assertScreen(app, "CardReissueDocFragment");
		// the three dots of the toolbar tapped: its overflow menu opens
		app.activity().openOptionsMenu();
		app.does("wait 300\nclick Отправить\nwait 500\ntype other_email ivanov@mail.ru\nclick button1\nwait 1000");
		assertEquals("Заявка отправлена на e-mail", ShadowToast.getTextOfLatestToast());
	}
}
