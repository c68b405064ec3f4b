/*
 * Creates or edits a subscription and saves it through a request. newInstance stores the tag, a
 * position text and the subscription (null for a new one) in the arguments, and makes the list
 * host the target. onCreateView builds the name and document inputs, save() checks them and sends
 * SaveSubscriptionRequest, and SaveListener closes the form and passes the returned notifications
 * to the host.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.SaveSubscriptionRequest;
import ru.taltavia.faktura.multibank.model.Subscription;
import ru.taltavia.faktura.multibank.model.SubscriptionNotifications;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * A subscription to charges (fines, taxes, ...) of one kind, new or to change: the name the
 * client gives it and the document number the bank looks the charges up by. Saving hands the new
 * list to the screen it came from.
 */
public class SubscriptionFormFragment extends DataDroidFragment {

    private static final String TAG_KEY = "subscription_tag";
    private static final String POSITION_KEY = "subscription_position";
    private static final String SUBSCRIPTION_KEY = "subscription";

    private ViewState viewState;
    private EditText nameInput;
    private EditText valueInput;

    public static Fragment newInstance(String tag, String position, Subscription subscription, ListHost host) {
        SubscriptionFormFragment fragment = new SubscriptionFormFragment();
        Bundle args = new Bundle();
        args.putString(TAG_KEY, tag);
        args.putString(POSITION_KEY, position);
        args.putParcelable(SUBSCRIPTION_KEY, subscription);
        fragment.setArguments(args);
        // A host that is not a Fragment is never called back.
        if (host instanceof Fragment) {
            fragment.setTargetFragment((Fragment) host, 42);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Subscription subscription = getArguments().getParcelable(SUBSCRIPTION_KEY);
        View root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        ((TextView) root.findViewById(R.id.frag_action_description)).setText(
                subscription == null ? getArguments().getString(POSITION_KEY) : subscription.getServiceName());
        nameInput = root.findViewById(R.id.frag_action_input);
        nameInput.setVisibility(View.VISIBLE);
        nameInput.setHint(R.string.subscription_name);
        valueInput = root.findViewById(R.id.frag_action_input_second);
        valueInput.setVisibility(View.VISIBLE);
        valueInput.setHint(R.string.subscription_document);
        // Only the name is prefilled; the document field starts empty even when editing.
        if (subscription != null && savedInstanceState == null) {
            nameInput.setText(subscription.getName());
        }
        TextView button = root.findViewById(R.id.frag_action_button);
        button.setText(R.string.subscription_save);
        // The lambda keeps the subscription read here, so save() sees the same null or object that
        // the layout was built from.
        button.setOnClickListener(v -> save(subscription));
        return root;
    }

    private void save(Subscription subscription) {
        // Both texts are trimmed, so a field holding only spaces counts as empty.
        String name = nameInput.getText().toString().trim();
        String value = valueInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.empty_field));
            return;
        }
        // A new subscription needs its document number; a changed one may keep the old.
        if (subscription == null && TextUtils.isEmpty(value)) {
            valueInput.setError(getString(R.string.empty_field));
            return;
        }
        // An empty document is sent as null. The tag comes from the arguments, and the id is null
        // for a new subscription.
        sendRequest(new SaveSubscriptionRequest(getArguments().getString(TAG_KEY),
                subscription == null ? null : subscription.getSubscriptionId(), name,
                TextUtils.isEmpty(value) ? null : value).addListener(new SaveListener(this)));
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        // Reads the arguments directly, because the subscription is kept only inside onCreateView.
        setTitle(getArguments() != null && getArguments().getParcelable(SUBSCRIPTION_KEY) != null
                ? R.string.subscription_edit_title : R.string.subscription_new_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_subscription_form", null);
    }

    /**
     * The list of subscriptions this form was opened from.
     */
    public interface ListHost {
        void updateSubscriptions(SubscriptionNotifications subscriptionNotifications);
    }

    private static class SaveListener extends OverContentRequestListener<SubscriptionFormFragment> {

        SaveListener(SubscriptionFormFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            if (fragment.getLifecycleActivity() != null) {
                UiUtils.hideKeyboard(fragment.getLifecycleActivity());
            }
            // The target is read before onBackPressed. The host is updated only after the form has
            // gone, with the parcelable stored under SaveSubscriptionRequest.URL in the answer.
            Fragment target = fragment.getTargetFragment();
            fragment.onBackPressed();
            if (target instanceof ListHost) {
                ((ListHost) target).updateSubscriptions(bundle.getParcelable(SaveSubscriptionRequest.URL));
            }
        }
    }
}
