package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.LiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.standalone.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.request.Me2MeSetDefAccRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.SetAliasRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.Alias;
import ru.taltavia.faktura.multibank.model.BankSelectItem;
import ru.taltavia.faktura.multibank.model.CreditUserForm;
import ru.taltavia.faktura.multibank.model.DocToSign;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.model.Me2MeRequestForm;
import ru.taltavia.faktura.multibank.model.Me2MeSetDefAccForm;
import ru.taltavia.faktura.multibank.model.PaymentItem;
import ru.taltavia.faktura.multibank.model.SearchPaymentsResult;
import ru.taltavia.faktura.multibank.network.KeycloakToken;
import ru.taltavia.faktura.multibank.ui.fragment.credit_form_fragment.CreditFormViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.me2me_set_default_account_fragment.IMe2MeSetDefAccountFragmentViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.login_fragment.ILoginFragmentViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment.IMainPageViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.me2me_fragment.IMe2MeRequestFragmentViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.search_fragment.ISearchFragmentViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment.IDocumentsForSignFragmentViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.alias_fragment.IAliasFragmentViewModel;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;
import stubs.bank.BankServer;

/**
 * The view models of the screens as Koin hands them to the screens (started by FakturaApp), asking
 * the bank stand-in through ApiProvider, observed as the screens observe their live data.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewModelsTest {

    private BankServer bank;

    @Before
    public void startServer() throws Exception {
        // a device always has an ANDROID_ID, the sign-in sends it as deviceId; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        bank = BankServer.start(0);
        Request.setBaseUrl(bank.getBaseUrl());
    }

    @After
    public void end() throws Exception {
        bank.stop();
        RequestManager.from().clearCache();
        AppProcess.end();
    }

    @Test
    public void loginGivesTheClientOrTheServersRefusal() {
        ILoginFragmentViewModel login = KoinJavaComponent.get(ILoginFragmentViewModel.class);
        observe(login.response());
        AtomicReference<LoginResponse> loggedIn = observe(login.loginResponseData());
        AtomicReference<CustomRequestException> error = observe(login.customErrorData());
        login.loginChange("ivanov");
        login.passwordChange("wrong");
        login.login(null);
        await(error);
        assertEquals("Неверный логин или пароль", error.get().getMessage());
        assertNull(loggedIn.get());

        login.passwordChange("Parol123");
        login.login(null);
        await(loggedIn);
        assertEquals("Иванов Иван Иванович", loggedIn.get().getUser().getName());
        assertEquals(1, loggedIn.get().getBankInfos().size());
    }

    @Test
    public void documentsToSignComeWithTheirStatusesOrTheRefusal() {
        signIn("ivanov", "Parol123");
        IDocumentsForSignFragmentViewModel documents = KoinJavaComponent.get(IDocumentsForSignFragmentViewModel.class);
        observe(documents.documentsListResponse());
        AtomicReference<ArrayList<DocToSign>> list = observe(documents.documentsToSignData());
        AtomicReference<Boolean> progress = observe(documents.progressData());
        AtomicReference<CustomRequestException> error = observe(documents.customErrorData());
        documents.getDocumentsForSignList();
        await(list);
        List<DocToSign.Status.DocToSignStatus> statuses = new ArrayList<>();
        for (DocToSign doc : list.get()) {
            statuses.add(doc.getStatus().getCode());
        }
        assertEquals("[NEED_TO_SIGN, WARNING_SIGN, NEED_TO_SIGN_WASTED, SIGNED]", statuses.toString());
        assertEquals(2, list.get().get(0).getOptions().size());
        assertTrue(list.get().get(0).getOptions().get(0).getSelected());
        assertFalse(progress.get());

        // the session has ended: the list stays, the screen shows the server's refusal
        Session.resetSession();
        documents.getDocumentsForSignList();
        await(error);
        assertEquals(3, error.get().getErrorCode());
        assertEquals(4, list.get().size());
    }

    @Test
    public void me2meFormsOfferTheOtherSbpBanks() {
        signIn("ivanov", "Parol123");
        IMe2MeRequestFragmentViewModel request = KoinJavaComponent.get(IMe2MeRequestFragmentViewModel.class);
        AtomicReference<Me2MeRequestForm> form = observe(request.fpsFormData());
        AtomicReference<CustomRequestException> error = observe(request.customErrorData());
        request.getMe2MeRequestForm();
        await(form, error);
        assertNull(String.valueOf(error.get()), error.get());
        assertEquals("[Сбербанк, Альфа-Банк]", names(form.get().getPayerBanks()));
        assertEquals("Запросите перевод со своего счёта в другом банке через СБП", form.get().getInfoBlock().getTopInfoBlock());

        IMe2MeSetDefAccountFragmentViewModel settings = KoinJavaComponent.get(IMe2MeSetDefAccountFragmentViewModel.class);
        AtomicReference<Me2MeSetDefAccForm> defAccForm = observe(settings.formData());
        AtomicReference<Boolean> listShown = observe(settings.listVisibility());
        settings.getForm();
        await(defAccForm);
        assertEquals("[Сбербанк, Альфа-Банк]", names(defAccForm.get().getBanks()));
        assertNull(defAccForm.get().getSelectedAccount());
        assertFalse(listShown.get());

        // the account and the banks that the client sets come back in the form
        assertNull(send(new Me2MeSetDefAccRequest("AC_101", new ArrayList<>(Collections.singletonList("100000000111")))));
        settings.getForm();
        await(() -> "AC_101".equals(defAccForm.get().getSelectedAccount()));
        assertEquals("[Сбербанк]", names(defAccForm.get().getSelectedBanks()));
        assertTrue(listShown.get());
    }

    @Test
    public void searchFindsTheServicesOfTheTownApart() {
        signIn("ivanov", "Parol123");
        FakturaApp.getPrefs().edit().putString("chosen_city_id", "1").apply();
        ISearchFragmentViewModel search = KoinJavaComponent.get(ISearchFragmentViewModel.class);
        observe(search.response());
        AtomicReference<SearchPaymentsResult> result = observe(search.searchPaymentsResultData());
        AtomicReference<List<PaymentItem>> items = observe(search.selectItemsData());
        search.searchChange("мос");
        await(items);
        assertEquals("[ЖКУ Москва, Мосэнергосбыт]", items(result.get().getAreaServices()));
        assertTrue(result.get().getServices().isEmpty());
        assertEquals("[ЖКУ Москва, Мосэнергосбыт]", items(items.get()));

        search.searchChange("ёжик");
        await(() -> items.get().isEmpty());
    }

    @Test
    public void aliasOffersTheClientsCards() {
        signIn("ivanov", "Parol123");
        IAliasFragmentViewModel alias = KoinJavaComponent.get(IAliasFragmentViewModel.class);
        AtomicReference<Alias> data = observe(alias.aliasData());
        AtomicReference<CustomRequestException> error = observe(alias.customErrorData());
        alias.getAlias();
        await(data, error);
        assertNull(String.valueOf(error.get()), error.get());
        assertEquals("+79031234567", data.get().getPhone());
        assertEquals("[AC_101_C1, AC_101_C2]", data.get().getListCard().toString());
        assertNull(data.get().getActiveCard());

        assertEquals(-101, send(new SetAliasRequest("+7 916 000-00-00", "AC_101_C1")).getErrorCode());
        assertNull(send(new SetAliasRequest("+7 903 123-45-67", "AC_101_C1")));
        alias.getAlias();
        await(() -> "AC_101_C1".equals(data.get().getActiveCard()));
    }

    @Test
    public void investingGetsAPartnersToken() {
        signIn("ivanov", "Parol123");
        IMainPageViewModel main = KoinJavaComponent.get(IMainPageViewModel.class);
        observe(main.getTokenResponse());
        AtomicReference<KeycloakToken> token = observe(main.keycloakData());
        main.getTokenForInvest();
        await(token);
        assertNotNull(token.get().getAccessToken());
        assertEquals(Integer.valueOf(300), token.get().getExpiresIn());
    }

    @Test
    public void creditFormOffersRetireesOnlyTheirSectorsAndPositions() {
        CreditFormViewModel form = new CreditFormViewModel();
        form.setEconomyListFull(new ArrayList<>(Arrays.asList(new CreditUserForm.Field("1", "Торговля"),
                new CreditUserForm.Field("2", "Пенсионер (не работает)"), new CreditUserForm.Field("3", null))));
        form.setPositionListFull(null);
        assertEquals(Collections.singletonList("Пенсионер (не работает)"), form.getEconomyStringListForRetiree());
        assertTrue(form.getPositionListForRetiree().isEmpty());
        assertEquals(3, form.getEconomyListFull().size());
    }

    // ------------------------------------------------------------------ helpers

    private static LoginResponse signIn(String name, String password) {
        ILoginFragmentViewModel login = KoinJavaComponent.get(ILoginFragmentViewModel.class);
        observe(login.response());
        AtomicReference<LoginResponse> loggedIn = observe(login.loginResponseData());
        login.loginChange(name);
        login.passwordChange(password);
        login.login(null);
        await(loggedIn);
        assertNotNull("not signed in as " + name, loggedIn.get());
        // as BaseActivity.onLogin does
        BanksHelper.setBankInfos(loggedIn.get().getBankInfos());
        return loggedIn.get();
    }

    /** a request of the screens' own stack, run as they run it: its refusal, or null */
    private static CustomRequestException send(Request request) {
        AtomicReference<CustomRequestException> refused = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        RequestManager.from().execute(request.addListener(new RequestListener() {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                done.set(true);
            }

            @Override
            public void onRequestConnectionError(Request request, String message) {
                throw new AssertionError(message);
            }

            @Override
            public void onRequestCustomError(Request request, CustomRequestException e) {
                refused.set(e);
                done.set(true);
            }

            @Override
            public void onProgress(double percent) {
            }

            @Override
            public Context getContext() {
                return FakturaApp.getAppContext();
            }

            @Override
            public int getType() {
                return 0;
            }
        }));
        await(done::get);
        return refused.get();
    }

    /** the newest value of the live data, observed as a screen observes it */
    private static <T> AtomicReference<T> observe(LiveData<T> data) {
        AtomicReference<T> last = new AtomicReference<>();
        data.observeForever(last::set);
        return last;
    }

    /** runs the main thread until one of the values comes (the answers come over real I/O) */
    private static void await(AtomicReference<?>... values) {
        await(() -> {
            for (AtomicReference<?> value : values) {
                if (value.get() != null) {
                    return true;
                }
            }
            return false;
        });
    }

    private static void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no answer in 15 s");
    }

    private static String names(List<BankSelectItem> banks) {
        List<String> names = new ArrayList<>();
        for (BankSelectItem bank : banks) {
            names.add(bank.getName());
        }
        return names.toString();
    }

    private static String items(List<? extends PaymentItem> items) {
        List<String> names = new ArrayList<>();
        for (PaymentItem item : items) {
            names.add(item.getName());
        }
        return names.toString();
    }

    @Test
    public void aMe2meFormWithoutItsInfoBlockIsShownAndTheNextOneStillComes() {
        IMe2MeRequestFragmentViewModel request = KoinJavaComponent.get(IMe2MeRequestFragmentViewModel.class);
        AtomicReference<ru.taltavia.faktura.multibank.model.InfoBlock> infoBlock = observe(request.infoBlockData());
        ru.taltavia.faktura.multibank.storage.IMe2MeRequestFormInteractor forms =
                KoinJavaComponent.get(ru.taltavia.faktura.multibank.storage.IMe2MeRequestFormInteractor.class);
        forms.update(new Me2MeRequestForm(new ArrayList<>(), null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(infoBlock.get());
        signIn("ivanov", "Parol123");
        request.getMe2MeRequestForm();
        await(infoBlock);
        assertEquals("Запросите перевод со своего счёта в другом банке через СБП", infoBlock.get().getTopInfoBlock());
    }
}
