package ru.taltavia.faktura.multibank.ui;

import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.DSSUsersManager;
import ru.zaltevio.mydss.sdk.v2.MyDss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.taltavia.faktura.multibank.start.Steps.assertScreen;
import static ru.taltavia.faktura.multibank.start.Steps.assertShows;

/**
 * The jobs of signing through the signing SDK, run from the start signed in as ivanov; the bank's
 * operator (the signing server's console) issues the Kinit code and the operations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class SigningJobsTest {
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
		// the signing SDK keeps its instance and users for the process
		for (DSSUser user : DSSUsersManager.listStorage()) DSSUsersManager.delete(user);
		MyDss.getInstance().destroy();
	}

	/** Signed in, the documents to sign with a signing user that the client registers with the bank's Kinit code. */
	private Steps registered() throws Exception {
		return SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 500\nclick Документы\nwait 1000\n"
				+ "click dss_register\nwait 300\nscan {kinit Иванов}\nwait 2000");
	}

	/** The operator gives the registered user an operation; the client opens the list again and the operation. */
	private static Steps operation(Steps app, String caption) {
		return app.does("operation " + caption + "\nback\nwait 500\nclick Документы\nwait 2000\nclick " + caption + "\nwait 500\nclick sign_doc_button\nwait 2000");
	}

	@Test
	public void aSigningUserRegistersAndConfirmsTheBanksOperation() throws Exception {
		Steps app = registered();
		assertEquals(1, DSSUsersManager.listStorage().size());
		assertShows(app, "#title_signed Добавлено устройство robolectric");
		assertFalse(app.texts().toString(), app.texts().contains("#dss_register Подключить электронную подпись"));
		// a history row opens nothing, though its recycled view showed a document to sign
		app.does("click Добавлено устройство robolectric\nwait 500");
		assertScreen(app, "DocumentsForSignFragment");
		assertFalse(app.texts().toString(), app.texts().contains("#sign_doc_button Подписать"));

		operation(app, "Договор залога № 7");
		assertEquals("UIViewOperationActivity", app.activity().getClass().getSimpleName());
		app.does("click dsssdk_ic_menu\nwait 300\nclick Исходный документ\nwait 2000");
		PDFView pdf = first(app.activity().getWindow().getDecorView(), PDFView.class);
		assertTrue(pdf != null && pdf.isShown());
		app.does("back\nwait 500\nclick dsssdk_btn_confirm_operation\nwait 2000");
		assertScreen(app, "SignDocumentSuccessFragment");
		assertShows(app, "#sign_doc_success_name Договор залога № 7");

		// the next operation waits for its own confirmation
		operation(app.does("back\nwait 500"), "Договор залога № 8");
		assertEquals("UIViewOperationActivity", app.activity().getClass().getSimpleName());
		app.does("click dsssdk_btn_confirm_operation\nwait 2000");
		assertShows(app, "#sign_doc_success_name Договор залога № 8");
	}

	@Test
	public void aWrongCodeRegistersNoOneAndADeclinedOperationLeavesTheList() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 500\nclick Документы\nwait 1000");
		app.does("click dss_register\nwait 300\nscan CODE-OF-ANOTHER-BANK\nwait 1000");
		assertScreen(app, "DocumentsForSignFragment");
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("CODE-OF-ANOTHER-BANK"));
		assertShows(app, "#dss_register Подключить электронную подпись");
		assertEquals(0, DSSUsersManager.listStorage().size());

		operation(app.does("click dss_register\nwait 300\nscan {kinit Иванов}\nwait 2000"), "Договор поручительства № 3").does("click dsssdk_btn_decline_operation\nwait 2000");
		assertScreen(app, "DocumentsForSignFragment");
		assertFalse(app.texts().toString(), app.texts().contains("#title_signed Договор поручительства № 3"));
	}

	private static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void theReleaseBuildKeepsTheSigningServersAnswersOutOfTheDeviceLog() throws Exception {
		registered();
		assertEquals(1, DSSUsersManager.listStorage().size());
		assertTrue(ShadowLog.getLogsForTag("Network").toString(), ShadowLog.getLogsForTag("Network").isEmpty());
	}
}
