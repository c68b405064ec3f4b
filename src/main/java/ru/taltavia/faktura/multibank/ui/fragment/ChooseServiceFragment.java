/*
 * Lists the payees of one payment category and opens the payment form of the one tapped. The
 * category travels in the arguments as the enum name, with its display title already resolved.
 * requestServices sends the category to the server, and ServicesListener stores the parcelled
 * answer in the services field and calls showServices. That field doubles as a cache: it is saved
 * with the instance state, so recreation shows the stored list and only a missing one is asked for
 * again. The adapter reads the field directly, so the field must be set before an adapter is
 * attached.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCategoryServicesRequest;
import ru.taltavia.faktura.multibank.model.CategoryType;
import ru.taltavia.faktura.multibank.model.FoundService;
import ru.taltavia.faktura.multibank.model.FoundServiceList;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The payees of one payment category, asked from the server; a payee opens its payment form.
 */
public class ChooseServiceFragment extends DataDroidFragment {

    private static final String TITLE_KEY = "choose_service_title";
    private static final String CATEGORY_KEY = "choose_service_category";
    private static final String SERVICES_KEY = "choose_service_list";

    private ViewState viewState;
    private RecyclerView recyclerView;
    private FoundServiceList services;

    /**
     * The title is resolved here with the given context, so setTitle needs no lookup later. The
     * category is kept by name for the request and for the payment form.
     */
    public static Fragment newInstance(Context context, CategoryType categoryType) {
        ChooseServiceFragment fragment = new ChooseServiceFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, context.getString(categoryType.getName()));
        args.putString(CATEGORY_KEY, categoryType.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            services = savedInstanceState.getParcelable(SERVICES_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recycler, container, false);
        viewState = new ViewState(root, savedInstanceState, true);
        // The repeat button of the error state reruns the same request.
        viewState.getRepeatBtn().setOnClickListener(v -> requestServices());
        recyclerView = (RecyclerView) viewState.getContent();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A restored but empty list counts as loaded, so it shows the empty state rather than
        // triggering a new request.
        if (services == null) {
            requestServices();
        } else {
            showServices();
        }
        return root;
    }

    private void requestServices() {
        viewState.setProgressShow();
        sendRequest(new GetCategoryServicesRequest(getArguments().getString(CATEGORY_KEY))
                .addListener(new ServicesListener(this)));
    }

    /**
     * Null and empty both end in the empty state with the no_objects text. Otherwise a fresh
     * adapter over the current list replaces any earlier one.
     */
    private void showServices() {
        if (services == null || services.isEmpty()) {
            viewState.setEmptyShow(R.string.no_objects);
            return;
        }
        recyclerView.setAdapter(new ServicesAdapter());
        viewState.setContentShow();
    }

    private void onServiceClick(FoundService service) {
        // The form gets the payee's name, its numeric id as a string, and the same category name
        // this screen was opened with.
        innerClick(ServicePaymentFragment.newInstanceFromService(service.getName(),
                String.valueOf(service.getServiceId()), getArguments().getString(CATEGORY_KEY)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This may store null when no answer has come yet. onCreate then leaves the field null and
        // the request goes out again.
        outState.putParcelable(SERVICES_KEY, services);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(getArguments().getString(TITLE_KEY));
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_choose_service", null);
    }

    private class ServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_item_two_text, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FoundService service = services.get(position);
            ((TextView) holder.itemView.findViewById(R.id.frag_item_title)).setText(service.getName());
            ((TextView) holder.itemView.findViewById(R.id.frag_item_value)).setText(service.getProviderName());
            // The position is read at click time rather than taken from the bind, so the tapped
            // row maps to its current item.
            holder.itemView.setOnClickListener(v -> onServiceClick(services.get(holder.getAdapterPosition())));
        }

        @Override
        public int getItemCount() {
            return services.size();
        }
    }

    private static class ServicesListener extends InsteadOfContentRequestListener<ChooseServiceFragment> {

        ServicesListener(ChooseServiceFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The answer's list is stored under the request's URL constant, used here as the
            // bundle key.
            fragment.services = bundle.getParcelable(GetCategoryServicesRequest.URL);
            fragment.showServices();
        }
    }
}
