/*
 * Hosts a single child screen. newInstance stores the legend and the period bounds in the
 * arguments, and onCreateView builds an empty full-size FrameLayout with a fixed id. onViewCreated
 * then adds a PfmOperationsByCategoryFragment to that frame with a copy of the same arguments. The
 * title is the legend's name, resolved with the current context.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.PfmLegend;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * One category of the cost analysis: its operations for the period, listed by
 * PfmOperationsByCategoryFragment inside this screen.
 */
public class PfmCategoryDetailFragment extends BaseFragment {

    /**
     * This key and the period keys reach the child unchanged through the copied arguments.
     */
    private static final String LEGEND_KEY = "pfm_legend";

    public static Fragment newInstance(PfmLegend legend, String beginOfPeriod, String endOfPeriod) {
        PfmCategoryDetailFragment fragment = new PfmCategoryDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(LEGEND_KEY, legend);
        args.putString("begin_of_period", beginOfPeriod);
        args.putString("end_of_period", endOfPeriod);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The child transaction targets this id; without it the frame could not hold the child.
        frame.setId(R.id.content_category_operations);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child keeps its state itself, so it is added only once.
        if (savedInstanceState == null) {
            Fragment operations = new PfmOperationsByCategoryFragment();
            // The child gets its own Bundle copy, so changes to it leave this screen's arguments
            // as they were.
            operations.setArguments(new Bundle(getArguments()));
            getChildFragmentManager().beginTransaction()
                    .add(R.id.content_category_operations, operations)
                    .commit();
        }
    }

    @Override
    public void setTitle() {
        PfmLegend legend = getArguments() == null ? null : getArguments().getParcelable(LEGEND_KEY);
        // With no legend, or no context yet, the title is left as it is.
        if (legend != null && getContext() != null) {
            setTitle(legend.getName(getContext()));
        }
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_pfm_category", null);
    }
}
