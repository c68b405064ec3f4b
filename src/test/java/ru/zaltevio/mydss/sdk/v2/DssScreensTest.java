/*
 * Tests the SDK screens shown during init, profile confirmation and operation loading, each with a
 * fresh DssServer. The first two tests run the qualified init, which goes through the dialogs of
 * UISecurityWarningsActivity before its callback answers. The last two initialise the
 * non-qualified SDK and store a user first. The profile test confirms changes by scanning a
 * verification code, and the loader test checks that UILoaderActivity shows until the operation
 * screen opens.
 */
package ru.zaltevio.mydss.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSInitCallback;
import stubs.dss.DssServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DssScreensTest {

    private DssServer server;

    @Before
    public void setUp() throws Exception {
        server = DssTestSupport.startServer();
    }

    @After
    public void tearDown() {
        DssTestSupport.shutdown(server);
    }

    @Test
    public void qualifiedInitGoesThroughSecurityWarnings() {
        AtomicReference<Object> result = new AtomicReference<>();
        // Qualified init with development root certificates and no logging; its result arrives
        // only after the warnings are answered.
        MyDss.init(DssTestSupport.app(), MyDss.RootCertificateType.Development, MyDss.DSS_NO_LOGGING, null, new DSSInitCallback() {
            @Override public void success(MyDss instance) { result.set(instance); }
            @Override public void error(DSSError error) { result.set(error); }
        });
        DssTestSupport.awaitActivity(UISecurityWarningsActivity.class);
        // development mode first, then the missing antivirus; root and spy apps were not found
        AlertDialog dev = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dev.findViewById(R.id.dsssdk_text_warning_message)).getText().toString().contains("тестовым сервером"));
        dev.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that the next dialog is shown before it is fetched as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog antivirus = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) antivirus.findViewById(R.id.dsssdk_text_warning_message)).getText().toString().contains("антивирус"));
        antivirus.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting both warnings lets init finish with a MyDss instance.
        DssTestSupport.await(() -> result.get() != null);
        assertTrue(DssTestSupport.describe(result.get()), result.get() instanceof MyDss);
    }

    @Test
    public void rejectedWarningStaysRejectedAfterRotation() {
        AtomicReference<Object> result = new AtomicReference<>();
        MyDss.init(DssTestSupport.app(), MyDss.RootCertificateType.Development, MyDss.DSS_NO_LOGGING, null, new DSSInitCallback() {
            @Override public void success(MyDss instance) { result.set(instance); }
            @Override public void error(DSSError error) { result.set(error); }
        });
        UISecurityWarningsActivity warnings = DssTestSupport.awaitActivity(UISecurityWarningsActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DssTestSupport.await(() -> result.get() != null);
        assertTrue(DssTestSupport.describe(result.get()), result.get() instanceof DSSError);

        // The state saved after the refusal is given to a new activity built from the same intent,
        // as on rotation; that screen shows a non-empty blocking reason instead of asking again.
        Bundle saved = new Bundle();
        warnings.onSaveInstanceState(saved);
        UISecurityWarningsActivity rotated = Robolectric.buildActivity(UISecurityWarningsActivity.class, warnings.getIntent()).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) rotated.findViewById(R.id.dsssdk_blocking_reason)).getText().length() > 0);
    }

    @Test
    public void profileChangesAreAcceptedWithScannedVerificationCode() throws Exception {
        DssTestSupport.initNonQual();
        DSSUser user = DssTestSupport.storedUser(server, "123456");
        // The QR text is taken from the server, and updateStatus is awaited so the SDK has the
        // user's status before acceptAccountChanges runs.
        String qrText = server.verificationQr(user.getMyDSSKeyID());
        DssTestSupport.UserResult status = new DssTestSupport.UserResult();
        DSSUsersManager.updateStatus(user, status);
        status.await();

        DssTestSupport.UserResult result = new DssTestSupport.UserResult();
        DSSUsersManager.acceptAccountChanges(user, result);
        UIViewProfileActivity profile = DssTestSupport.awaitActivity(UIViewProfileActivity.class);
        // The profile screen lists two items before the confirmation.
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.dsssdk_recyclerView)).getAdapter().getItemCount());
        profile.findViewById(R.id.dsssdk_btn_confirm_profile).performClick();

        DssTestSupport.scanWithCamera(qrText);

        result.await();
        // Scanning the code leaves the device Active on the server.
        assertEquals("Active", server.deviceState(user.getMyDSSKeyID()));
    }

    @Test
    public void loaderShowsWhileOperationLoads() throws Exception {
        DssTestSupport.initNonQual();
        DSSUser user = DssTestSupport.storedUser(server, "123456");
        server.addOperation(user.getMyDSSKeyID(), "Платёж", "Оплата", "Payment");
        DSSOperationsManager.confirmOperation(user, DssTestSupport.listOperations(user)[0], DSSOperationsManager.SignMode.Online, false, false, null);

        UILoaderActivity loader = DssTestSupport.awaitActivity(UILoaderActivity.class);
        // The loader must be visible while the operation loads and must be finishing once the
        // operation screen has been started.
        assertTrue(loader.findViewById(R.id.dsssdk_loader_progress).isShown());
        DssTestSupport.awaitActivity(UIViewOperationActivity.class);
        assertTrue(loader.isFinishing());
    }
}
