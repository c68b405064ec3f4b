/*
 * Lists credit applications in a RecyclerView inside a ViewState that switches among progress,
 * empty and content. onCreate takes the list from saved state, then from the arguments' list, then
 * by converting the arguments' variants answer. If none of these gives a list, onCreateView sends
 * GetCreditApplicationsRequest, and ApplicationsListener stores the answer and shows it. A
 * position in the list is also the index into the variants answer, which lets a tap find its
 * variant. The list is saved with the instance state, but the variants are not; they come back
 * from the arguments on every onCreate.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCreditApplicationsRequest;
import ru.taltavia.faktura.multibank.model.CreditApplication;
import ru.taltavia.faktura.multibank.model.creditvariants.CreditApplicationVariantTO;
import ru.taltavia.faktura.multibank.model.creditvariants.CreditVariantsTO;
import ru.taltavia.faktura.multibank.ui.adapter.CreditApplicationsAdapter;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The client's credit applications: given by the opener, taken from the bank's answer with credit
 * variants, or asked from the server. An application with variants opens them; one still under
 * review opens its details.
 */
public class CreditApplicationsFragment extends DataDroidFragment implements CreditApplicationsAdapter.ClickListener {

    /**
     * Serves both as the arguments key for a given list and as the saved-state key, so a list
     * restored after recreation takes the place of the one passed in.
     */
    private static final String APPLICATIONS_KEY = "credit_applications";
    private static final String VARIANTS_KEY = "credit_variants";

    private ViewState viewState;
    private RecyclerView recyclerView;
    private ArrayList<CreditApplication> applications;
    /**
     * Set only through newInstanceForNewCreditVariants; kept so that a tap can find the variant at
     * the same position as the tapped application.
     */
    private CreditVariantsTO creditVariants;

    public static Fragment newInstance(ArrayList<CreditApplication> applications) {
        CreditApplicationsFragment fragment = new CreditApplicationsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(APPLICATIONS_KEY, applications);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newInstanceForNewCreditVariants(CreditVariantsTO creditVariantsTO) {
        CreditApplicationsFragment fragment = new CreditApplicationsFragment();
        Bundle args = new Bundle();
        args.putParcelable(VARIANTS_KEY, creditVariantsTO);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The application as the list shows it, made from the application the variants answer holds.
     */
    public static CreditApplication convertToCreditApplication(CreditApplicationVariantTO variantTO) {
        return CreditApplication.fromVariant(variantTO);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Sources are tried in order: saved state, then the arguments' list, then the converted
        // variants. A later source is used only while applications is still null.
        if (savedInstanceState != null) {
            applications = savedInstanceState.getParcelableArrayList(APPLICATIONS_KEY);
        }
        if (applications == null && args != null) {
            applications = args.getParcelableArrayList(APPLICATIONS_KEY);
        }
        // Read from the arguments on every onCreate, because onSaveInstanceState does not store
        // it.
        creditVariants = args == null ? null : args.getParcelable(VARIANTS_KEY);
        // Conversion keeps the answer's order, so position i in applications is position i in
        // creditVariants.getCreditApplications(), and onApplicationClick depends on this. An
        // answer with no applications list leaves applications null, and a request is sent
        // instead.
        if (applications == null && creditVariants != null && creditVariants.getCreditApplications() != null) {
            applications = new ArrayList<>();
            for (CreditApplicationVariantTO variantTO : creditVariants.getCreditApplications()) {
                applications.add(convertToCreditApplication(variantTO));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recycler, container, false);
        viewState = new ViewState(root, savedInstanceState, true);
        // Repeat sends the same request again after a failure shown by the ViewState.
        viewState.getRepeatBtn().setOnClickListener(v -> requestApplications());
        recyclerView = (RecyclerView) viewState.getContent();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Null means no source gave a list. An empty list is shown as empty and sends no request.
        if (applications == null) {
            requestApplications();
        } else {
            showApplications();
        }
        return root;
    }

    private void requestApplications() {
        viewState.setProgressShow();
        sendRequest(new GetCreditApplicationsRequest().addListener(new ApplicationsListener(this)));
    }

    private void showApplications() {
        // Both null and an empty list show the empty message and leave the adapter unset.
        if (applications == null || applications.isEmpty()) {
            viewState.setEmptyShow(R.string.credit_applications_empty);
            return;
        }
        recyclerView.setAdapter(new CreditApplicationsAdapter(this, applications));
        viewState.setContentShow();
    }

    @Override
    public void onApplicationClick(@NonNull CreditApplication application, boolean ppr) {
        // indexOf gives -1 when the application is not in the list, and that falls to the details
        // branch. Example: the tapped item is third in the list, so position is 2; if the variants
        // answer has at least three applications and the third has a credit variant,
        // CreditVariantsFragment opens at 2 with variantTO.getPprId().
        int position = applications.indexOf(application);
        // An application the bank answered with variants opens them; others open their details.
        if (creditVariants != null && creditVariants.getCreditApplications() != null
                && position >= 0 && position < creditVariants.getCreditApplications().size()
                && creditVariants.getCreditApplications().get(position).getCreditVariant() != null) {
            CreditApplicationVariantTO variantTO = creditVariants.getCreditApplications().get(position);
            innerClick(CreditVariantsFragment.newInstance(creditVariants, position,
                    false, variantTO.getPprId()));
        } else {
            innerClick(CreditApplicationFragment.newInstance(application, ppr));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list lets a recreated fragment show it without a new request. A null list is
        // saved as null, and onCreate then falls back to the arguments.
        outState.putParcelableArrayList(APPLICATIONS_KEY, applications);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.credit_applications_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_credit_applications", null);
    }

    private static class ApplicationsListener extends InsteadOfContentRequestListener<CreditApplicationsFragment> {

        ApplicationsListener(CreditApplicationsFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The answer's list is read under the request's URL key. A null or empty result
            // reaches the empty message through showApplications.
            fragment.applications = bundle.getParcelableArrayList(GetCreditApplicationsRequest.URL);
            fragment.showApplications();
        }
    }
}
