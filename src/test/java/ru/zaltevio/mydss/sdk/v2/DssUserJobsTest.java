package ru.zaltevio.mydss.sdk.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceApprovalCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import stubs.dss.DssServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DssUserJobsTest {

    private DssServer server;

    @Before
    public void setUp() throws Exception {
        server = DssTestSupport.startServer();
        DssTestSupport.initNonQual();
    }

    @After
    public void tearDown() {
        DssTestSupport.shutdown(server);
    }

    @Test
    public void kinitQrRegistersAndStoresUser() throws Exception {
        DSSUser user = DssTestSupport.storedUser(server, "123456");

        assertEquals(1, DSSUsersManager.listStorage().size());
        assertEquals("Active", server.deviceState(user.getMyDSSKeyID()));
        assertEquals(0, DSSUsersManagerNonQual.submitPassword(user, "123456"));
        assertEquals(5, DSSUsersManagerNonQual.submitPassword(user, "654321"));
    }

    @Test
    public void aKinitCodeWhoseServerIsNotFoundLeavesTheNextRegistrationToTheScanner() throws Exception {
        org.json.JSONObject lost = new org.json.JSONObject(server.kinitQr("Иванов", "4321"));
        lost.getJSONObject("data").put("service_url", server.url() + "/nowhere");
        DssTestSupport.UserResult first = new DssTestSupport.UserResult();
        DSSUsersManager.createDSSUserWithInitQR("ivanov", "Иванов", null, "Pixel", null, false, first);
        DssTestSupport.scanWithCamera(lost.toString());
        DssTestSupport.await(() -> first.value.get() != null);
        assertTrue(DssTestSupport.describe(first.value.get()), first.value.get() instanceof DSSNetworkError);
        // the next tap opens the scanner again rather than failing on the old code
        DSSUsersManager.createDSSUserWithInitQR("ivanov", "Иванов", null, "Pixel", null, false, new DssTestSupport.UserResult());
        assertNotNull(DssTestSupport.awaitActivity(UIScannerActivity.class));
    }

    @Test
    public void registrationGoesOverTlsPinnedToTheRootCertificate() throws Exception {
        DssServer tls = new DssServer().startTls();
        try {
            DSSUser user = DssTestSupport.storedUser(tls, "123456");
            assertTrue(user.getServiceUrl().startsWith("https://"));
            assertEquals("Active", tls.deviceState(user.getMyDSSKeyID()));
        } finally {
            tls.stop();
        }
    }

    @Test
    public void qrCodesOfEachKindAreRecognised() throws Exception {
        DSSUser user = DssTestSupport.storedUser(server, "123456");

        assertTrue(MyDss.analyzeQR(server.kinitQr("Сидоров", null)) instanceof DSSQRCodeKinit);
        assertTrue(MyDss.analyzeQR(server.newDeviceQr(user.getMyDSSKeyID())) instanceof DSSQRCodeNewDevice);
        assertTrue(MyDss.analyzeQR(server.verificationQr(user.getMyDSSKeyID())) instanceof DSSQRCodeVerification);
        assertNull(MyDss.analyzeQR("{\"type\":\"other\"}"));
        // a Kinit key behind a PIN opens only with that PIN
        DSSQRCodeKinit locked = (DSSQRCodeKinit) MyDss.analyzeQR(server.kinitQr("Сидоров", "4321"));
        AtomicReference<Object> opened = new AtomicReference<>();
        MyDss.activate(locked, "1234", new ru.zaltevio.mydss.sdk.v2.utils.DSSQRCodeCallback() {
            @Override public void success(DSSQRCodeKinit code) { opened.set(code); }
            @Override public void error(ru.zaltevio.mydss.sdk.v2.utils.DSSError error) { opened.set(error); }
        });
        assertTrue(opened.get() instanceof ru.zaltevio.mydss.sdk.v2.utils.DSSError);
    }

    @Test
    public void secondDeviceWaitsOnNewDeviceScreenUntilFirstApproves() throws Exception {
        DSSUser first = DssTestSupport.storedUser(server, "123456");
        DssTestSupport.UserResult result = new DssTestSupport.UserResult();
        DSSUsersManager.createDSSUserWithApproval("ivanov", "Иванов", "ivanov@example.ru", server.url(), "Tablet", null,
                first.getDSSUserId(), false, result);

        UIPinActivity pin = DssTestSupport.awaitActivity(UIPinActivity.class);
        String kid = DSSUsersManager.getOptions().user.getMyDSSKeyID();
        DssTestSupport.typeDigits(pin, server.activationCode(kid));

        UINewDeviceActivity waiting = DssTestSupport.awaitActivity(UINewDeviceActivity.class);
        ImageView qr = waiting.findViewById(R.id.dsssdk_qr_code_image_view);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals("ApproveRequired", server.deviceState(kid));

        waiting.findViewById(R.id.dsssdk_btn_check_add_device).performClick();
        DssTestSupport.await(() -> "Устройство ещё не подтверждено".equals(ShadowToast.getTextOfLatestToast()));

        AtomicReference<DSSDevice> second = new AtomicReference<>();
        DSSDevicesManager.listDevices(first, new DSSDevicesNetworkCallback() {
            @Override public void success(DSSDevice[] devices) {
                for (DSSDevice d : devices) if (d.getMyDSSKeyID().equals(kid)) second.set(d);
            }
            @Override public void error(DSSNetworkError error) { }
        });
        DssTestSupport.await(() -> second.get() != null);
        AtomicReference<Boolean> approved = new AtomicReference<>();
        DSSDevicesManagerNonQual.approve(first, second.get(), new DSSNetworkCallback() {
            @Override public void success() { approved.set(true); }
            @Override public void error(DSSNetworkError error) { approved.set(false); }
        });
        DssTestSupport.await(() -> approved.get() != null);
        assertTrue(approved.get());

        waiting.findViewById(R.id.dsssdk_btn_check_add_device).performClick();
        assertEquals(kid, result.await().getMyDSSKeyID());
        assertEquals("Active", server.deviceState(kid));
        assertEquals(2, DSSUsersManager.listStorage().size());
    }

    @Test
    public void firstDeviceRejectsScannedAwaitingDevice() throws Exception {
        DSSUser first = DssTestSupport.storedUser(server, "123456");
        DssTestSupport.UserResult created = new DssTestSupport.UserResult();
        DSSUsersManagerNonQual.createDSSUserWithApproval("ivanov", "Иванов", server.url(), "Tablet", null, first.getDSSUserId(), created);
        DSSUser second = created.await();
        assertEquals(0, DSSUsersManagerNonQual.activate(second, server.activationCode(second.getMyDSSKeyID())));
        DssTestSupport.UserResult stored = new DssTestSupport.UserResult();
        DSSUsersManagerNonQual.store(second, "tablet", "111111", stored);
        stored.await();

        AtomicReference<Object> decision = new AtomicReference<>();
        DSSDevicesManager.processAwaitingDevice(first, new DSSDeviceApprovalCallback() {
            @Override public void success(DSSDevicesManager.Action action) { decision.set(action); }
            @Override public void error(ru.zaltevio.mydss.sdk.v2.utils.DSSError error) { decision.set(error); }
            @Override public void error(DSSNetworkError error) { decision.set(error); }
        });
        DssTestSupport.scanWithCamera(server.newDeviceQr(second.getMyDSSKeyID()));
        UIShowAwaitingDeviceActivity awaiting = DssTestSupport.awaitActivity(UIShowAwaitingDeviceActivity.class);
        awaiting.findViewById(R.id.dsssdk_btn_reject_awaiting_device).performClick();

        DssTestSupport.await(() -> decision.get() != null);
        assertEquals(DssTestSupport.describe(decision.get()), DSSDevicesManager.Action.Reject, decision.get());
        assertEquals("Rejected", server.deviceState(second.getMyDSSKeyID()));
    }

    @Test
    public void changedPasswordOpensKeyAndOldOneNoLonger() throws Exception {
        DSSUser user = DssTestSupport.storedUser(server, "123456");
        DssTestSupport.UserResult result = new DssTestSupport.UserResult();
        DSSUsersManager.changePassword(user, true, result);

        UICreatePasswordActivity create = DssTestSupport.awaitActivity(UICreatePasswordActivity.class);
        DssTestSupport.typeDigits(create, "975310");
        DssTestSupport.typeDigits(create, "975310");
        result.await();

        DSSUser stored = DSSUsersManager.listStorage().get(0);
        assertEquals(5, DSSUsersManagerNonQual.submitPassword(stored, "123456"));
        assertEquals(0, DSSUsersManagerNonQual.submitPassword(stored, "975310"));
    }

    @Test
    public void keyBlobEndingIn0x0bComesBackWholeFromHardwareStore() {
        // an exported key's size, and one a whole number of blocks
        for (int size : new int[] {82, 96}) {
            byte[] blob = new byte[size];
            blob[size - 1] = 0x0b;
            assertArrayEquals(blob, CryptoStoreFactory.decode(CryptoStoreFactory.encode(blob)));
        }
    }

    @Test
    public void revokedUserIsGoneFromServerAndDevice() throws Exception {
        DSSUser user = DssTestSupport.storedUser(server, "123456");
        DssTestSupport.UserResult result = new DssTestSupport.UserResult();
        DSSUsersManager.revoke(user, result);
        result.await();

        assertEquals("Inactive", server.deviceState(user.getMyDSSKeyID()));
        assertEquals(0, DSSUsersManager.listStorage().size());
        // the server no longer takes the revoked key's signature
        AtomicReference<Object> after = new AtomicReference<>();
        DSSOperationsManager.getOperationsList(user, null, null, new ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback() {
            @Override public void success(DSSOperation[] operations) { after.set(operations); }
            @Override public void error(DSSNetworkError error) { after.set(error == null ? "refused" : error); }
        });
        DssTestSupport.await(() -> after.get() != null);
        assertTrue(!(after.get() instanceof DSSOperation[]));
    }

    @Test
    public void aKinitCodeRegistersWithItsOwnKeyAfterAnotherCodeIsRead() throws Exception {
        DSSQRCodeKinit first = (DSSQRCodeKinit) MyDss.analyzeQR(server.kinitQr("Иванов", null));
        MyDss.analyzeQR(server.kinitQr("Сидоров", null));
        DssTestSupport.UserResult created = new DssTestSupport.UserResult();
        DSSUsersManagerNonQual.createDSSUserWithInitQR("ivanov", "Иванов", first, null, "Pixel", null, created);
        assertEquals(first.getUid(), created.await().getDSSUserId());
    }

    @Test
    public void anActivatedKinitCodeKeepsItsOwnKeyAfterAnotherActivation() throws Exception {
        AtomicReference<DSSQRCodeKinit> first = new AtomicReference<>();
        AtomicReference<DSSQRCodeKinit> second = new AtomicReference<>();
        for (AtomicReference<DSSQRCodeKinit> opened : java.util.Arrays.asList(first, second)) {
            DSSQRCodeKinit locked = (DSSQRCodeKinit) MyDss.analyzeQR(server.kinitQr("Иванов", "4321"));
            MyDss.activate(locked, "4321", new ru.zaltevio.mydss.sdk.v2.utils.DSSQRCodeCallback() {
                @Override public void success(DSSQRCodeKinit code) { opened.set(code); }
                @Override public void error(ru.zaltevio.mydss.sdk.v2.utils.DSSError error) { }
            });
        }
        DssTestSupport.UserResult created = new DssTestSupport.UserResult();
        DSSUsersManagerNonQual.createDSSUserWithInitQR("ivanov", "Иванов", first.get(), null, "Pixel", null, created);
        assertEquals(first.get().getUid(), created.await().getDSSUserId());
    }
}
