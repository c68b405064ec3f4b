package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.PfmLegend;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The operations of one spending category for a period and product: a page that holds the list of
 * the category's operations (PfmOperationsByCategoryFragment).
 */
public class PfmCategoryDetailFragment extends BaseFragment {
    private static final String LEGEND = "pfm_legend";

    public static PfmCategoryDetailFragment newInstance(PfmLegend legend, String productId, String begin, String end) {
        PfmCategoryDetailFragment fragment = new PfmCategoryDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(LEGEND, legend);
        args.putString("product", productId);
        args.putString("begin_of_period", begin);
        args.putString("end_of_period", end);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.setId(R.id.pfm_category_container);
        if (savedInstanceState == null) {
            PfmOperationsByCategoryFragment list = new PfmOperationsByCategoryFragment();
            list.setArguments(new Bundle(getArguments()));
            getChildFragmentManager().beginTransaction().add(R.id.pfm_category_container, list).commit();
        }
        return frame;
    }

    @Override
    public void setTitle() {
        PfmLegend legend = getArguments() == null ? null : getArguments().getParcelable(LEGEND);
        if (legend != null) {
            setTitle(legend.getName(getContext()));
        }
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_pfm_category", null);
    }
}
