/*
 * Hosts the app's screens as fragments in one content frame under a custom toolbar, and routes
 * navigation, login and logout through the support fragment back stack. Forward navigation goes
 * through innerClick and addToBackStack, which commit a new fragment, hide the one below and
 * record a back-stack entry. Back presses go through onBackPressed, which applies per-screen rules
 * and then calls returnToPrevious. Pops asked for while the app is in background are counted and
 * replayed in onResumeFragments, and that count survives recreation with the top-margin flag. A
 * shared view model drives toolbar visibility and which elements show for the current screen tag.
 */
package ru.taltavia.faktura.multibank.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.transition.TransitionInflater;

import com.google.android.gms.security.ProviderInstaller;

import java.util.ArrayList;

import kotlin.Pair;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCacheSettingsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetPFMCategoriesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetRegionsAndCategories;
import ru.taltavia.faktura.multibank.api.tapandpay.AndroidPayApi;
import ru.taltavia.faktura.multibank.api.tapandpay.IAndroidPayViewModel;
import ru.taltavia.faktura.multibank.api.tapandpay.SamsungPayApi;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.OffersHelper;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.model.User;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.FragmentHelper;
import ru.taltavia.faktura.multibank.ui.TitleInterface;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.AnimatedFragment;
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment;
import ru.taltavia.faktura.multibank.ui.fragment.C2cFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PfmCategoryDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PfmOperationDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PfmOperationsByCategoryFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PinCodeFragment;
import ru.taltavia.faktura.multibank.ui.fragment.QrScannerFragment;
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.ConfirmedPaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductDetailFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductDetaliViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.profile_fragment.ProfileFragment;
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.SignedDocumentsViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment.DocumentsForSignFragment;
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment;
import ru.taltavia.faktura.multibank.ui.view.FakturaToolbar;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.LanguageUtils;
import ru.taltavia.faktura.multibank.util.LogProviderInstallListener;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.AnalyticsScreen;

public abstract class BaseActivity extends AppCompatActivity implements BanksHelper.Changed {

    /**
     * Argument key: when a fragment's arguments hold true under it, onBackPressed pops one extra
     * entry, or two extra for ConfirmedPaymentFragment.
     */
    public static final String ONE_MORE_BACK_STACK = "one_more_back_stack";
    /**
     * Saved-state keys for popFragmentsCount and hasTopMargin, read back in onCreate and
     * setContent.
     */
    private static final String POP_FRAGMENTS_COUNT = "popFrsC";
    private static final String HAS_TOP_MARGIN = "hasTopMargin";
    protected FakturaToolbar toolBar;
    private FrameLayout content;
    /**
     * Created once, on the first addToBackStack call, and registered on that call's
     * FragmentManager.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;
    /**
     * Сколько фрагментов следует вытолкнуть из стека при переходе в foreground
     */
    private int popFragmentsCount;
    /**
     * Recomputed on each back press that reaches the generic path; true when the top tag is
     * "MainPageFragment", which makes returnToPrevious also call onLogout on the view model.
     */
    private boolean needLogout = false;
    /**
     * Entry count seen on the previous back-stack change; the listener compares against it to
     * detect pops.
     */
    private int backStackCount = 0;
    /**
     * View and transition-name pairs for the next forward navigation; addToBackStack consumes them
     * and sets this back to null, so they apply to one navigation only.
     */
    private ArrayList<Pair<View, String>> sharedViewsParams;
    /**
     * elapsedRealtime of the last committed navigation, for the 300 ms double-add guard.
     */
    private long lastNavigationTime;
    /**
     * When true, the content frame keeps a status-bar-high top margin while the toolbar is hidden;
     * when false, the margin is 0.
     */
    private boolean hasTopMargin;
    private IBaseActivityViewModel baseActivityViewModel;
    private IAndroidPayViewModel androidPayViewModel;
    private ProductDetaliViewModel productDetaliViewModel;

