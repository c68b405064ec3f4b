/*
 * Shows a currency exchange at the bank's quoted rate and sends it once the user confirms. The
 * accounts, sums, rate and ids come in the arguments. createRequest rebuilds the TransferRequest
 * from them each time, both for the confirm button and after a 3-D Secure step, and the answer
 * goes to ConfirmPaymentListener. When the quote has a lifetime, expiresAt holds its end, and
 * updateTimer counts down once a second between onResume and onPause, disabling the button when
 * time is up. expiresAt is saved with the instance state, so the countdown continues rather than
 * restarts after recreation.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.TransferRequest;
import ru.taltavia.faktura.multibank.model.OnlineRate;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.listener.RequestListener;

/**
 * Confirmation of a currency exchange at the rate the bank quoted: the accounts, both sums and the
 * rate, and how long the quote holds. Once it runs out the exchange can no longer be confirmed.
 */
public class ConfirmExchangeTransferFragment extends DataDroidFragment {

    private static final String FROM = "exchange_from";
    private static final String TO = "exchange_to";
    private static final String SUM = "exchange_sum";
    private static final String WRITE_OFF = "exchange_write_off";
    private static final String RATE = "exchange_rate";
    private static final String TEMPLATE_ID = "exchange_template_id";
    private static final String PFM_CATEGORY = "exchange_pfm_category";
    private static final String EXPIRES_AT = "exchange_expires_at";

