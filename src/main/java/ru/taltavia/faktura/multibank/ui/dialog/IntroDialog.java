/*
 * Shows a series of intro screens in a snapping horizontal carousel with a page indicator, either
 * as a popup dialog or embedded full-screen in an activity. The static factories build lists of
 * image-and-text screens and pass them, with an optional preferences key, through the argument
 * bundle to newInstance. onCreateDialog sets isDialog before the view is built, so initView and
 * onCreateView can tell which mode is active. In embedded mode the activity toolbar is hidden, and
 * onDestroy shows it again. The main button steps forward one screen or closes on the last one;
 * closing notifies a Host activity or target fragment, and onDestroy writes false under the
 * preferences key.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.FullScreen;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.adapter.IntroAdapter;
import ru.taltavia.faktura.multibank.ui.view.CirclePageIndicator;
import ru.taltavia.faktura.multibank.ui.view.discretescrollview.DiscreteScrollView;
import ru.taltavia.faktura.multibank.ui.view.discretescrollview.ScaleTransformer;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class IntroDialog extends BaseAnalyticDialog implements View.OnClickListener, DiscreteScrollView.OnItemChangedListener, FullScreen, BackInterface {

    public static final boolean SHOW_PROMO = true;
    public static final String SHOW_FIRST_QR_PAY_KEY = "sfrst_cwqrpayhk";
    public static final String SHOW_FIRST_QR_TRANSFER_KEY = "sfrst_cwtranfer";

    private static final String ITEMS_KEY = "items_key";
    private static final String PREFS_KEY = "prefs_key";
    private static final String ENTRY_PROMO_KEY = "epr_key";
    private static final String SHOW_FIRST_PAYMENT_KEY = "sfrst_cwpayhk";
    private static final String SHOW_FIRST_MAP_KEY = "sfrst_cmapthk";
    private static final String SHOW_FIRST_INTRO_KEY = "shfrst_introk";

    private RecyclerView.Adapter adapter;
    private DiscreteScrollView recyclerView;
    private CirclePageIndicator indicator;

    private boolean isDialog;

    /**
     * Writes false under three of the first-show keys in a single editor, committed asynchronously
     * by apply.
     */
    public static void userNotNeedPromo() {
        FakturaApp.getPrefs().edit()
                .putBoolean(SHOW_FIRST_INTRO_KEY, false)
                .putBoolean(SHOW_FIRST_MAP_KEY, false)
                .putBoolean(SHOW_FIRST_PAYMENT_KEY, false)
                .apply();
    }

    /**
     * Builds two screens; the dialog can be cancelled by back or an outside tap only when no
     * preferences key is given.
     */
    public static IntroDialog newQrTransferScreens(String showFirstKey) {
        ArrayList<IntroAdapter.IntroScreen> screens = new ArrayList<>(2);
        screens.add(new IntroAdapter.IntroScreen(R.drawable.ic_intro_qr_find_in_props, R.string.find_qr_code_in_props));
        screens.add(new IntroAdapter.IntroScreen(R.drawable.ic_intro_qr_check_payment, R.string.check_order_by_qr));
        return newInstance(screens, showFirstKey, showFirstKey == null);
    }

    public static IntroDialog newQrPayScreens(String showFirstKey) {
        ArrayList<IntroAdapter.IntroScreen> screens = new ArrayList<>(3);
        screens.add(new IntroAdapter.IntroScreen(R.drawable.ic_intro_qr_find, R.string.find_qr_code));
        screens.add(new IntroAdapter.IntroScreen(R.drawable.ic_intro_qr_focus, R.string.focus_on_qr_code));
        screens.add(new IntroAdapter.IntroScreen(R.drawable.ic_intro_qr_check_order, R.string.check_order_by_qr));
        return newInstance(screens, showFirstKey, showFirstKey == null);
    }

    /**
     * Unlike the QR factories, this dialog is cancelable whether or not a key is passed.
     */
    public static IntroDialog newCashWithdrawalScreens(String showFirstKey) {
        ArrayList<IntroAdapter.IntroScreen> screens = new ArrayList<>(3);
        screens.add(new IntroAdapter.IntroScreen(R.drawable.ic_intro_cash_withdrawal_1, R.string.cash_withdrawal_intro_1));
        screens.add(new IntroAdapter.IntroScreen(R.drawable.ic_intro_cash_withdrawal_2, R.string.cash_withdrawal_intro_2));
        screens.add(new IntroAdapter.IntroScreen(R.drawable.ic_intro_cash_withdrawal_3, R.string.cash_withdrawal_intro_3));
        return newInstance(screens, showFirstKey, true);
    }

    /**
     * Screens and key travel in the arguments, so a recreated fragment can rebuild the same
     * carousel; a null prefsKey means nothing is written on destroy.
     */
    public static IntroDialog newInstance(ArrayList<IntroAdapter.IntroScreen> items,
                                          String prefsKey, boolean isCancelable) {
        IntroDialog dialog = new IntroDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ITEMS_KEY, items);
        args.putString(PREFS_KEY, prefsKey);
        dialog.setArguments(args);
        dialog.setCancelable(isCancelable);
        return dialog;
    }

    /**
     * False when there are no arguments or the flag is absent, because getBoolean defaults to
     * false.
     */
    private boolean isEntryPromo() {
        Bundle args = getArguments();
        return args != null && args.getBoolean(ENTRY_PROMO_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Must be set before initView, which skips the toolbar handling for the dialog case.
        isDialog = true;
        builder.setView(initView());
        Dialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A DialogFragment calls onCreateDialog before onCreateView only when it shows as a
        // dialog, so isDialog is still false here when the fragment is embedded and the view is
        // built directly.
        return isDialog ? super.onCreateView(inflater, container, savedInstanceState) : initView();
    }

    private View initView() {
        View layout = View.inflate(getContext(), R.layout.dialog_intro, null);

        // Embedded mode requires the host activity to be a BaseActivity; its toolbar is replaced
        // by the layout's own top bar.
        if (!isDialog) {
            ((BaseActivity) getLifecycleActivity()).getToolbar().setVisibility(View.GONE);
            layout.findViewById(R.id.top).setVisibility(View.VISIBLE);
        }

        layout.findViewById(R.id.close_btn).setOnClickListener(this);
        (layout.findViewById(R.id.btn)).setOnClickListener(this);
        final Bundle args = getArguments();

        recyclerView = (DiscreteScrollView) layout.findViewById(R.id.screens);
        recyclerView.setItemTransitionTimeMillis(100);
        recyclerView.addOnItemChangedListener(this);
        // Arguments are expected to be non-null here, since every factory sets them.
        adapter = new IntroAdapter(getContext(), args.<IntroAdapter.IntroScreen>getParcelableArrayList(ITEMS_KEY));
        recyclerView.setAdapter(adapter);
        // Neighbouring screens are drawn at 80% scale while the centred one is full size.
        recyclerView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());

        indicator = (CirclePageIndicator) layout.findViewById(R.id.indicator);
        // One indicator dot per screen.
        indicator.setCount(adapter.getItemCount());
        return layout;
    }

    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        indicator.setCurrentItem(adapterPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                sendAnalyticsDialogEvent(Analytics.ACTION.CLOSE.getValue());
                close();
                break;
            case R.id.btn:
                sendAnalyticsDialogEvent(Analytics.ACTION.BUTTON_CLICK.getValue());
                // With three screens, a press on index 0 scrolls to 1, while a press on index 2
                // gives 3, which is not below 3, so the dialog closes.
                int nextItem = indicator.getCurrentItem() + 1;
                if (nextItem < adapter.getItemCount())
                    recyclerView.smoothScrollToPosition(nextItem);
                else close();
                break;
        }
    }

    /**
     * For an entry promo hosted by a Host activity, only the activity is told and nothing is
     * dismissed here. Otherwise the dialog is dismissed, or the embedded fragment is popped
     * through back, and then a Host target fragment is notified.
     */
    private void close() {
        FragmentActivity activity = getLifecycleActivity();
        if (isEntryPromo() && activity instanceof Host) {
            ((Host) activity).onClosePromo();
        } else {
            if (isDialog) dismiss();
            else if (activity != null) activity.onBackPressed();
            Fragment fragment = getTargetFragment();
            if (fragment instanceof Host) ((Host) fragment).onClosePromo();
        }
    }

    public interface Host {
        void onClosePromo();
    }

    @Override
    public boolean customBackBehaviour() {
        FragmentActivity activity = getLifecycleActivity();
        if (isEntryPromo() && activity instanceof Host) {
            ((Host) activity).onClosePromo();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // The flag is written before the toolbar is restored; the cast to BaseActivity runs in
        // both modes.
        notShowApply();
        ((BaseActivity) getLifecycleActivity()).getToolbar().setVisibility(View.VISIBLE);
        super.onDestroy();
    }

    private void notShowApply() {
        Bundle args = getArguments();
        // A null or empty key writes nothing.
        String key = args != null ? args.getString(PREFS_KEY, null) : null;
        // The stored value defaults to true, so an absent key is written as false, while a key
        // that is already false is left as it is.
        if (!TextUtils.isEmpty(key) && FakturaApp.getPrefs().getBoolean(key, true)) {
            FakturaApp.getPrefs().edit().putBoolean(key, false).apply();
        }
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
