/*
 * Shows the pre-login screen that offers ways to sign in or register, each as a tab in a
 * ViewPager. The registration settings come from the arguments or saved state, or else from a
 * RegistrationSettingsRequest whose listener stores them later. setData turns those settings into
 * parallel id and title lists, and createViewPager builds the adapter and tabs from them. A
 * LoginRequest sent through this fragment hides the content and, on success, hands the response to
 * the activity's onLogin.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.LoginRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.RegistrationSettingsRequest;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.model.RegistrationSettings;
import ru.taltavia.faktura.multibank.ui.FragmentHelper;
import ru.taltavia.faktura.multibank.ui.FullScreen;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.adapter.ViewPagerRegistrationModeAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.dialog.WarningDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.greetings_fragment.GreetingsFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.ViewResizeUtils;
import ru.taltavia.faktura.multibank.util.ViewUtilsKt;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class EnterModeFragment extends EntryFragment implements FullScreen {
    public static final int REGISTRATION_BTN = -1;
    /**
     * Used both as the page id of the login tab and as the limit on the title count: one title or
     * fewer hides the tab strip.
     */
    private static final int BY_LOGIN_FRAGMENT = 1;
    private boolean isShowLogin = true;
    private View screen;
    private ViewState viewState;
    private RegistrationSettings settings;
    private ViewResizeUtils viewResize;

    public EnterModeFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /**
     * When no fragment with this class's tag exists yet, a new one is opened with args through
     * innerClick. Otherwise back is pressed until this fragment is last in the back stack or the
     * stack is empty; in that case args are not applied.
     */
    public static void goToRegistrationModeFragment(DataDroidFragment fragment, Bundle args) {
        FragmentActivity activity = fragment.getLifecycleActivity();
        FragmentManager fragmentManager = activity == null ? null : activity.getSupportFragmentManager();
        if (fragmentManager != null) {
            final String subtag = FragmentHelper.getTag(EnterModeFragment.class);
            if (fragmentManager.findFragmentByTag(subtag) == null) {
                Fragment registrationModeFragment = new EnterModeFragment();
                registrationModeFragment.setArguments(args);
                fragment.innerClick(registrationModeFragment);
            } else {
                while (true) {
                    Fragment last = FragmentHelper.getLastInBackStack(fragmentManager);
                    if (last == null || subtag.equals(FragmentHelper.getTag(last))) {
                        break;
                    } else {
                        activity.onBackPressed();
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_registration_mode_pager,
                container,
                false);
        final ImageButton back = view.findViewById(R.id.backButton);
        back.setOnClickListener(v -> {
            try {
                // If there is no activity, only the keyboard hiding below still runs.
                MainActivity activity = (MainActivity) getLifecycleActivity();
                if (activity != null) {
                    activity.selectScreen(GreetingsFragment.class.newInstance(), true);
                }

                UiUtils.hideKeyboard(getLifecycleActivity());
            } catch (IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        });

        screen = view;
        viewState = new ViewState(view, savedInstanceState, true);

        final Bundle args = getArguments();
        // Arguments take priority: if they exist, saved state is not read, even when the arguments
        // lack the key.
        settings = args == null ? savedInstanceState == null ? null :
                savedInstanceState.getParcelable("saved_bundle_data") :
                args.getParcelable("saved_bundle_data");
        if (settings == null) {
            // If settings are not yet known, the pager is built later by
            // RegistrationSettingsListener, or by the error path in showCustomErrorDialog.
            sendRequest(new RegistrationSettingsRequest(false).addListener(
                    new RegistrationSettingsListener(this)));
        } else {
            setData(FakturaApp.isWildBerries());
        }

        createTitle(view);

        viewResize = new ViewResizeUtils(getLifecycle());
        // Resize changes made here are undone in onPause.
        viewResize.addKeyboardLisner(getLifecycleActivity());

        return view;
    }

    private void createTitle(View view) {
        ImageView logoView = view.findViewById(R.id.registrationModeLogo);
        TextView logoTextView = view.findViewById(R.id.registrationModeLogoText);
        // Exactly one of the logo image and the logo text is visible, chosen by the same boolean
        // resource.
        ViewUtilsKt.setVisibility(logoView, getResources().getBoolean(
                R.bool.show_logo_in_toolbar), false);
        ViewUtilsKt.setVisibility(logoTextView, !getResources().getBoolean(
                R.bool.show_logo_in_toolbar), true);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewResize.revertViewPartametr(getLifecycleActivity());
    }

    @Override
    public void action() {
        //Nothing
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.registration);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreateView reads back, so a recreated fragment skips the
        // settings request.
        outState.putParcelable("saved_bundle_data", settings);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_reg_types", "registration");
    }

    @Override
    public boolean showCustomErrorDialog(CustomRequestException exception, Request request,
            int index) {
        // Error code 5 is always handled here: it shows a warnings dialog when the details hold
        // warnings, and a generic server error message otherwise.
        if (exception.getErrorCode() == 5) {
            final ArrayList warnings = exception.getDetails().getParcelableArrayList(
                    "warnings");
            if (warnings != null && !warnings.isEmpty()) {
                final WarningDialogFragment dlg = WarningDialogFragment.newInstance(
                        warnings, request, this);
                showDialog(dlg);
            } else {
                SimpleDialogFragment.createBuilder(this).setMessage(R.string.server_error_no_code).show();
            }
            return true;
        } else if (request instanceof RegistrationSettingsRequest) {
            // If loading settings fails, empty lists are passed, so createViewPager falls back to
            // a single login page.
            this.createViewPager(new ArrayList<>(), new ArrayList<>(), FakturaApp.isWildBerries());
            return true;
        }
        return super.showCustomErrorDialog(exception, request, index);
    }

    @Override
    public void sendRequest(Request request) {
        // The listener and the hidden content are set before dispatch, so the response is handled
        // by LoginRequestListener.
        if (request instanceof LoginRequest) {
            request.addListener(new LoginRequestListener(this));
            viewState.contentHide();
        }
        super.sendRequest(request);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean noNeedResetWhenResumeAndSessionExpired() {
        // True until settings have loaded; EntryFragment.availableWithoutSession returns this
        // value.
        return settings == null;
    }

    public void setShowLogin(boolean showLogin) {
        isShowLogin = showLogin;
    }

    /**
     * ids and titles are parallel lists in tab order. byLoginTab is the tab selected at the end
     * and is also passed to the adapter.
     */
    private void createViewPager(ArrayList<Integer> ids, ArrayList<String> titles, Boolean isWildBerries) {
        final ViewPager viewPager = screen.findViewById(R.id.registrationModeViewPager);
        int byLoginTab = BY_LOGIN_FRAGMENT;
        // Fallback with one page, id BY_LOGIN_FRAGMENT. The tab strip stays hidden because titles,
        // the passed list, is empty.
        if (ids.isEmpty() || titles.isEmpty()) {
            ArrayList<String> titlesByLogin = new ArrayList<>();
            titlesByLogin.add(getString(isWildBerries ? R.string.by_fps : R.string.enter_by_login));
            ArrayList<Integer> idsByLogin = new ArrayList<>();
            idsByLogin.add(BY_LOGIN_FRAGMENT);
            viewPager.setAdapter(new ViewPagerRegistrationModeAdapter(idsByLogin,
                    titlesByLogin,
                    settings, BY_LOGIN_FRAGMENT,
                    getChildFragmentManager(),
                    isWildBerries));
        } else {
            // Login sits at index 0 unless the card tab comes first. Example: ids [0, 1, 2] give
            // byLoginTab 1, and ids [1, 3] give 0.
            byLoginTab = ids.get(0).equals(BY_LOGIN_FRAGMENT) ? 0 : BY_LOGIN_FRAGMENT;
            viewPager.setAdapter(new ViewPagerRegistrationModeAdapter(ids,
                    titles,
                    settings,
                    byLoginTab, getChildFragmentManager(),
                    isWildBerries));
        }
        TabLayout tabLayout = screen.findViewById(
                R.id.registrationModeTabLayout);
        final View divider = screen.findViewById(R.id.registrationModeTabLayoutDivider);
        if (titles.size() <= BY_LOGIN_FRAGMENT) {
            // INVISIBLE, not GONE, so the tab strip keeps its space in the layout.
            tabLayout.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        tabLayout.setupWithViewPager(viewPager);
        // Any one of the three conditions is enough to move to the login tab. isShowLogin starts
        // as true.
        if (isShowLogin || FakturaApp.getPrefs().contains("fragment_login") || getResources().getBoolean(
                R.bool.show_login_first)) {
            viewPager.setCurrentItem(byLoginTab);
        }

    }

    /**
     * isFps only picks the login tab title. The pager call below reads the FakturaApp flag again.
     */
    private void setData(boolean isFps) {
        // Tab order is fixed: card (id 0), login (id 1, always present), passport (id 2), account
        // (id 3). Only the ones the settings enable are added.
        if (settings.canRegister()) {
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<Integer> ids = new ArrayList<>();
            if (settings.isRegistrationByCard()) {
                titles.add(getString(R.string.registration_by_card));
                ids.add(0);
            }

            titles.add(getString(isFps ? R.string.by_fps : R.string.enter_by_login));
            ids.add(BY_LOGIN_FRAGMENT);

            if (settings.isRegistrationByPassport()) {
                titles.add(getString(R.string.registration_by_passport));
                ids.add(2);
            }

            if (settings.isRegistrationByAccNumber()) {
                titles.add(getString(R.string.registration_by_account));
                ids.add(3);
            }
            viewState.setContentShow();
            createViewPager(ids, titles, FakturaApp.isWildBerries());
        } else {
            // When registration is not allowed, no pager is built and the empty state is shown.
            viewState.setEmptyShow(R.string.no_objects);
        }
    }

    protected static class RegistrationSettingsListener extends
            InsteadOfContentRequestListener<EnterModeFragment> {
        RegistrationSettingsListener(EnterModeFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.settings = bundle.getParcelable("saved_bundle_data");
            fragment.setData(FakturaApp.isWildBerries());
        }
    }

    protected static class LoginRequestListener extends
            OverContentRequestListener<EnterModeFragment> {
        LoginRequestListener(EnterModeFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            LoginResponse loginResponse = bundle.getParcelable("saved_bundle_data");
            fragment.prefs.edit()
                    .putBoolean("greetings_fragment_show_greetings_page", false).apply();
            BaseActivity activity = (BaseActivity) fragment.getLifecycleActivity();
            if (activity != null) {
                activity.onLogin(loginResponse, PinCodeFragment.isNeedConfigurePin());
            }
        }
    }
}
