/*
 * Shows the loyalty programme text for one loyalty id. The heading is the accrued-bonus text from
 * the selected bank's settings. The text is fetched from the server unless it survived in the
 * saved state. InfoListener stores it in info and calls showInfo, which renders it as HTML with
 * tappable links or shows the empty state. The shared layout's action button is hidden because
 * there is nothing to send.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetLoyaltyInfoRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.LoyaltySettings;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The rules of a card's loyalty programme: how bonuses are earned, and the programme's text from
 * the bank.
 */
public class LoyaltyInfoFragment extends DataDroidFragment {

    private static final String LOYALTY_ID_KEY = "loyalty_info_id";
    private static final String INFO_KEY = "loyalty_info_text";

    private ViewState viewState;
    private TextView infoView;
    /**
     * Null means not loaded yet. InfoListener never stores null, so once a reply has arrived the
     * text is not requested again after recreation, even when the reply carried no text.
     */
    private String info;

    public static Fragment newInstance(long loyaltyId) {
        LoyaltyInfoFragment fragment = new LoyaltyInfoFragment();
        Bundle args = new Bundle();
        args.putLong(LOYALTY_ID_KEY, loyaltyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long loyaltyId = getArguments().getLong(LOYALTY_ID_KEY);
        View root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, true);
        BankSettings settings = BanksHelper.getSelectedBankSettings();
        // If no bank is selected, or it has no settings for this id, the description keeps
        // whatever the layout holds.
        LoyaltySettings loyalty = settings == null ? null : settings.getLoyaltySettingsById(loyaltyId);
        if (loyalty != null) {
            ((TextView) root.findViewById(R.id.frag_action_description)).setText(loyalty.getAccruedBonusText());
        }
        // The info view is created in code and appended to the props container. LinkMovementMethod
        // makes links in the rendered HTML respond to taps.
        infoView = new TextView(getContext());
        infoView.setMovementMethod(LinkMovementMethod.getInstance());
        ((ViewGroup) root.findViewById(R.id.props)).addView(infoView);
        root.findViewById(R.id.frag_action_button).setVisibility(View.GONE);
        // The repeat button reuses the id read from the arguments, so a retry asks for the same
        // programme.
        viewState.getRepeatBtn().setOnClickListener(v -> requestInfo(loyaltyId));

        // The saved text is restored before deciding, so the request runs only on a first open or
        // after no reply had arrived.
        info = savedInstanceState == null ? null : savedInstanceState.getString(INFO_KEY);
        if (info == null) {
            requestInfo(loyaltyId);
        } else {
            showInfo();
        }
        return root;
    }

    private void requestInfo(long loyaltyId) {
        viewState.setProgressShow();
        sendRequest(new GetLoyaltyInfoRequest(loyaltyId).addListener(new InfoListener(this)));
    }

    private void showInfo() {
        // A reply with no text ends in the empty state rather than an empty text view.
        if (TextUtils.isEmpty(info)) {
            viewState.setEmptyShow(R.string.loyalty_info_empty);
        } else {
            infoView.setText(UiUtils.getHtmlFromString(info));
            viewState.setContentShow();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INFO_KEY, info);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.bonuses_program_info);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_loyalty_info", null);
    }

    private static class InfoListener extends InsteadOfContentRequestListener<LoyaltyInfoFragment> {

        InfoListener(LoyaltyInfoFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The text is read under the literal key "saved_bundle_data", not under a constant of
            // GetLoyaltyInfoRequest.
            String text = bundle.getString("saved_bundle_data");
            fragment.info = text == null ? "" : text;
            fragment.showInfo();
        }
    }
}
