package ru.taltavia.faktura.multibank.ui.view;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.fragment.DocsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.EnterModeFragment;
import ru.taltavia.faktura.multibank.ui.fragment.EntryFragment;
import ru.taltavia.faktura.multibank.ui.fragment.MainPageFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PinCodeFragment;
import ru.taltavia.faktura.multibank.ui.fragment.RssFragment;
import ru.taltavia.faktura.multibank.ui.fragment.greetings_fragment.GreetingsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.more_fragment.MoreFragment;
import ru.taltavia.faktura.multibank.ui.fragment.operations_fragment.OperationsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates.PaymentsWithTemplatesFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * The items of the side menu (their order is the item's position) and the screen each one opens;
 * also which screen a logged-out user starts from.
 */
public class DrawerMenuHelper {
    public static final int DEFAULT_PAGE_ORDER = 0;
    public static final int HISTORY_ORDER = 1;
    public static final int PAYMENTS_ORDER = 2;
    public static final int DOCS_ORDER = 3;
    public static final int MORE_ORDER = 4;
    public static final int NEWS_ORDER = 5;

    /** Titles of the items, by order. */
    static final int[] TITLES = {
            R.string.drawer_main_page,
            R.string.drawer_history,
            R.string.drawer_payments,
            R.string.drawer_docs,
            R.string.drawer_more,
            R.string.news
    };

    private DrawerMenuHelper() {
    }

    public static int getCount() {
        return TITLES.length;
    }

    public static Fragment createFragment(int order) {
        switch (order) {
            case HISTORY_ORDER:
                return new OperationsFragment();
            case PAYMENTS_ORDER:
                return new PaymentsWithTemplatesFragment();
            case DOCS_ORDER:
                return new DocsFragment();
            case MORE_ORDER:
                return new MoreFragment();
            case NEWS_ORDER:
                return new RssFragment();
            case DEFAULT_PAGE_ORDER:
            default:
                return new MainPageFragment();
        }
    }

    /**
     * The screen a logged-out user sees first: the PIN login when a PIN is saved, else the greetings
     * page while it is still to be shown, else the choice of the login mode.
     */
    public static Fragment createEntryFragment() {
        SharedPreferences prefs = FakturaApp.getPrefs();
        if (prefs.getBoolean(EntryFragment.HAS_PIN_CODE, false)) {
            return new PinCodeFragment();
        }
        if (prefs.getBoolean(GreetingsFragment.SHOW_GREETINGS_PAGE, true)) {
            return new GreetingsFragment();
        }
        return new EnterModeFragment();
    }
}