    /**
     * Bound to the looper of the thread that creates the fragment; timerTick runs on that thread.
     */
    private final Handler timerHandler = new Handler();
    private ViewState viewState;
    private TextView timerView;
    private TextView confirmButton;
    /**
     * Moment (SystemClock.elapsedRealtime) the quote ends; 0 when it has no time limit.
     */
    private long expiresAt;

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            updateTimer();
        }
    };

    public static Fragment newInstance(PayProduct from, PayProduct to, Double sum, boolean isWriteOff,
                                       OnlineRate onlineRate, String templateId, String pfmCategoryCode) {
        ConfirmExchangeTransferFragment fragment = new ConfirmExchangeTransferFragment();
        Bundle args = new Bundle();
        args.putParcelable(FROM, from);
        args.putParcelable(TO, to);
        // The sum is stored only when given, so createRequest can tell a missing sum from 0.
        if (sum != null) args.putDouble(SUM, sum);
        args.putBoolean(WRITE_OFF, isWriteOff);
        args.putParcelable(RATE, onlineRate);
        args.putString(TEMPLATE_ID, templateId);
        args.putString(PFM_CATEGORY, pfmCategoryCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnlineRate rate = getArguments().getParcelable(RATE);
        // A saved value wins, even 0. A quote that had no limit therefore does not gain one, and a
        // running countdown is not restarted.
        if (savedInstanceState != null) {
            expiresAt = savedInstanceState.getLong(EXPIRES_AT);
        } else if (rate != null && rate.getExchangeRateExpireTime() > 0) {
            // The quote's lifetime is given in seconds.
            expiresAt = SystemClock.elapsedRealtime() + rate.getExchangeRateExpireTime() * 1000;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        PayProduct from = args.getParcelable(FROM);
        PayProduct to = args.getParcelable(TO);
        OnlineRate rate = args.getParcelable(RATE);
        View root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        // The description line doubles as the timer text, which updateTimer sets.
        timerView = root.findViewById(R.id.frag_action_description);

        PropsHelper props = new PropsHelper((LinearLayout) root.findViewById(R.id.props));
        props.addPropsView(R.string.exchange_from_account, from == null ? null : from.getPayName());
        props.addPropsView(R.string.exchange_to_account, to == null ? null : to.getPayName());
        if (rate != null) {
            props.addDetailSum(R.string.exchange_write_off_sum, rate.getSumFrom(), rate.getFromCurrency());
            props.addDetailSum(R.string.exchange_enrol_sum, rate.getSumTo(), rate.getToCurrency());
            if (rate.getCalculatedSum() != null) {
                props.addDetailSum(R.string.exchange_calculated_sum, rate.getCalculatedSum(), rate.getCalculatedCurrency());
            }
            props.addPropsView(R.string.exchange_rate_comment, rate.getRateComment());
        }
        confirmButton = root.findViewById(R.id.frag_action_button);
        confirmButton.setText(R.string.exchange_confirm);
        confirmButton.setOnClickListener(v -> sendRequest(createRequest().addListener(getVerifyListener())));
        return root;
    }

    private TransferRequest createRequest() {
        Bundle args = getArguments();
        PayProduct from = args.getParcelable(FROM);
        PayProduct to = args.getParcelable(TO);
        OnlineRate rate = args.getParcelable(RATE);
        boolean writeOff = args.getBoolean(WRITE_OFF);
        // A sum absent from the arguments stays null instead of becoming 0.
        Double sum = args.containsKey(SUM) ? args.getDouble(SUM) : null;
        // The quoted sums are binding; the typed amount is used only where the quote gives none.
        Double sumFrom = rate != null && rate.getSumFrom() != 0 ? Double.valueOf(rate.getSumFrom()) : sum;
        // Example: with a quote of sumFrom 100 and sumTo 0 and a typed 95, sumFrom is 100 and
        // sumTo falls back to 95. Without any rate, both are 95.
        Double sumTo = rate != null && rate.getSumTo() != 0 ? Double.valueOf(rate.getSumTo()) : sum;
        // Only one side of the amount is sent: the write-off sum in write-off mode, otherwise the
        // enrolment sum. The expiresAt > 0 flag tells whether the quote had a lifetime. The 3-D
        // Secure values are read from the base class's current state.
        return new TransferRequest(from.getProductId(), to.getProductId(),
                writeOff ? sumFrom : null,
                writeOff ? null : sumTo,
                null,
                rate == null ? null : rate.getCalculatedSum(),
                expiresAt > 0,
                args.getString(TEMPLATE_ID),
                args.getString(PFM_CATEGORY),
                getThreeDsMethodCompId(), getThreeDSServerTransID(), getThreeDSThreeDSMethodURL(),
                Boolean.valueOf(isCode19isAlreadyTaken()));
    }

    @Override
    protected RequestListener getVerifyListener() {
        return new ConfirmPaymentListener(this);
    }

    @Override
    protected void send3Ds20request() {
        super.send3Ds20request();
        // May come from the 3DS page's thread.
        if (getLifecycleActivity() != null) {
            // Nothing is sent when the fragment has lost its activity.
            getLifecycleActivity().runOnUiThread(() -> sendRequest(createRequest().addListener(getVerifyListener())));
        }
    }

    private void updateTimer() {
        // If there is no lifetime, or the fragment is no longer attached, this shows the plain
        // confirmation text and ends the countdown.
        if (expiresAt == 0 || getContext() == null) {
            timerView.setText(R.string.exchange_confirm_description);
            return;
        }
        // Counts whole seconds, rounded down. For example, 4500 ms left shows 4, and 900 ms gives
        // 0, which already counts as expired.
        long left = (expiresAt - SystemClock.elapsedRealtime()) / 1000;
        if (left > 0) {
            timerView.setText(getString(R.string.detail_timer, String.valueOf(left)));
            // The tick reschedules itself. The chain stops at expiry, or when onPause removes the
            // pending tick.
            timerHandler.postDelayed(timerTick, 1000);
        } else {
            timerView.setText(R.string.exchange_rate_expired);
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTimer();
    }

    @Override
    public void onPause() {
        // The tick is removed here, and onResume restarts it with the time left recomputed from
        // the clock.
        timerHandler.removeCallbacks(timerTick);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXPIRES_AT, expiresAt);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.exchange_confirm_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_exchange_confirm", null);
    }
}