    /**
     * View models are resolved from Koin at construction, before onCreate, so the observer and
     * login code can use them right away.
     */
    public BaseActivity() {
        baseActivityViewModel = KoinJavaComponent.get(IBaseActivityViewModel.class);
        androidPayViewModel = KoinJavaComponent.get(IAndroidPayViewModel.class);
    }


    /**
     * Receives the user from a successful login response.
     */
    public abstract void setUser(User u);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Updates the security provider in the background through Play Services; the listener
        // receives the outcome.
        ProviderInstaller.installIfNeededAsync(this, new LogProviderInstallListener());
        AndroidPayApi.init(this);
        SamsungPayApi.init(this, savedInstanceState);
        // On a fresh start the launch data is requested; on recreation only analytics state and
        // the pending pop count are restored, so pops deferred before recreation still run.
        if (savedInstanceState == null) {
            BanksHelper.getInstance();
            FakturaApp.crashlytics.log("DROID-10274, BaseAcivity: 79 ");
            requestDataOnLaunch();
        } else {
            savedInstanceState.getParcelable("savedBankInfos");
            Analytics.restoreState(savedInstanceState);
            popFragmentsCount = savedInstanceState.getInt(POP_FRAGMENTS_COUNT);
        }

        getWindow().setBackgroundDrawableResource(R.drawable.page_bg);
        // Must run before hideFakturaToolbar, which reads the content frame's layout params that
        // setContent looks up.
        setContent(savedInstanceState);
        hideFakturaToolbar();
        // The observer inverts its value: true hides this toolbar and false shows it. The call
        // above sets the hidden state before the first value arrives.
        baseActivityViewModel.getNewToolbarVisibility().observe(this, visible -> {
            if (visible) {
                hideFakturaToolbar();
            } else {
                showFakturaToolbar();
            }
        });
        // Activity-scoped, so fragments asking ViewModelProviders for this activity get the same
        // instance; onBackPressed clears its chosen pay product.
        productDetaliViewModel = ViewModelProviders.of(this).get(ProductDetaliViewModel.class);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the app's selected locale before it is attached, so
        // resources resolve in that language.
        base = LanguageUtils.updateBaseContextLocale(base);
        super.attachBaseContext(base);
    }

    /**
     * Sets hasTopMargin before the layout is inflated, because the first hideFakturaToolbar call
     * uses it to size the content margin.
     */
    public void setContent(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            hasTopMargin = FakturaApp.hasFullscreenBg();
        } else {
            // The saved flag is read back as it was stored.
            hasTopMargin = savedInstanceState.getBoolean(HAS_TOP_MARGIN);
        }

        setContentView(R.layout.activity_main);
        toolBar = findViewById(R.id.my_awesome_toolbar);
        content = findViewById(R.id.content_frame);
        toolBar.requestApplyInsets();
        setSupportActionBar(toolBar);
    }

    public FakturaToolbar getToolbar() {
        return toolBar;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Fragment lastFragment = FragmentHelper.getLastInBackStack(getSupportFragmentManager());

        if (lastFragment != null) {
            UiUtils.checkToolbarPadding(this, lastFragment);

            if (lastFragment instanceof TitleInterface) {
                ((TitleInterface) lastFragment).setTitle();
            }
        }
    }

    /**
     * Load settings and other required data.
     */
    protected RequestManager requestDataOnLaunch() {
        RequestManager manager = RequestManager.from();

        manager.execute(new GetCacheSettingsRequest());

        return manager;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ensure is session valid and logged.
        boolean expired = Session.expired();
        // Logs out when the session expired, or when nobody is logged in but a fragment needing a
        // session is present. silent is !expired: expiry shows the toast, the not-logged case does
        // not.
        if (expired || (!Session.logged() && Session.containsFragmentRequiredSession(this))) {
            onLogout(true, !expired);
        }
    }

    @Override
    public void onBankChanged() {
        // Only fragments directly in the support manager are notified; their child fragments are
        // left to them.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BanksHelper.Changed) {
                ((BanksHelper.Changed) f).onBankChanged();
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        FragmentManager manager = getSupportFragmentManager();
        // Request listeners are reattached on every resume.
        FragmentHelper.attachFragmentRequestListeners(manager);

        // Replays pops deferred while in background; a count of 2 gives two returnToPrevious
        // calls. The count is decremented before each call.
        while (popFragmentsCount > 0) {
            popFragmentsCount--;

            returnToPrevious(manager);
        }
    }

    /**
     * Called after success on login request.
     */
    public void onLogin(LoginResponse loginResponse, Fragment oldFragment) {
        // A null response or an empty bank list shows the no-banks dialog and returns before any
        // session state changes.
        if (loginResponse == null || loginResponse.getBankInfos().isEmpty()) {
            SimpleDialogFragment.createBuilder(this)
                    .setMessage(R.string.no_banks)
                    .show();
            return;
        }

        baseActivityViewModel.onLogin();
        // The request cache is cleared before the new bank infos are stored, so responses cached
        // before this login are not reused.
        RequestManager manager = RequestManager.from();
        manager.clearCache();
        BanksHelper.setBankInfos(loginResponse.getBankInfos());
        String selectedBankName = BanksHelper.getSelectedBankName();
        if (selectedBankName != null) {
            baseActivityViewModel.updateSelectedBankName(selectedBankName);
        }
        setUser(loginResponse.getUser());
        GetRegionsAndCategories.checkNeedRequest(manager);
        GetPFMCategoriesRequest.checkNeedRequest(manager);
        OffersHelper.clearCache();
        FakturaApp.getInstance().onLogin(loginResponse);
        // Without oldFragment the subclass shows its first page; otherwise that fragment is pushed
        // over the current top.
        if (oldFragment == null) {
            loggedAndShowFirstPage();
        } else {
            innerClick(oldFragment, null);
        }
        Analytics.sendUserProfileAttribute(loginResponse.getAbsClientId());

        // Re-initialises the Android Pay API when the view model asks for a second init.
        if (androidPayViewModel.isNeedSecondInitPayApi()) {
            AndroidPayApi.init(this);
        }
    }

    public abstract void loggedAndShowFirstPage();

    /**
     * Called on logout.
     *
     * @param silent if true then the session expired toast is not shown.
     */
    public void onLogout(boolean showMainPage, boolean silent) {
        FakturaApp.getInstance().onLogout();
        baseActivityViewModel.onLogout();
        closeOptionsMenu();
        // Pending deferred pops are dropped along with the reset session.
        popFragmentsCount = 0;

        Session.resetSession();

        // Silent logouts end here without the session-expired toast.
        if (silent)
            return;

        Toast.makeText(this, R.string.session_expired, Toast.LENGTH_LONG).show();
    }

    /**
     * Run after each forward navigation and each back return: toolbar padding, session check, and
     * a screen-view event for analytics screens.
     */
    protected void checkFragmentBehaviour(Fragment f) {
        UiUtils.checkToolbarPadding(this, f);

        Session.checkSession(this, f);

        if (f instanceof AnalyticsScreen) {
            AnalyticsScreen asc = (AnalyticsScreen) f;
            asc.onScreenView();
        }
    }

    /**
     * Click inside some fragment/activity. Creates new screen with pushed transition.
     *
     * @param f       new screen.
     * @param oldWrap old wrapping fragment.
     */
    public void innerClick(Fragment f, Fragment oldWrap) {
        // A null oldWrap means the current top of the back stack is hidden under f.
        if (oldWrap == null) {
            oldWrap = FragmentHelper.getLastInBackStack(getSupportFragmentManager());
        }

        addToBackStack(f, oldWrap);
    }

    /**
     * Use it method for compatible with shared elementsю
     */
    public void addToBackStack(Fragment f, Fragment oldWrap) {
        FragmentManager fm = getSupportFragmentManager();

        addBackStackListener(fm);

        String name = FragmentHelper.getTag(f);

        // Prevent double fragment adding.
        boolean notPresent = fm.findFragmentByTag(name) == null;
        if (notPresent || SystemClock.elapsedRealtime() - lastNavigationTime > 300L) {
            addToBackStack(name, f, oldWrap, true);
        }
    }

    public void addToBackStack(String name, Fragment f,
                               Fragment oldWrap, boolean checkBehaviour) {
        // With shared views set, oldWrap must be non-null: it gets the return transition and f the
        // enter transition, both from the default transition resource, with plain exit and enter
        // transitions turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sharedViewsParams != null) {
            oldWrap.setSharedElementReturnTransition(TransitionInflater.from(this).inflateTransition(R.transition.default_transition));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                oldWrap.setExitTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.no_transition));
            }
            f.setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.default_transition));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                f.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.no_transition));
            }
        }
        // Element visibility is switched to the new screen's tag before the transaction commits.
        if (name != null) {
            baseActivityViewModel.updateElementsVisibility(name);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();


        // With shared elements the fragment replaces the container's content so the transition can
        // run; without them it is added on top and the old one is hidden below.
        if (sharedViewsParams != null) {
            for (Pair<View, String> p : sharedViewsParams) {
                ft.addSharedElement(p.component1(), p.component2());
            }
            sharedViewsParams = null;
            ft.replace(R.id.content_frame, f, name);
        } else {
            ft.add(R.id.content_frame, f, name);
        }

        if (oldWrap != null) {
            ft.hide(oldWrap);
        }
        // The entry is named with the fragment tag; the back-stack listener finds fragments by
        // that name. commitAllowingStateLoss lets this commit after onSaveInstanceState, at the
        // cost of losing the entry if state is restored.
        ft.addToBackStack(FragmentHelper.getTag(f))
                .commitAllowingStateLoss();

        if (checkBehaviour)
            checkFragmentBehaviour(f);

        // Stamped after the commit to feed the 300 ms guard in addToBackStack.
        lastNavigationTime = SystemClock.elapsedRealtime();
    }

    public void showDialog(DialogFragment dialog) {
        FragmentManager manager = getSupportFragmentManager();
        String tag = FragmentHelper.getTag(dialog);

        // A dialog with the same tag already in the manager makes this call do nothing.
        if (manager.findFragmentByTag(tag) == null) {
            manager.beginTransaction()
                    .add(dialog, tag)
                    .commitAllowingStateLoss();
        }
    }

    public void replaceLastFragment(Fragment f) {
        // popBackStackImmediate runs synchronously, so innerClick then sees the previous fragment
        // as top and hides it under f.
        getSupportFragmentManager().popBackStackImmediate();

        innerClick(f, null);
    }

    public void replaceLoginFragmentInStackToPin() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The PIN fragment replaces the container's content without a back-stack entry; plain
        // commit throws IllegalStateException if called after state was saved.
        PinCodeFragment pinCodeFragment = new PinCodeFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = FragmentHelper.getTag(pinCodeFragment);
        transaction.replace(R.id.content_frame, pinCodeFragment, tag).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only logs the back key; the back handling itself runs in onBackPressed, reached through
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Logged only when the back stack has a fragment.
            Fragment last = FragmentHelper.getLastInBackStack(this);
            if (last != null) {
                Analytics.logEventWithInfo("back.click", last.getClass().getSimpleName());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rules are checked in order and the first that returns ends handling; otherwise the top is
     * popped, plus extra pops for flagged fragments.
     */
    @Override
    public void onBackPressed() {
        UiUtils.hideKeyboard(this);

        FragmentManager manager = getSupportFragmentManager();
        Fragment top = FragmentHelper.getLastInBackStack(manager);
        // A QR scanner closed by back sends a single "not_decoded" event unless it already sent
        // analytics.
        if (top instanceof QrScannerFragment && !((QrScannerFragment) top).isHasSendedAnalytics()) {
            ((QrScannerFragment) top).sendAnalyticsEvent(false, "not_decoded");
        }


        // A fragment whose customBackBehaviour returns true handles back itself.
        if (top instanceof BackInterface && ((BackInterface) top).customBackBehaviour())
            return;

        // For a C2C screen a card-deletion request is sent, then normal back handling continues.
        if (top instanceof C2cFragment) {
            CardWebViewModel cardWebViewModel = ViewModelProviders.of(BaseActivity.this).get(CardWebViewModel.class);
            cardWebViewModel.sendDeletingCardRequest((C2cFragment) top, false);
        }

        if (top instanceof AnimatedFragment) {
            AnimatedFragment f = (AnimatedFragment) top;

            final long animTime = f.getAnimTime();

            // With a positive animTime the close animation starts and the pop is posted that many
            // ms later, e.g. 300 ms; zero or less falls through.
            if (animTime > 0) {
                f.onClose();
                Handler handler = new Handler();
                handler.postDelayed(() -> returnToPrevious(manager), animTime);
                return;
            }
        }

        // Browse view for web pages.
        if (top instanceof WebViewFragment) {
            WebViewFragment f = (WebViewFragment) top;
            // A web view with inner navigation steps back in its own history instead of popping.
            if (f.getNeedInnerNavigation()) {
                f.onBackPressed();
                return;
            }
        }

        // Product detail pops itself, plus the entry below when it was opened from the main page.
        if (top instanceof ProductDetailFragment) {
            ProductDetailFragment f = (ProductDetailFragment) top;
            returnToPrevious(manager);
            if (f.isFromMainPage())
                returnToPrevious(manager);
            return;
        }

        if (top instanceof PinCodeFragment) {
            PinCodeFragment pinCodeFragment = (PinCodeFragment) top;
            // Opened from settings, the PIN screen is just popped. Otherwise a logged user is
            // logged out silently and elements switch to the enter-mode screen, and an unlogged
            // user gets the default back handling.
            if (pinCodeFragment.isOpenedFromSettings()) {
                returnToPrevious(manager);
            } else {
                // Выход
                if (baseActivityViewModel.isLogged()) {
                    onLogout(true, true);
                    baseActivityViewModel.updateElementsVisibility("EnterModeFragment");
                } else {
                    super.onBackPressed();
                }
            }
            return;
        }

        if (top != null) {
            // needLogout is true only when the top being popped is the main page, so the view
            // model logs out after the pop.
            needLogout = "MainPageFragment".equals(FragmentHelper.getTag(top));
        }
        boolean oneMoreBack = false;
        // Flagged fragments get extra pops before the final one: a flagged
        // ConfirmedPaymentFragment gives three pops in total, any other flagged fragment two.
        if (top != null && top.getArguments() != null && top.getArguments().getBoolean(ONE_MORE_BACK_STACK, false))
            oneMoreBack = true;

        if (oneMoreBack && top instanceof ConfirmedPaymentFragment) {
            returnToPrevious(manager);
        }
        if (oneMoreBack)
            returnToPrevious(manager);

        // Leaving signed documents or the profile tells the finance main page to refresh.
        if (top instanceof DocumentsForSignFragment || top instanceof ProfileFragment) {
            SignedDocumentsViewModel signedDocumentsViewModel = ViewModelProviders.of(BaseActivity.this).get(SignedDocumentsViewModel.class);
            signedDocumentsViewModel.getNeedNotifyFinanceMainPage().postValue(true);
        }

        // The chosen pay product is cleared before each generic pop.
        productDetaliViewModel.getChoosenPayProduct().setValue(null);
        returnToPrevious(manager);
    }

    /**
     * In foreground super.onBackPressed pops one entry, then view-model visibility, title, menu
     * and fragment behaviour are updated for the new top.
     */
    protected void returnToPrevious(FragmentManager manager) {
        if (FakturaApp.isApplicationInForeground()) {
            super.onBackPressed();
            Fragment top = FragmentHelper.getLastInBackStack(manager);
            if (top != null) {
                String name = FragmentHelper.getTag(top);
                baseActivityViewModel.updateElementsVisibility(name);
                if (needLogout) {
                    baseActivityViewModel.onLogout();
                }
            }

            // A missing top or one not attached to an activity gets no further updates.
            if (top == null || top.getActivity() == null) {
                // Fragment is not attached, nothing to update.
                return;
            }

            // A titled fragment gets its menu rebuilt and title reset, and is shown again because
            // addToBackStack hid it when the next screen was pushed.
            if (top instanceof TitleInterface) {
                supportInvalidateOptionsMenu();

                TitleInterface f = (TitleInterface) top;
                f.setTitle();

                // Show the previously hidden fragment.
                manager.beginTransaction().show(top).commit();
            }

            checkFragmentBehaviour(top);

            if (top instanceof PfmOperationDetailFragment) {
                ((PfmOperationDetailFragment) top).changeAppbarColor();
            }

            // Takes the first child fragment, so at least one child must exist; an empty list
            // throws IndexOutOfBoundsException.
            if (top instanceof PfmCategoryDetailFragment) {
                Fragment fragment = top.getChildFragmentManager().getFragments().get(0);
                if (fragment instanceof PfmOperationsByCategoryFragment) {
                    ((PfmOperationsByCategoryFragment) fragment).changeAppbarColor();
                }
            }
        } else {
            // Pop it later, on the next fragments resume.
            popFragmentsCount++;
        }
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        this.hasTopMargin = hasTopMargin;
    }

    /**
     * @return true if the content gets a top margin of the status bar height while the toolbar is hidden
     */
    public boolean hasTopMargin() {
        return hasTopMargin;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the margin flag, pending pop count, bank helper, analytics and Samsung Pay state,
        // which onCreate and setContent read back.
        outState.putBoolean(HAS_TOP_MARGIN, hasTopMargin);
        outState.putInt(POP_FRAGMENTS_COUNT, popFragmentsCount);
        outState.putParcelable("savedBankInfos", BanksHelper.getInstance());
        Analytics.saveState(outState);
        SamsungPayApi.saveState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android Pay gets the first chance; true means it consumed the result and super is
        // skipped.
        if (!AndroidPayApi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public FrameLayout getContent() {
        return content;
    }

    /**
     * With the toolbar gone the content margin is the status bar height when hasTopMargin is set,
     * else 0, and the status bar uses dark icons.
     */
    private void hideFakturaToolbar() {
        setStatusBarColor(true);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        if (!hasTopMargin) {
            lp.topMargin = 0;
        } else {
            lp.topMargin = Metrics.getStatusBarHeight(FakturaApp.getContext());
        }
        getToolbar().setVisibility(View.GONE);
        content.requestLayout();
    }

    private void showFakturaToolbar() {
        setStatusBarColor(false);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        // Content starts below both bars: margin = toolbar height + status bar height.
        lp.topMargin = Metrics.getToolbarBarHeight(FakturaApp.getContext()) + Metrics.getStatusBarHeight(FakturaApp.getContext());
        getToolbar().setVisibility(View.VISIBLE);
        content.requestLayout();
    }

    private void setStatusBarColor(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            if (light) {
                // Setting replaces all other system UI flags with the light-status-bar flag;
                // clearing masks out only that flag and keeps the rest.
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void addBackStackListener(FragmentManager fm) {
        if (backStackListener == null) {
            // Runs on each back-stack change. When the count drops but stays above zero and the
            // new top is a BaseFragment without back stack, it is popped too; e.g. 3→2 with a
            // flagged top pops to 1, which runs the check again.
            backStackListener = () -> {
                int newCount = fm.getBackStackEntryCount();
                if (newCount < backStackCount && newCount > 0) {
                    Fragment f = fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
                    if (f instanceof BaseFragment && ((BaseFragment) f).isWithoutBackStack()) {
                        fm.popBackStack();
                    }
                }
                backStackCount = newCount;
            };
            fm.addOnBackStackChangedListener(backStackListener);
        }
    }

    public void setSharedViewsParams(ArrayList<Pair<View, String>> sharedViewsParams) {
        // Consumed and cleared by the next addToBackStack, which then replaces the container
        // content instead of adding.
        this.sharedViewsParams = sharedViewsParams;
    }
}
