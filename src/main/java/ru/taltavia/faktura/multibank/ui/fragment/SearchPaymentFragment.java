/*
 * Searches payments on the server from a SearchView in the options menu and opens the form of the
 * payment the user taps. Typed text goes through onSearchTextChanged to the superclass, which
 * builds a SearchPaymentsRequest via getRequest. PaymentsRequestListener stores the parsed result
 * and the echoed query, and the anonymous adapter reads searchResult to size and bind rows.
 * Collapsing the search view or tapping the empty view clears pending requests and leaves the
 * screen. Contacts permission is requested on first creation only, and its result is only logged
 * and handed to PermissionUtils.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.SearchPaymentsRequest;
import ru.taltavia.faktura.multibank.model.PaymentItem;
import ru.taltavia.faktura.multibank.model.SearchPaymentsResult;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.adapter.SearchByServerAdapter;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.analytics.PermissionAnalyticEvent;
import ru.taltavia.faktura.network.request.Request;

public class SearchPaymentFragment extends SearchByServerFragment implements MenuItem.OnActionExpandListener, PermissionUtils.Host {

    /**
     * Latest response. It is null before any reply or when the bundle lacks it, and the adapter
     * then counts zero rows.
     */
    private SearchPaymentsResult searchResult;

    /**
     * Created in onCreateOptionsMenu; until then getSearchString returns an empty string.
     */
    private SearchView searchView;

    /**
     * A recent-query key of its own, separate from the keys used by SearchItemFragment.
     */
    private static final String RECENT_SEARCH = "recent_search_set";

    public static SearchPaymentFragment newInstance() {
        return new SearchPaymentFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.payment_search_list;
    }

    @Override
    protected Request getRequest(@NonNull String searchText) {
        return new SearchPaymentsRequest(searchText).addListener(new PaymentsRequestListener(this));
    }

    protected static class PaymentsRequestListener extends InsteadOfContentRequestListener<SearchPaymentFragment> {

        PaymentsRequestListener(SearchPaymentFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle data) {
            // The result's search string is the query the server answered, and it is kept as
            // lastResultString for the superclass.
            fragment.searchResult = data.getParcelable("com.ftc.faktura.extra.PaymentsResponse");
            fragment.lastResultString = fragment.searchResult == null ? null : fragment.searchResult.getSearchString();
            fragment.onContentChanged();
        }

        @Override
        public int getType() {
            return 3;
        }
    }

    @Override
    protected String getRecentKey() {
        return RECENT_SEARCH;
    }

    @Override
    protected int getRecentSize() {
        // Fifteen recent payment queries are kept.
        return 15;
    }

    @Override
    protected String getSearchString() {
        // Trimmed so surrounding spaces don't count toward the length; for example, " ab " gives
        // length 2, below the three-symbol minimum.
        return searchView == null ? "" : searchView.getQuery().toString().trim();
    }

    protected static class PaymentHolder extends RecyclerView.ViewHolder {

        TextView type;
        TextView name;

        PaymentHolder(View view) {
            super(view);
            type = view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.subtitle);
            name = view.findViewById(ru.taltavia.faktura.R.id.title);
        }

        void setData(PaymentItem item) {
            type.setText(item.getTypeName());
            name.setText(item.getName());
            itemView.setTag(item);
        }
    }

    protected static class EmptyViewHolder extends RecyclerView.ViewHolder {

        TextView text;

        EmptyViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.empty_text);
        }

        void setText(int resId) {
            text.setText(resId);
        }
    }

    @Override
    protected SearchByServerAdapter getAdapter() {
        return new SearchByServerAdapter(this) {

            @Override
            protected int getSearchLength() {
                return getSearchString().length();
            }

            @Override
            protected int getItemSize() {
                return searchResult == null ? 0 : searchResult.size();
            }

            @Override
            protected RecyclerView.ViewHolder getEmptyHolder(ViewGroup parent) {
                return new EmptyViewHolder(inflater.inflate(R.layout.empty_no_btn, parent, false));
            }

            @Override
            protected RecyclerView.ViewHolder getItemHolder(ViewGroup parent) {
                return new PaymentHolder(inflater.inflate(R.layout.item_search_result, parent, false));
            }

            // View type -1 is the empty row and 2 is a payment row bound from searchResult at the
            // same position; any other type is left to the superclass.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                int type = getItemViewType(position);
                switch (type) {
                    case -1:
                        String searchText = getSearchString();
                        // Short all-digit queries get the no_payments_by_inn text: "1234" does,
                        // while "12345" or "ab" get the generic no_objects text.
                        boolean searchByInn = searchText.length() < 5 && TextUtils.isDigitsOnly(searchText);
                        ((EmptyViewHolder) holder).setText(searchByInn ?
                                R.string.no_payments_by_inn : R.string.no_objects);
                        break;
                    case 2:
                        PaymentItem payment = searchResult.get(position);
                        ((PaymentHolder) holder).setData(payment);
                        break;
                    default:
                        super.onBindViewHolder(holder, position);
                }
            }

            @Override
            public int getMinSymbolsForSearch() {
                // Minimum query length reported to the superclass adapter.
                return 3;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View emptyView = viewState.getEmptyView();
        if (emptyView != null) {
            // Tapping the empty view acts like collapsing the search: pending requests are cleared
            // and the screen closes.
            emptyView.setOnClickListener(v -> onMenuItemActionCollapse(null));
        }
        // Asked only on first creation, not after recreation from saved state; action does
        // nothing, so the outcome changes nothing here.
        if (savedInstanceState == null) {
            PermissionUtils.softCheckPermissionWithIgnoringResult(this,
                    getPermission());
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionAnalyticEvent.sendPermissionEvent(permissions, grantResults, getAnalyticsFragmentName());
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void fillSearch(String text) {
        // Sets the text without submitting it; SearchView still reports the change through
        // onQueryTextChange. searchView must already have been created by the menu.
        searchView.setQuery(text, false);
        searchView.clearFocus();
    }

    @Override
    public void onItemClick(Object item) {
        super.onItemClick(item);
        searchView.clearFocus();

        PaymentItem paymentItem = (PaymentItem) item;
        Fragment fragment = paymentItem.getFormFragment();
        // The payment's form replaces this screen only when the item has a form and the activity
        // is still attached.
        MainActivity activity = (MainActivity) getLifecycleActivity();
        if (fragment != null && activity != null) {
            activity.showArrowIcon();
            activity.replaceLastFragment(fragment);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any existing menu items so only the search entry shows.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchViewItem.getActionView();
        searchView.setQueryHint(getString(R.string.action_search_payment));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // спрячем клавиатуру
                searchView.clearFocus();
                // Submit passes onlyAction true and typing passes false; both return false so
                // SearchView keeps its default handling.
                onSearchTextChanged(query, true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                onSearchTextChanged(newText, false);
                return false;
            }
        });

        // Expanded before the expand listener is set, so this expansion never reaches
        // onMenuItemActionExpand; a later collapse does run onMenuItemActionCollapse.
        searchViewItem.expandActionView();
        searchViewItem.setOnActionExpandListener(this);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Pending requests are dropped before leaving, and returning true lets the collapse go
        // ahead.
        requestList.clear();
        onBackPressed();
        return true;
    }

    @Override
    public String getPermission() {
        return Manifest.permission.READ_CONTACTS;
    }

    @Override
    public void action() {
        // do nothing
    }

    @Override
    public int getDeniedText() {
        return R.string.perm_search_contacts;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
