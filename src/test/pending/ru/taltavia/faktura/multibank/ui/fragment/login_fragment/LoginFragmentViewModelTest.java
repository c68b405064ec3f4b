package ru.taltavia.faktura.multibank.ui.fragment.login_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ru.taltavia.faktura.multibank.AppProcess;
import org.koin.java.standalone.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.network.ApiProvider;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import stubs.bank.BankServer;

/**
 * The login screen's view model against the bank server stand-in, through ApiProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentViewModelTest {

    private BankServer bank;
    private ILoginFragmentViewModel viewModel;
    private final AtomicReference<LoginResponse> loggedIn = new AtomicReference<>();
    private final AtomicReference<CustomRequestException> error = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        bank = BankServer.start(0);
        ApiProvider.changeBaseUrl(bank.getBaseUrl());
        viewModel = KoinJavaComponent.get(ILoginFragmentViewModel.class);
        viewModel.response().observeForever(unit -> { });
        viewModel.loginResponseData().observeForever(loggedIn::set);
        viewModel.customErrorData().observeForever(error::set);
    }

    @After
    public void tearDown() throws Exception {
        bank.stop();
        AppProcess.end();
    }

    @Test
    public void rightPasswordGivesTheClientsLoginResponse() {
        signIn("ivanov", "Parol123");
        assertNotNull(loggedIn.get());
        assertNull(error.get());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        signIn("ivanov", "wrong");
        assertNotNull(error.get());
        assertEquals("Неверный логин или пароль", error.get().getMessage());
        assertNull(loggedIn.get());
    }

    private void signIn(String login, String password) {
        viewModel.loginChange(login);
        viewModel.passwordChange(password);
        viewModel.login(null);
        long end = System.currentTimeMillis() + 10_000;
        while (loggedIn.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
