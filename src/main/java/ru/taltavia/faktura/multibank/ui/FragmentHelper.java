/*
 * Static helpers over FragmentManager that the activities use to find the top screen and known
 * fragments, to check for open dialogs and to clear the back stack. The lookups scan the fragment
 * list from its end, so the latest fragments win. A drawer click that arrives after the state was
 * saved is kept in the static pendingClick and replayed by attachFragmentRequestListeners once it
 * runs with a manager whose state is no longer saved. All state is static and so shared by every
 * activity.
 */
package ru.taltavia.faktura.multibank.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.AbstractFinancesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.MainPageFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.CardDetailFragment;
import ru.taltavia.faktura.multibank.ui.view.DrawerMenuLayout;

/**
 * Fragment lookups and back stack helpers of the activities: a screen's tag is its navigation name
 * (the simple class name), the top screen is the last shown fragment that is not a dialog.
 */
public class FragmentHelper {
    /** Tag that ConfirmDialog.Builder shows the confirmation dialog with. */
    private static final String CONFIRM_DIALOG_TAG = "c";

    /**
     * At most one click waits here; a newer wrapOnDrawerItemClick replaces an older one that was
     * never replayed.
     */
    private static PendingClick pendingClick;

    private FragmentHelper() {
    }

    public static String getTag(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).getNavigationTag();
        }
        // Other fragments fall back to their simple class name, matching getTag(Class) for the
        // same class.
        return fragment.getClass().getSimpleName();
    }

    public static String getTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static Fragment getLastInBackStack(BaseActivity activity) {
        return activity == null ? null : getLastInBackStack(activity.getSupportFragmentManager());
    }

    public static Fragment getLastInBackStack(FragmentActivity activity) {
        return activity == null ? null : getLastInBackStack(activity.getSupportFragmentManager());
    }

    /**
     * The screen on top: the last added fragment that is shown and is not a dialog; when all are
     * hidden, the last one that is not a dialog. Fragments outside a container (headless ones, such
     * as an image loader's) are no screens.
     */
    public static Fragment getLastInBackStack(FragmentManager manager) {
        if (manager == null) return null;
        List<Fragment> fragments = manager.getFragments();
        Fragment lastHidden = null;
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            // getId() is 0 for a fragment added without a container view, which is how headless
            // fragments are skipped.
            if (f == null || f instanceof DialogFragment || !f.isAdded() || f.getId() == 0) continue;
            if (!f.isHidden()) return f;
            // Only the latest hidden fragment is kept as the fallback; with main shown and details
            // hidden above it, the scan meets details first but returns main, since main is shown.
            if (lastHidden == null) lastHidden = f;
        }
        return lastHidden;
    }

    /** Whether a dialog is shown over the screens. */
    public static boolean hasOpenedDialogs(FragmentManager manager) {
        if (manager == null) return false;
        for (Fragment f : manager.getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) return true;
        }
        return false;
    }

    /**
     * Pops the whole back stack, leaving the root screen (normally the main page), and returns the
     * screen that stays.
     */
    public static Fragment removeAllExceptMain(FragmentManager manager) {
        // Popping after the state is saved would throw, so nothing is popped then and the current
        // top screen is returned; an empty back stack also pops nothing.
        if (manager.getBackStackEntryCount() > 0 && !manager.isStateSaved()) {
            // Popping the first entry inclusively removes every entry above it too, so every
            // screen added through a back stack transaction goes and the screen added outside it
            // stays.
            manager.popBackStackImmediate(manager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        return getLastInBackStack(manager);
    }

    /**
     * Keeps a drawer click made after the state was saved; it is carried out when the activity's
     * fragments resume (attachFragmentRequestListeners).
     */
    public static void wrapOnDrawerItemClick(Fragment fragment, boolean replace, int order) {
        pendingClick = new PendingClick(fragment, replace, order);
    }

    /**
     * Hands every waiting request of the shown data fragments back to its listener, and carries out
     * a drawer click kept while the state was saved.
     */
    public static void attachFragmentRequestListeners(FragmentManager manager) {
        FragmentActivity activity = null;
        for (Fragment f : manager.getFragments()) {
            if (f == null) continue;
            // The activity comes from the first fragment that has one; it is needed only to replay
            // the pending click.
            if (activity == null) activity = f.getActivity();
            if (f instanceof DataDroidFragment && f.isAdded()) {
                ((DataDroidFragment) f).onAttachRequestListeners();
            }
            if (f.isAdded()) {
                // Recursing into each added fragment's child manager reaches nested data fragments
                // at any depth, and each nested call may also replay the pending click.
                attachFragmentRequestListeners(f.getChildFragmentManager());
            }
        }
        // Copied to a local, so the posted lambda keeps this click after the field is cleared.
        final PendingClick click = pendingClick;
        // While the state is still saved or no drawer host activity is found, the click waits for
        // a later call.
        if (click != null && activity instanceof DrawerMenuLayout.Host && !manager.isStateSaved()) {
            // Cleared before posting, so a second call before the post runs cannot replay the same
            // click.
            pendingClick = null;
            final DrawerMenuLayout.Host host = (DrawerMenuLayout.Host) activity;
            // Posted to the main thread's queue rather than run at once, so on the main thread the
            // click runs after this method and its caller have returned.
            new Handler(Looper.getMainLooper()).post(() ->
                    host.onDrawerItemClick(click.fragment, click.replace, click.order));
        }
    }

    public static MainPageFragment getMainPageFragment(MainActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(getTag(MainPageFragment.class));
        return f instanceof MainPageFragment ? (MainPageFragment) f : null;
    }

    public static Fragment getConfirmDialog(FragmentManager manager) {
        return manager.findFragmentByTag(CONFIRM_DIALOG_TAG);
    }

    public static AbstractFinancesFragment getFinancesFragment(FragmentActivity activity) {
        return find(activity, AbstractFinancesFragment.class);
    }

    public static CardDetailFragment getCardDetailFragment(FragmentActivity activity) {
        return find(activity, CardDetailFragment.class);
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> cls) {
        if (activity == null) return null;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The latest added instance wins; unlike getLastInBackStack this also matches hidden,
        // dialog and headless fragments, skips nulls through isInstance and does not look into
        // child managers.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    private static class PendingClick {
        final Fragment fragment;
        final boolean replace;
        final int order;

        PendingClick(Fragment fragment, boolean replace, int order) {
            this.fragment = fragment;
            this.replace = replace;
            this.order = order;
        }
    }
}
