/*
 * Hosts the app's navigation: fragments are swapped in R.id.content_frame from the side drawer,
 * from two bottom bars with different item sets (bottomNavigationView and authMenu), and from
 * incoming intents. Intents reaching the activity at launch or later go through onNewIntent to
 * doAction. An action that needs a logged-in user is kept in savedIntent, saved across recreation,
 * and replayed from onClosePromo or onBankChanged. When the fragment manager state is already
 * saved, drawer and tab navigation hand the request to FragmentHelper instead of committing it. A
 * local broadcast receiver, registered in onCreate and removed in onDestroy, routes OTP pushes to
 * an open confirm dialog and RSS counts to the drawer.
 */
package ru.taltavia.faktura.multibank.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.request.ChangePushId;
import ru.taltavia.faktura.multibank.api.datadroid.request.ObjectsLocationUpdate;
import ru.taltavia.faktura.multibank.api.datadroid.request.RssRequest;
import ru.taltavia.faktura.multibank.api.db.LocationDbHelper;
import ru.taltavia.faktura.multibank.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.multibank.api.fcm.MyFcmListenerService;
import ru.taltavia.faktura.multibank.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.BannerContainer;
import ru.taltavia.faktura.multibank.model.PermissionType;
import ru.taltavia.faktura.multibank.model.User;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.ui.FragmentHelper;
import ru.taltavia.faktura.multibank.ui.dialog.ConfirmDialog;
import ru.taltavia.faktura.multibank.ui.dialog.IntroDialog;
import ru.taltavia.faktura.multibank.ui.dialog.PickAvatarDialog;
import ru.taltavia.faktura.multibank.ui.dialog.SelectBankDialog;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ChatFragment;
import ru.taltavia.faktura.multibank.ui.fragment.EntryFragment;
import ru.taltavia.faktura.multibank.ui.fragment.MainPageFragment;
import ru.taltavia.faktura.multibank.ui.fragment.MoreSecurityFragment;
import ru.taltavia.faktura.multibank.ui.fragment.greetings_fragment.GreetingsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.more_fragment.MoreFragment;
import ru.taltavia.faktura.multibank.ui.fragment.operations_fragment.OperationsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates.PaymentsWithTemplatesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.profile_fragment.ProfileViewModel;
import ru.taltavia.faktura.multibank.ui.view.DrawerMenuHelper;
import ru.taltavia.faktura.multibank.ui.view.DrawerMenuLayout;
import ru.taltavia.faktura.multibank.ui.view.FakturaToolbar;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.deeplink.DeepLinkUtils;
import ru.taltavia.faktura.multibank.util.deeplink.DeepLinkViewModel;

