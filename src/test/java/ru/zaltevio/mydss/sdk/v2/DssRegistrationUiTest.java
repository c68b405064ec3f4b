/*
 * Registers a new user through the SDK's screens against a DssServer. createDSSUser opens the PIN
 * screen for the activation code: a wrong code shows an error and leaves the callback empty, the
 * right code leads to the password screen, and entering the password twice finishes with the user
 * active on the server and stored.
 */
package ru.zaltevio.mydss.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.dss.DssServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DssRegistrationUiTest {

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
    public void newUserActivatesOnPinScreenCreatesPasswordAndIsStored() {
        DssTestSupport.UserResult result = new DssTestSupport.UserResult();
        DSSUsersManager.createDSSUser("petrov", "Петров", "petrov@example.ru", server.url(), "Pixel", null, true, result);

        UIPinActivity pin = DssTestSupport.awaitActivity(UIPinActivity.class);
        // The key id comes from the SDK's options for the user being created, before activation,
        // and is used to fetch that key's code from the server.
        String kid = DSSUsersManager.getOptions().user.getMyDSSKeyID();
        String code = server.activationCode(kid);
        // Changes only the first digit: a code starting with 0 gets 1 there and any other gets 0,
        // so 482731 becomes 082731.
        String wrong = code.charAt(0) == '0' ? "1" + code.substring(1) : "0" + code.substring(1);
        DssTestSupport.typeDigits(pin, wrong);
        assertEquals("Неверный код активации", ((TextView) pin.findViewById(R.id.dsssdk_txt_error)).getText().toString());
        assertNull(result.value.get());

        DssTestSupport.typeDigits(pin, code);
        UICreatePasswordActivity create = DssTestSupport.awaitActivity(UICreatePasswordActivity.class);
        // Typed twice, as entry and confirmation.
        DssTestSupport.typeDigits(create, "135790");
        DssTestSupport.typeDigits(create, "135790");

        DSSUser user = result.await();
        assertEquals("Active", server.deviceState(kid));
        assertEquals(1, DSSUsersManager.listStorage().size());
        assertEquals(kid, DSSUsersManager.listStorage().get(0).getMyDSSKeyID());
        // submitPassword returning 0 for the stored user shows that the password entered on the
        // screen is the one kept.
        assertTrue(DSSUsersManagerNonQual.submitPassword(DSSUsersManager.listStorage().get(0), "135790") == 0);
        assertEquals(user.getMyDSSKeyID(), kid);
    }
}
