/*
 * Shows the user's subscriptions as a swipeable list with a switch for SMS notifications, and
 * keeps them in sync with the server through requests whose listeners call back into the fragment.
 * onCreateView restores the saved SubscriptionNotifications or, if there is none, requests it with
 * a progress indicator; pull-to-refresh repeats the request without one. Each response either
 * replaces the whole object through updateSubscriptions or, for the SMS switch, patches its flag.
 * setData redraws everything from that single field. Edit and open actions navigate to other
 * fragments; delete sends a request whose response replaces the list.
 */
package ru.taltavia.faktura.multibank.ui.fragment.subscriptions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetSubscriptionNotificationsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.SetSubscriptionNotificationBySmsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.SetSubscriptionNotificationsRequest;
import ru.taltavia.faktura.multibank.model.Subscription;
import ru.taltavia.faktura.multibank.model.SubscriptionNotifications;
import ru.taltavia.faktura.multibank.ui.adapter.SubscriptionsAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.SubscriptionFormFragment;
import ru.taltavia.faktura.multibank.ui.inner.SwipeOpenItemTouchHelper;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class SubscriptionsFragment extends DataDroidFragment
    implements SwipeRefreshLayout.OnRefreshListener,
        CompoundButton.OnCheckedChangeListener,
        SubscriptionsAdapter.OnActionListener,
        SubscriptionFormFragment.ListHost {

  /**
   * Obtained from Koin when the field is initialised; onOpen stores the tapped subscription here
   * instead of passing it to ChargeSubscriptionFragment as an argument.
   */
  private IChargeSubscriptionViewModel chargeViewModel =
      KoinJavaComponent.get(IChargeSubscriptionViewModel.class);
  /**
   * The only data setData draws from; null until the first response or restore, and saved under
   * "saved_bundle_data" so a recreated fragment can skip the request.
   */
  private SubscriptionNotifications subscriptionNotifications;

  private RecyclerView recyclerView;
  private TextView lastUpdateView;
  private CompoundButton receiveNotificationsView;
  private View divider;

  private SwipeOpenItemTouchHelper swipeHelper;
  private ViewState viewState;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_subscriptions, container, false);

    viewState = new ViewState(root, savedState, true);

    viewState.settingSwipeRefreshLayout(
        ru.taltavia.faktura.multibank.R.id.content, savedState, this);

    recyclerView = root.findViewById(R.id.recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    lastUpdateView = root.findViewById(R.id.last_update_time);
    receiveNotificationsView = root.findViewById(R.id.receive_notifications);
    divider = root.findViewById(R.id.divider_sunscriptions);

    // Null both on a fresh start and when nothing was saved, and either case falls through to a
    // request with progress.
    subscriptionNotifications = savedState == null ? null :
        savedState.<SubscriptionNotifications>getParcelable("saved_bundle_data");

    if (subscriptionNotifications == null) {
      requestInfo(true);
    } else {
      // Passing savedState lets the swipe helper built in setData restore its own saved state.
      setData(savedState);
    }

    root.findViewById(R.id.subscriptionsBackButton).setOnClickListener((v) -> onBackPressed());
    return root;
  }

  @Override
  public void setTitle() {
    setTitle(R.string.subscriptions);
  }

  @Override
  public void onRefresh() {
    requestInfo(false);
  }

  @Override
  public void updateSubscriptions(SubscriptionNotifications subscriptionNotifications) {
    this.subscriptionNotifications = subscriptionNotifications;
    // Null because this is fresh server data, so no earlier swipe state should be restored.
    setData(null);
  }

  private void setData(Bundle savedState) {
    // A null object, a null list or an empty list all show the empty message; the last-update text
    // and the switch are left untouched in that branch.
    if (subscriptionNotifications == null ||
        subscriptionNotifications.getServices() == null ||
        subscriptionNotifications.getServices().isEmpty()) {
      viewState.setEmptyShow(R.string.no_subscriptions_available);
    } else {
      // Services can be present without any subscription, and in that case the update time, switch
      // and divider are cleared or hidden.
      if (subscriptionNotifications.hasSubscriptions()) {
        // An empty or null time clears the text rather than filling the template with nothing.
        lastUpdateView.setText(TextUtils.isEmpty(subscriptionNotifications.getLastUpdateTimeMsk()) ? null :
            UiUtils.getHtmlFromString(
                getString(R.string.subscriptions_last_update, subscriptionNotifications.getLastUpdateTimeMsk())));
        receiveNotificationsView.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        updateReceiveNotificationsBySms();
      } else {
        lastUpdateView.setText(null);
        receiveNotificationsView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
      }

      recyclerView.setAdapter(new SubscriptionsAdapter(this, subscriptionNotifications.getServices()));
      // Rebuilt on every redraw, replacing any earlier helper; onSaveInstanceState saves whichever
      // one is current.
      swipeHelper = SwipeOpenItemTouchHelper.createOperationActionsHelper(recyclerView, savedState);

      viewState.setContentShow();
    }
  }

  private void updateReceiveNotificationsBySms() {
    // The listener is detached while the value is set from code, so setChecked does not reach
    // onCheckedChanged and send another SMS request.
    receiveNotificationsView.setOnCheckedChangeListener(null);
    receiveNotificationsView.setChecked(subscriptionNotifications.isNotificationBySMS());
    receiveNotificationsView.setOnCheckedChangeListener(this);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The stored flag is not changed here; it only changes when BySmsRequestListener receives the
    // response.
    sendRequest(new SetSubscriptionNotificationBySmsRequest(isChecked)
        .addListener(new BySmsRequestListener(this)));
  }

  private void requestInfo(boolean progress) {
    sendRequest(new GetSubscriptionNotificationsRequest()
            .addListener(new ServicesRequestListener(this)),
        progress);
  }

  @Override
  public boolean onCancelButtonClicked(int requestId) {
    // Resets the switch from the stored flag, so a toggle not confirmed by a response is shown as
    // undone.
    updateReceiveNotificationsBySms();
    return super.onCancelButtonClicked(requestId);
  }

  @Override
  public void deleteSubscription(String tag,
                                 Subscription subscription) {
    // The response carries the full updated notifications, which UpdateListener uses to replace
    // the list.
    sendRequest(
        SetSubscriptionNotificationsRequest.delete(tag, subscription.getSubscriptionId())
            .addListener(new UpdateListener(this)));
  }

  @Override
  public void editSubscription(String position, String tag, Subscription subscription) {
    innerClick(
        SubscriptionFormFragment.newInstance(tag, position, subscription, this)
    );
  }


  @Override
  public void onOpen(String position, String type, Subscription subscription) {
    chargeViewModel.setSelectedSubscription(subscription);
    innerClick(new ChargeSubscriptionFragment());
  }

  @Override
  public ViewState getViewState() {
    return viewState;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("saved_bundle_data", subscriptionNotifications);
    // Null while setData has never reached the content branch.
    if (swipeHelper != null) {
      swipeHelper.onSaveInstanceState(outState);
    }
  }

  @Override
  public void onScreenView() {
    Analytics.onScreenView("screen_subscriptions", null);
  }

  /**
   * Callback для обновления списка подписок после удаления подписки
   */
  protected static class UpdateListener
      extends OverContentRequestListener<SubscriptionsFragment> {

    UpdateListener(SubscriptionsFragment fragment) {
      super(fragment);
    }

    @Override
    public void setBundle(Bundle extras) {
      fragment.updateSubscriptions(
          extras.<SubscriptionNotifications>getParcelable("json/setSubscriptionNotifications"));
    }

  }

  /**
   * Handles both the initial load and pull-to-refresh; the parsed object replaces the list through
   * updateSubscriptions.
   */
  protected static class ServicesRequestListener
      extends InsteadOfContentRequestListener<SubscriptionsFragment> {

    ServicesRequestListener(SubscriptionsFragment fragment) {
      super(fragment, null);
    }

    @Override
    public void setBundle(Bundle extras) {
      fragment.updateSubscriptions(
          extras.<SubscriptionNotifications>getParcelable("json/getSubscriptionNotifications"));
    }

  }

  protected static class BySmsRequestListener
      extends OverContentRequestListener<SubscriptionsFragment> {

    BySmsRequestListener(SubscriptionsFragment fragment) {
      super(fragment);
    }

    @Override
    public void setBundle(Bundle extras) {
      // Dereferences the stored object, so it relies on data being loaded; setData makes the
      // switch visible only in its data branch.
      fragment.subscriptionNotifications.setNotificationBySMS(
          extras.getBoolean("json/setNotificationBySMS")
      );
      // Re-syncs the switch from the updated flag, with its listener detached.
      fragment.updateReceiveNotificationsBySms();
    }

  }

}