public class MainActivity extends BaseActivity implements DrawerMenuLayout.Host,
        View.OnClickListener, PickAvatarDialog.IPickResult, IntroDialog.Host {

    /**
     * Intent action strings matched in onNewIntent, doAction and UpdateReceiver; they are compared
     * by exact equality, so senders must use these constants unchanged.
     */
    public static final String NEW_PUSH = "n_p";
    public static final String REGISTER_PUSH = "r_p";
    public static final String PUSH_FOR_CHAT = "p_ch";
    public static final String DEEP_LINK_PUSH = "deep_link";
    public static final String PUSH_FOR_CONFIRM = "p_c_d";

    // Перекінка із сторони Invest
    public static final String REQUEST_TO_LOGIN_FROM_INVEST = ".action.logininvest";
    /**
     * Full action built by prefixing the package-style name to the suffix above; doAction itself
     * switches on a separate literal action string, not on this constant.
     */
    public static final String LOGIN_TO_INVEST = "ru.taltavia.faktura" + REQUEST_TO_LOGIN_FROM_INVEST;
    /**
     * Blur radius passed to the BlurView in setBottomBlure.
     */
    private static final Float BLURE_RADIUS = 25f;


    /**
     * Bundle key under which the pending savedIntent is stored in onSaveInstanceState and read
     * back in onCreate.
     */
    public static final String SAVED_INTENT = "s_int";

    private DrawerLayout drawerLayout;
    private DrawerMenuLayout drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Created with the activity so that the instance registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private final UpdateReceiver receiver = new UpdateReceiver();
    /**
     * Intent whose action could not run yet, for example a deep link before login; null once
     * doAction has handled it. doAction is called again with it after login or a bank change.
     */
    private Intent savedIntent;
    private ProfileViewModel modelProfile;
    /**
     * Resolved through Koin at construction; LiveData from it drives the divider, both bottom bars
     * and the chat tab visibility.
     */
    private final IMainActivityViewModel mainActivityViewModel = KoinJavaComponent.get(IMainActivityViewModel.class);
    private BottomNavigationView bottomNavigationView;
    private BottomNavigationView authMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Проверяем, что мы не пытаемся восстановить из нуля убитую Активити
        if (savedInstanceState != null) {
            savedIntent = savedInstanceState.getParcelable(SAVED_INTENT);
        } else if (getIntent() != null) {
            onNewIntent(getIntent());
        }
        // One filter covers both actions handled by UpdateReceiver: the RSS-loaded broadcast and
        // OTP confirmation pushes.
        IntentFilter iFilter = ActionUtils.createIntentFilter("com.ftc.faktura.action.rss.loaded",
                PUSH_FOR_CONFIRM);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, iFilter);
        setBottomBlure();
        createBottomNavigationView();
        createBottomNavigationViewForAuth();

        TextView demoMark = findViewById(R.id.demoMark);

        View dividerView = findViewById(R.id.menu_divider);
        mainActivityViewModel.bottomMenuDividerVisibilityData().observe(this, enable ->
                dividerView.setVisibility(enable ? View.VISIBLE : View.GONE));

        // Scoped to this activity, so fragments asking ViewModelProviders for it with this
        // activity share the same profile state, including the avatar flag set in onImageResult
        // and setUser.
        modelProfile = ViewModelProviders.of(this).get(ProfileViewModel.class);
        DeepLinkViewModel deepLinkViewModel = ViewModelProviders.of(this).get(DeepLinkViewModel.class);
        // ErrorHandler is given the deep-link model statically, so it holds this activity's
        // instance until another activity sets a new one.
        ErrorHandler.setDeepLinkViewModel(deepLinkViewModel);
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        super.setContent(savedInstanceState);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        // The toggle links the drawer to the toolbar icon; showArrowIcon and FakturaToolbar switch
        // it between the menu icon and an arrow.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolBar,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // hide keyboard when open drawer
                UiUtils.hideKeyboard(MainActivity.this);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Lets the drawer content react to closing before any pending relayout below.
                drawerList.onClose();

                // Вызываем перерисовку лейаута для обновления размеров
                if (drawerList.isNeedRequestParentLayout()) {
                    drawerLayout.requestLayout();
                    drawerList.setNeedRequestParentLayout(false);
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        toolBar.setNavigationOnClickListener(this);
        // Only a fresh start resets the drawer to its logged-out state; after recreation the
        // drawer keeps what it restored.
        if (savedInstanceState == null) {
            drawerList.unLogged(true);
        }
        // The drawer cannot be opened by swiping; onClick opens it from the toolbar button
        // instead.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after the activity's own state restore, so the toggle icon matches the drawer's
        // actual open or closed state.
        drawerToggle.syncState();
        // Written by onSaveInstanceState: true only when the up arrow was shown. With no bundle,
        // or with the flag false, the toolbar starts with the menu icon.
        boolean isFirstOpening = savedInstanceState == null ||
                !savedInstanceState.getBoolean("showToolbarArrow");

        FakturaToolbar.changeMenuIcon(loggedAndLiteMode(), isFirstOpening,
                drawerToggle, getSupportActionBar());

        // After recreation the toolbar can come back with no top padding; a 5 ms post checks it
        // once the view has been laid out and pads it by the status bar height only if the padding
        // is still 0.
        if (savedInstanceState != null) {
            toolBar.postDelayed(() -> {
                if (toolBar.getPaddingTop() == 0) {
                    toolBar.setPadding(0, Metrics.getStatusBarHeight(this), 0, 0);
                }
            }, 5);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Context context = FakturaApp.getContext();
        // For request code 433 a local notification confirms the switch, but only when the app is
        // currently allowed to post notifications.
        if (requestCode == 433) {
            if (context != null && NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                FcmRegisterHelper.sendLocalNotification(context, R.string.was_switched_to_push);
            }
        } else if (requestCode == PermissionType.GEO.getRequestPermission()) {
            // A checkSelfPermission result of 0 is PackageManager.PERMISSION_GRANTED.
            boolean hasPermission = PermissionUtils.checkSelfPermission(context, Manifest.permission.
                    ACCESS_FINE_LOCATION) == 0;
            if (hasPermission) {
                // Records that location was granted, then opens MoreSecurityFragment on top of the
                // back stack with order 1. If permission was refused, the user is sent back
                // instead. Neither branch reaches super.
                FakturaApp.getPrefs().edit().putBoolean("main_page_fragment_already_took_geo", true).apply();
                onDrawerItemClick(MoreSecurityFragment.newInstance(), false, 1);
            } else {
                onBackPressed();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected RequestManager requestDataOnLaunch() {
        // Extends the base launch requests: the location DB is initialized before
        // ObjectsLocationUpdate decides whether its refresh request is needed.
        RequestManager rm = super.requestDataOnLaunch();

        LocationDbHelper.initialize();
        ObjectsLocationUpdate.checkNeedRequest(FakturaApp.getPrefs(), rm);
        FakturaApp.crashlytics.log("DROID-10274, MainActivity: 157 ");
        // The push id is sent on every launch, whatever the login state.
        rm.execute(new ChangePushId());

        // The RSS request is queued only when an RSS URL is configured; with an empty URL the
        // drawer's RSS count is never updated by a load.
        if (!TextUtils.isEmpty(RssRequest.URL)) {
            rm.execute(new RssRequest());
        }
        return rm;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Intents with no action are ignored. NEW_PUSH only shows its "text" extra in a dialog and
        // is never kept as pending. Every other action goes through doAction, which may store it
        // for a replay.
        if (!TextUtils.isEmpty(action)) {
            if (NEW_PUSH.equals(action)) {
                String message = intent.getStringExtra("text");
                SimpleDialogFragment.createBuilder(this).setMessage(message).show();
            } else {
                doAction(intent);
            }
        }
    }

    /**
     * Runs the intent's action and decides whether to keep it. Actions that need a login leave
     * isActionExecute false while logged out, so the intent stays in savedIntent. Example: a deep
     * link arriving before login is kept; after login onClosePromo calls doAction(savedIntent)
     * again, the fragment opens and savedIntent becomes null. A null intent or an empty action
     * leaves savedIntent as it was.
     */
    public void doAction(Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (!TextUtils.isEmpty(action)) {
            boolean isActionExecute;
            switch (action) {
                case REGISTER_PUSH:
                    Analytics.logEvent("go_to_notification_from_push");
                    ActionUtils.goToNotificationFromPush(this);
                    isActionExecute = true;
                    break;

                case PUSH_FOR_CHAT:
                    Analytics.logEvent("go_to_chat_from_push");
                    // ActionUtils decides whether the chat could be opened; a false result keeps
                    // the intent pending.
                    isActionExecute = ActionUtils.goToChatFromPush(this, drawerList);
                    break;

                case DEEP_LINK_PUSH:
                    isActionExecute = false;
                    if (mainActivityViewModel.isLogged()) {
                        Analytics.logEvent("go_to_deep_link_from_push");
                        // The link comes from the "deep_link" extra. Even when DeepLinkUtils finds
                        // no fragment, the action counts as done, so an unknown link is dropped
                        // rather than retried.
                        Uri uri = Uri.parse(intent.getStringExtra("deep_link"));
                        Fragment fragment = DeepLinkUtils.getFragmentByLink(uri, this);
                        if (fragment != null) {
                            innerClick(fragment, null);
                        }
                        isActionExecute = true;
                    }
                    break;

                case "ru.taltavia.faktura.avtogradbank.action.logininvest":
                    isActionExecute = false;
                    if (mainActivityViewModel.isLogged()) {
                        // Sets a global flag for the main screen to act on, then goes to the main
                        // page through the drawer.
                        FakturaApp.NEED_GO_TO_INVEST = true;
                        ActionUtils.goToMain(drawerList);
                        isActionExecute = true;
                    }
                    break;

                case Intent.ACTION_VIEW:
                    isActionExecute = false;
                    if (mainActivityViewModel.isLogged()) {
                        Analytics.logEvent("go_to_deep_link_from_url");
                        // Same handling as DEEP_LINK_PUSH, but the link is the intent's data URI
                        // instead of an extra.
                        Fragment fragment = DeepLinkUtils.getFragmentByLink(intent.getData(), this);
                        if (fragment != null) {
                            innerClick(fragment, null);
                        }
                        isActionExecute = true;
                    }
                    break;

                default:
                    // Any other action, such as the normal launcher action, counts as handled so
                    // it is never replayed.
                    isActionExecute = true;
                    break;
            }

            // После успешного выполнения Action просто удаляем его из Intent
            savedIntent = isActionExecute ? null : intent;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the home button first; other items fall through to the base
        // handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View item) {
        // With the hamburger indicator on, the toolbar button opens the drawer; otherwise the icon
        // is set to the back arrow and the press acts as Back.
        if (drawerToggle.isDrawerIndicatorEnabled()) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else {
            setArrowToHomeIcon();
            onBackPressed();
        }
    }

    @Override
    public void onBankChanged() {
        // The selected bank name is pushed to the view model only when it is not empty.
        String bankName = BanksHelper.getSelectedBankName();
        if (!TextUtils.isEmpty(bankName)) {
            mainActivityViewModel.updateSelectedBankName(bankName);
        }

        // In lite mode the base activity handles the change. Otherwise the drawer refreshes and
        // the main page replaces the whole back stack with order 0. In both cases any intent still
        // pending is retried afterwards, because onClosePromo skips it while the first-launch bank
        // dialog is showing.
        if (FakturaApp.isLiteMode()) {
            super.onBankChanged();
        } else {
            drawerList.onBankChanged();
            onDrawerItemClick(new MainPageFragment(), true, 0);
        }
        doAction(savedIntent);
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes Back without any fragment change.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {//если гамбургер нажат
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // selectScreen hides the main page content when another tab opens over it; it is shown
            // again before popping, so it is visible once the top fragment is gone.
            MainPageFragment mainFragment = FragmentHelper.getMainPageFragment(this);
            if (mainFragment != null) {
                ViewState viewState = mainFragment.getViewState();
                if (viewState !=null) {
                    viewState.contentShow();
                }
            }

            super.onBackPressed();
        }
    }

    @Override
    protected void returnToPrevious(FragmentManager fm) {
        super.returnToPrevious(fm);
        // With an empty back stack the drawer reselects its previous entry. showArrowIcon also
        // runs at the root, or when a non-default drawer page is selected with exactly one back
        // stack entry left; it only animates the icon while DISPLAY_HOME_AS_UP is off.
        boolean root = fm.getBackStackEntryCount() == 0;
        if (root) {
            drawerList.selectPreviousView();
        }
        if (root || ((drawerList.getCurrentSelectedPos() != DrawerMenuHelper.DEFAULT_PAGE_ORDER) && (fm.getBackStackEntryCount() == 1))) {
            showArrowIcon();
        }
    }

    @Override
    public void addToBackStack(String tag, Fragment fragment, Fragment current, boolean replace) {
        // Each fragment pushed through the base class also updates the toolbar icon.
        super.addToBackStack(tag, fragment, current, replace);
        showArrowIcon();
    }

    @Override
    public void onDrawerItemClick(Fragment fragment, boolean replace, int order) {
        // Если у фрагмента было зафиксировано состояние, то мы просто идем на выход
        if (getSupportFragmentManager().isStateSaved()) {
            FragmentHelper.wrapOnDrawerItemClick(fragment, replace, order);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            String tag = FragmentHelper.getTag(fragment);
            // The view model updates bar and divider visibility from the new fragment's tag before
            // the transaction is committed.
            mainActivityViewModel.updateElementsVisibility(tag);
            // Если необходимо, то заменяем весь бэкстэк на один фрагмент, иначе просто добавляем в него
            if (replace) {
                // Replace mode clears everything but the main fragment and swaps the content
                // without a back stack entry, so Back does not return to the previous screen.
                FragmentHelper.removeAllExceptMain(fm);
                fm.beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
            } else {
                // Add mode keeps the fragment returned by removeAllExceptMain under the new one
                // (hidden) and records a back stack entry, so Back pops the new fragment and shows
                // that one again.
                Fragment current = FragmentHelper.removeAllExceptMain(fm);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.content_frame, fragment, tag);
                // Если мы уже были в каком-то фрагменте, то скрываем его - так всплывающий фрагмент
                // выглядит более органично
                if (current != null) {
                    ft.hide(current);
                }
                ft.addToBackStack(null).commit();
            }
            checkFragmentBehaviour(fragment);
            // Choosing from the drawer closes it if it is still open.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }

            showArrowIcon();
        }
    }

    @Override
    public void onImageResult() {
        // Sets the profile model's avatar flag after a new avatar image was picked.
        modelProfile.setUserAvatar(true);
    }

    @Override
    public void loggedAndShowFirstPage() {
        // After login the first page is shown via onClosePromo, then the drawer switches to its
        // logged-in state and the toolbar colours follow the mode.
        BannerContainer.checkPromoVisible("admitad_promo_visible");
        onClosePromo();
        drawerList.logged();
        changeUiForMode();
    }

    @Override
    public void onClosePromo() {
        onDrawerItemClick(drawerList.getFirstPageAfterLogin(), true, 0);
        // The first page is in place before the pending action opens its screen over it (and
        // hides it). The action runs only when the bank selection dialog is not shown at first
        // launch; otherwise onBankChanged retries it after a bank is chosen.
        getSupportFragmentManager().executePendingTransactions();
        if (!SelectBankDialog.firstLaunch(this, true)) {
            doAction(savedIntent);
        }
    }

    @Override
    public void onLogout(boolean unauthorized, boolean useArc) {
        super.onLogout(unauthorized, useArc);
        // The drawer's logged-out state takes the same unauthorized flag the base logout received.
        drawerList.unLogged(unauthorized);
        changeUiForMode();
    }

    @Override
    public void setUser(User u) {
        // A different user id than the stored one means another account signed in: the stored
        // avatar is deleted and the new id saved. The same user keeps the avatar.
        EntryFragment.setUserFirstName(u.getFirstName());
        if (!EntryFragment.getUserId().equals(u.getUserId())) {
            PickAvatarDialog.deleteAvatar(this);
            modelProfile.setUserAvatar(true);
            EntryFragment.setUserId(u.getUserId());
        }

        modelProfile.setUserName(u.getName());
        // The MW flag of the user is copied into the shared Session.
        Session.getInstance().setMW(u.isMW());
    }

    /**
     * Animates the toolbar icon only while DISPLAY_HOME_AS_UP is off, so repeated calls while the
     * up arrow is already shown do nothing.
     */
    public void showArrowIcon() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int options = actionBar.getDisplayOptions();
            if ((options & ActionBar.DISPLAY_HOME_AS_UP) == 0) {
                FakturaToolbar.animateMenuIcon(loggedAndLiteMode(), false, drawerToggle, actionBar);
            }
        }
    }

    public DrawerMenuLayout getDrawerList() {
        return drawerList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * The toggle must see configuration changes to keep its icon in sync.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * False before setContent has bound the drawer, so early callers such as onPostCreate get the
     * non-lite appearance.
     */
    public boolean loggedAndLiteMode() {
        return drawerList != null && drawerList.isLogged() && FakturaApp.isLiteMode();
    }

    /**
     * The toolbar colour is set only for a logged-in user: dark in lite mode, normal otherwise.
     * The icon update and the validation colour inversion run in every state.
     */
    public void changeUiForMode() {
        boolean darkUi = loggedAndLiteMode();
        if (drawerList.isLogged()) {
            int toolbarColor = darkUi ? R.color.toolbar_bg_dark : R.color.toolbar_bg;
            toolBar.setBackgroundColor(ContextCompat.getColor(this, toolbarColor));
        }
        showArrowIcon();
        ValidateControl.setInverse(darkUi);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActionBar actionBar = getSupportActionBar();
        // True only when the up arrow is showing; onPostCreate reads this to choose the initial
        // icon after recreation.
        boolean showArrow = actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
        outState.putBoolean("showToolbarArrow", showArrow);
        // The pending intent survives recreation so a deep link that arrived before login can
        // still run later.
        outState.putParcelable(SAVED_INTENT, savedIntent);
    }

    private void setArrowToHomeIcon() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_white_arrow_back);
        }
    }

    /**
     * Tab navigation for both bottom bars. Nothing happens when the back stack has no last
     * fragment, or when the tapped tab's tag equals the current fragment's tag, so tapping the
     * open tab again is a no-op. Otherwise it follows the same replace and add rules as
     * onDrawerItemClick, except that the drawer is not touched.
     */
    public void selectScreen(Fragment fragment, boolean replace) {
        // Если у фрагмента было зафиксировано состояние, то мы просто идем на выход
        Fragment current;
        String currentTag, fragmentTag;
        FragmentManager fm = getSupportFragmentManager();
        // Same deferral as onDrawerItemClick, always with order 0.
        if (fm.isStateSaved()) {
            FragmentHelper.wrapOnDrawerItemClick(fragment, replace, 0);
        } else if ((current = FragmentHelper.getLastInBackStack(fm)) != null) {
            currentTag = current.getTag();
            fragmentTag = FragmentHelper.getTag(fragment);
            mainActivityViewModel.updateElementsVisibility(fragmentTag);
            if (currentTag != null && !currentTag.equals(fragmentTag)) {
                // прячем контент текущего MainPageFragment
                // только если фрагмент, что хочет показаться, не MainPageFragment
                MainPageFragment mainFragment = FragmentHelper.getMainPageFragment(this);
                if (mainFragment != null) {
                    ViewState viewState = mainFragment.getViewState();
                    // The main page content is hidden only when the target is another screen;
                    // onBackPressed shows it again.
                    if (viewState != null && !MainPageFragment.class.getSimpleName().equals(fragmentTag)) {
                        viewState.contentHide();
                    }
                }
                // end of прячем контент текущего MainPageFragment
                current = FragmentHelper.removeAllExceptMain(fm);
                if (replace) {
                    fm.beginTransaction().replace(R.id.content_frame, fragment, fragmentTag).commit();
                } else {

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.content_frame, fragment, fragmentTag);
                    if (current != null) {
                        ft.hide(current);
                    }
                    ft.addToBackStack(null).commit();
                }
                checkFragmentBehaviour(fragment);
            }
        }

    }

    private void createBottomNavigationView() {
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Null tint keeps each icon's own colours instead of a single tint.
        bottomNavigationView.setItemIconTintList(null);
        mainActivityViewModel.getNavigationBarVisibility().observe(this, visible ->
                bottomNavigationView.setVisibility(visible ? View.VISIBLE : View.GONE));
        mainActivityViewModel.getChatVisibility().observe(this, visible ->
                bottomNavigationView.getMenu().getItem(3).setVisible(visible));
        mainActivityViewModel.currentNavigationBarSelectedItem().observe(this, id -> {
            // The checked item follows the view model, not the tap; on API 21 and later the
            // selected label's padding is reset after each change.
            bottomNavigationView.getMenu().getItem(id).setChecked(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                setPaddingForActiveBottomNavigationView();

        });
        // Each tab creates a new fragment through its public no-arg constructor. Only the main
        // page uses replace mode, which clears the back stack.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                item -> {

                    Fragment fragment = null;
                    boolean replace = false;
                    try {
                        switch (item.getItemId()) {
                            case R.id.navigation_main_page:
                                fragment = MainPageFragment.class.newInstance();
                                replace = true;
                                break;
                            case R.id.navigation_pay_page:
                                fragment = PaymentsWithTemplatesFragment.class.newInstance();
                                break;
                            case R.id.navigation_history_page:
                                fragment = OperationsFragment.class.newInstance();
                                break;
                            case R.id.navigation_chat_page:
                                fragment = ChatFragment.class.newInstance();
                                break;
                            case R.id.navigation_more_page:
                                fragment = MoreFragment.class.newInstance();
                                break;
                        }
                    } catch (IllegalAccessException | InstantiationException e) {
                        e.printStackTrace();
                    }

                    if (fragment != null)
                        selectScreen(fragment, replace);
                    // Returning false leaves the tapped item unselected by the view; the selection
                    // shown comes from currentNavigationBarSelectedItem.
                    return false;
                }
        );
    }

    private void setPaddingForActiveBottomNavigationView(){
        // Every child is cast to BottomNavigationMenuView, so the bar must contain only that view
        // type; the selected label, R.id.largeLabel in the material library, loses its padding.
        for (int i = 0; i < bottomNavigationView.getChildCount(); i++) {
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(i);
            View activeLabel = bottomNavigationMenuView.findViewById(R.id.largeLabel);
            if (activeLabel instanceof TextView) {
                ((TextView) activeLabel).setPadding(0, 0, 0, 0);
            }
        }
    }

    private void createBottomNavigationViewForAuth() {
        authMenu = findViewById(R.id.auth_navigation);
        authMenu.setItemIconTintList(null);
        mainActivityViewModel.getAuthBarVisibility().observe(this, visible ->
                authMenu.setVisibility(visible ? View.VISIBLE : View.GONE));
        mainActivityViewModel.currentAuthMenuSelectedItem().observe(this, id ->
                authMenu.getMenu().getItem(id).setChecked(true));
        // The same pattern as the main bar, with its own items: the main item opens
        // GreetingsFragment in replace mode, and the selection shown comes from
        // currentAuthMenuSelectedItem.
        authMenu.setOnNavigationItemSelectedListener(
                item -> {
                    Fragment fragment = null;
                    boolean replace = false;
                    try {
                        switch (item.getItemId()) {
                            case R.id.navigation_main_page:
                                fragment = GreetingsFragment.class.newInstance();
                                replace = true;
                                break;
                            case R.id.navigation_chat_page:
                                fragment = ChatFragment.class.newInstance();
                                break;
                            case R.id.navigation_more_page:
                                fragment = MoreFragment.class.newInstance();
                                break;
                        }
                    } catch (IllegalAccessException | InstantiationException e) {
                        e.printStackTrace();
                    }

                    if (fragment != null)
                        selectScreen(fragment, replace);
                    return false;
                }
        );
    }


    private void setBottomBlure() {
        BlurView topBlurView = findViewById(R.id.blurView);

        // The blur samples the window's content root, and the window background fills the frame
        // before each capture, so areas left transparent do not show stale pixels.
        View decorView = getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);

        Drawable windowBackground = decorView.getBackground();

        topBlurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground) // Optional
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(BLURE_RADIUS)
                .setHasFixedTransformationMatrix(false);
    }

    /**
     * Registered only with LocalBroadcastManager in onCreate, so it receives in-process broadcasts
     * with the two actions from the filter.
     */
    protected class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case PUSH_FOR_CONFIRM: {
                    // The whole OTP message comes as a parcelable extra; the open confirm dialog,
                    // if any, decides whether it accepts it.
                    OtpMessage otpMessage = intent.getParcelableExtra("whole_message");
                    boolean added = false;
                    Fragment dialog = FragmentHelper.getConfirmDialog(getSupportFragmentManager());
                    if (dialog instanceof ConfirmDialog) {
                        added = ((ConfirmDialog) dialog).addOtp(otpMessage);
                    }
                    // Если пуши пришли не для открытого диалога, то значит или оно было открыто в другой
                    // Активити (что странно) либо...
                    if (!added) {
                        // Используем getApplicationContext, потому что activity не факт что есть - для управления пушами
                        MyFcmListenerService.sendNotification(getApplicationContext(), otpMessage);
                    }
                    break;
                }
                case "com.ftc.faktura.action.rss.loaded": {
                    // The item count defaults to 0 when the extra is missing, which clears the
                    // drawer's RSS counter.
                    int count = intent.getIntExtra("com.ftc.faktura.extra.rss.count", 0);
                    drawerList.setRssCount(count);
                    break;
                }
            }
        }
    }
}
