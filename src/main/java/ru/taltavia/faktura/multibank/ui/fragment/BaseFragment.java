/*
 * Provides shared behaviour for the app's screens. On creation it logs the screen to analytics
 * under its class name and lets only top-level fragments build the options menu; once the view
 * exists it sets the toolbar title unless a subclass opts out. Most helpers fetch the hosting
 * activity, cast it to BaseActivity and pass navigation calls (innerClick, addToBackStack,
 * showDialog, replaceLastFragment) on to it, doing nothing when the fragment is detached.
 * createToolbar wires the profile, search, notification and microphone controls found in a layout.
 * The microphone starts speech recognition; its result comes back through onActivityResult and
 * opens a search screen with the first recognized phrase.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.ui.TitleInterface;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.fragment.profile_fragment.ProfileFragment;
import ru.taltavia.faktura.multibank.ui.fragment.rate_application_fragment.RateApplicationFragment;
import ru.taltavia.faktura.multibank.ui.fragment.search_fragment.SearchFragment;
import ru.taltavia.faktura.multibank.ui.view.DrawerMenuLayout;
import ru.taltavia.faktura.multibank.ui.view.FakturaToolbar;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.StringUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.AnalyticsScreen;
import ru.taltavia.faktura.utils.FakturaLog;

public abstract class BaseFragment extends Fragment implements TitleInterface, AnalyticsScreen {

    /** The activity this screen is attached to, or null after detach. */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Argument key for a boolean flag that oneProductBackBehaviour reads, clears and acts on.
     */
    protected static final String ONE_PRODUCT_KEY = "opk_one_prod";
    /**
     * Argument key read by isWithoutBackStack; missing arguments or a missing key count as false.
     */
    public static final String WITHOUT_BACKSTACK = "without_backstack";
    /**
     * Request code for the speech-recognition activity; onActivityResult handles only results that
     * carry this code.
     */
    private static final int VOICE_RECOGNIZE_SPEECH = 10;
    /**
     * Set once any child fragment attaches and never reset, so it records that a child has ever
     * been attached to this instance.
     */
    private boolean hasChildFragmentManager = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, including re-creation, and logs the runtime subclass name, e.g.
        // BonusCategoriesFragment rather than BaseFragment.
        Analytics.logScreen(getClass().getSimpleName());
        // Nested fragments stay out of the options menu, so only the top-level screen's
        // onCreateOptionsMenu builds the toolbar menu.
        setHasOptionsMenu(getParentFragment() == null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FakturaLog.i("FakturaFragment", this.toString());
        super.onViewCreated(view, savedInstanceState);
        // Subclasses that set their title at another time override showTitleOnViewCreated to
        // return false.
        if (showTitleOnViewCreated()) setTitle();
    }

    protected boolean showTitleOnViewCreated() {
        return true;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        hasChildFragmentManager = true;
    }

    /**
     * Default does nothing; subclasses override it and call one of the protected setTitle
     * overloads.
     */
    @Override
    public void setTitle() {

    }

    @Override
    public void onScreenView() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items left by a previously shown screen. Subclasses that call super
        // and then inflate their own menu therefore append after the chat item.
        menu.clear();
        addChatMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The chat item exists only when addChatMenu inflated it; selecting it opens a
        // ChatFragment through the activity with a null parent.
        if (item.getItemId() == R.id.chat_btn) {
            BaseActivity activity = (BaseActivity) getLifecycleActivity();
            if (activity != null) activity.innerClick(new ChatFragment(), null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled recognition, a missing result intent, or any other request code is ignored
        // here.
        if (resultCode == Activity.RESULT_OK &&
                data != null &&
                requestCode == VOICE_RECOGNIZE_SPEECH) {
            onResultVoiceRecognize(data);
        }
    }

    protected void setTitle(int resId) {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        // Hidden fragments stay attached, so the isHidden check stops a background screen from
        // overwriting the visible screen's title.
        if (activity != null && !isHidden())
            activity.getToolbar().setTitle(activity.getString(resId));
    }

    protected void setTitle(String title) {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity != null && !isHidden())
            activity.getToolbar().setTitle(title);
    }

    protected void setTitles(CharSequence titleText, CharSequence subtitleText) {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity != null && !isHidden())
            activity.getToolbar().setTitles(titleText, subtitleText);
    }

    public void showAppNameInToolbar() {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity != null) {
            FakturaToolbar toolbar = activity.getToolbar();
            if (toolbar != null) {
                // Only MainActivity supplies a drawer; elsewhere, or when the drawer is null, a
                // null logo is passed to the toolbar.
                DrawerMenuLayout drawerMenu = activity instanceof MainActivity
                        ? ((MainActivity) activity).getDrawerList()
                        : null;
                toolbar.setAppName(drawerMenu != null ? drawerMenu.getLogo() : null);
            }
        }
    }

    /**
     * Finds the activity-level fragment that holds this one as a child and passes it to the
     * activity as the parent. If this fragment sits directly in the activity, it is its own
     * parent. The break leaves only the inner loop, so the outer scan goes on and the last
     * matching host wins.
     */
    public void innerClick(Fragment fragment) {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity != null) {
            List<Fragment> fragmentList = getLifecycleActivity().getSupportFragmentManager()
                    .getFragments();
            Fragment parentFragment = this;
            for (Fragment activityFragment : fragmentList) {
                List<Fragment> childList = activityFragment.getChildFragmentManager()
                        .getFragments();
                for (Fragment childFragment : childList) {
                    if (childFragment.equals(this)) {
                        parentFragment = activityFragment;
                        break;
                    }
                }
            }
            activity.innerClick(fragment, parentFragment);
        }
    }

    public void innerClickWithSharedViews(Fragment fragment, ArrayList<Pair<View, String>> sharedViewsParams) {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity != null) {
            // The shared views are stored on the activity before navigating so that the transition
            // can use them.
            activity.setSharedViewsParams(sharedViewsParams);
        }
        innerClick(fragment);
    }

    public void addToBackStack(Fragment fragment, Fragment transitionFragment) {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity != null) activity.addToBackStack(fragment, transitionFragment);
    }

    public void showDialog(DialogFragment dialogFragment) {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity != null) activity.showDialog(dialogFragment);
    }

    public void replaceLastFragment(Fragment fragment) {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity != null) activity.replaceLastFragment(fragment);
    }

    protected int getToolbarHeight() {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        // Returns 0 when detached, so layout math that uses it falls back to no offset.
        return activity == null ? 0 : UiUtils.getWindowTopMargin(activity);
    }

    protected DrawerMenuLayout getDrawerMenu() {
        Activity activity = getLifecycleActivity();
        DrawerMenuLayout menu = null;
        if (activity instanceof MainActivity) {
            menu = ((MainActivity) activity).getDrawerList();
        }
        return menu;
    }

    public void onBackPressed() {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();

        // Closing the rate-application screen logs an event with the English text of the close
        // label, whatever the device language.
        if (this instanceof RateApplicationFragment) {
            Analytics.logEventPushWithParameter("rateApplication", "item_id",
                    StringUtils.getEnglishLocaleString(R.string.close));
        }

        if (activity != null) activity.onBackPressed();
    }

    protected void invalidateOptionsMenu() {
        Activity activity = getLifecycleActivity();
        if (activity != null) activity.invalidateOptionsMenu();
    }

    protected List<Fragment> getActivityFragments() {
        FragmentActivity activity = getLifecycleActivity();
        FragmentManager fragmentManager = activity == null ? null
                : activity.getSupportFragmentManager();
        // Returns null rather than an empty list when detached, so callers must check for null.
        return fragmentManager != null ? fragmentManager.getFragments() : null;
    }

    public boolean hasChildFragmentManager() {
        return hasChildFragmentManager;
    }

    public String getNavigationTag() {
        return getClass().getSimpleName();
    }

    public void createToolbar(View view) {
        ImageButton imageButton = view.findViewById(R.id.profileOrBackButton);
        if (imageButton != null) {
            // Opens the profile screen, then hides the soft keyboard.
            imageButton.setOnClickListener(c -> {
                innerClick(new ProfileFragment());
                UiUtils.hideKeyboard(getLifecycleActivity());
            });
        }

        EditText search = view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.search);
        if (search != null) createSearchCallback(search);

        ImageButton notification = view.findViewById(R.id.notification);
        if (notification != null) {
            notification.setOnClickListener(c -> {
                UiUtils.hideKeyboard(getLifecycleActivity());

                try {
                    // Created by reflection; on failure the stack trace is printed and the tap
                    // does nothing else.
                    innerClick(NotificationsFragment.class.newInstance());
                } catch (IllegalAccessException | java.lang.InstantiationException e) {
                    e.printStackTrace();
                }
            });
        }

        ImageButton mic = view.findViewById(R.id.mic_button);
        if (mic != null) {
            // Only the visibility depends on FakturaApp.isAppGallery; the click handler is
            // attached in both cases.
            mic.setVisibility(FakturaApp.isAppGallery ? View.GONE : View.VISIBLE);
            createMicCallback(mic);
        }
    }

    public void createSearchCallback(EditText search) {
        // The field cannot take focus by touch, so a tap never opens the keyboard here; it pushes
        // a SearchFragment with an empty query instead.
        search.setFocusableInTouchMode(false);
        search.setOnClickListener(v -> addToBackStack(SearchFragment.Companion.newInstance(""), null));
    }

    public void createMicCallback(ImageButton mic) {
        mic.setOnClickListener(v -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ENGLISH);
            startActivityForResult(intent, VOICE_RECOGNIZE_SPEECH);
        });
    }

    public void onResultVoiceRecognize(Intent data) {
        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Only the first recognized alternative is used; a null or empty result list does nothing.
        if (result != null && !result.isEmpty()) {
            addToBackStack(SearchFragment.Companion.newInstance(result.get(0)), null);
        }
    }

    protected void addChatMenu(Menu menu, MenuInflater inflater) {
        // The chat item appears only in FakturaApp.isAbsolut() builds, and only when the selected
        // bank enables chat and the drawer reports a logged-in user. Outside MainActivity
        // getDrawerMenu returns null, which keeps the item out.
        if (FakturaApp.isAbsolut()) {
            BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
            DrawerMenuLayout drawer = getDrawerMenu();
            if (bankSettings != null && bankSettings.isChatEnabled() &&
                    drawer != null && drawer.isLogged())
                inflater.inflate(R.menu.menu_chat, menu);
        }
    }

    /**
     * When the one-product flag is set, it is cleared in the arguments so the next back press
     * takes the normal path, and then the activity's back handling runs. It returns false in
     * either case.
     */
    protected boolean oneProductBackBehaviour() {
        Bundle args = getArguments();
        if (args != null && args.getBoolean(ONE_PRODUCT_KEY)) {
            args.putBoolean(ONE_PRODUCT_KEY, false);
            getLifecycleActivity().onBackPressed();
        }
        return false;
    }

    public boolean isWithoutBackStack() {
        Bundle args = getArguments();
        return args != null && args.getBoolean(WITHOUT_BACKSTACK);
    }

    protected String getAnalyticsFragmentName() {
        String name;
        // PaymentFragment supplies its own screen name; every other screen uses its class simple
        // name.
        if (this instanceof PaymentFragment) {
            name = ((PaymentFragment) this).getAnalyticsScreenName();
        } else {
            name = getClass().getSimpleName();
        }
        return name;
    }
}
