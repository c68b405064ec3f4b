/*
 * Shows the operations of one spending category. The legend, product id and period come from the
 * fragment arguments. The legend's category code narrows the tape request that the base class
 * builds, and the legend's colour tints the progress bar and the action bar. No totals are
 * requested and no empty row follows the list.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.taltavia.faktura.multibank.model.PfmLegend;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;

public class PfmOperationsByCategoryFragment extends PfmOperationsFragment {

    private PfmLegend pfmLegend;

    @Override
    protected boolean addEmptyRowInEnd() {
        return false;
    }

    @Override
    protected String getPfmCategoryCode() {
        // Returns null when the arguments held no legend under "pfm_legend".
        return pfmLegend == null ? null : pfmLegend.getCategoryCode();
    }

    @Override
    protected boolean needTotals() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Read in onCreate, which runs before onCreateView, so the base request and the colour
        // calls there already see the legend.
        pfmLegend = bundle.getParcelable("pfm_legend");
        filter.setProductId(bundle.getString("product"), false);
        // Only the two date strings are set here; the period name is left null.
        filter.setPeriod(bundle.getString("begin_of_period"), bundle.getString("end_of_period"), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (pfmLegend != null) {
            viewState.setProgressBarColor(pfmLegend.getColor());
        }
        // Runs even when pfmLegend is null; changeAppbarColor then leaves the action bar as it is.
        changeAppbarColor();
        return view;
    }

    public void changeAppbarColor() {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (pfmLegend != null && activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(pfmLegend.getColor()));
        }
    }
}
