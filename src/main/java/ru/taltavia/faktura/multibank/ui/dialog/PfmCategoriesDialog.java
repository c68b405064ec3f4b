package ru.taltavia.faktura.multibank.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.model.PfmCategory;
import ru.taltavia.faktura.multibank.ui.adapter.PfmCategoriesAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;

/**
 * The choice of a spending category; the chosen one goes to the target fragment (Host).
 */
public class PfmCategoriesDialog extends BaseAnalyticDialog implements PfmCategoriesAdapter.ClickListener {

    /** A screen that takes the chosen category. */
    public interface Host {
        void onPfmCategorySelected(PfmCategory category);
    }

    private static final String CATEGORIES_KEY = "categories_key";
    private static final String SELECTED_KEY = "selected_key";

    private ArrayList<PfmCategory> categories;
    private PfmCategory selected;

    public static PfmCategoriesDialog newInstance(ArrayList<PfmCategory> categories, PfmCategory selected,
                                                  DataDroidFragment target) {
        PfmCategoriesDialog dialog = new PfmCategoriesDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(CATEGORIES_KEY, categories);
        // The chosen one by its place in the list: the adapter marks it by identity, which restored copies lose.
        args.putInt(SELECTED_KEY, categories == null ? -1 : categories.indexOf(selected));
        dialog.setArguments(args);
        if (target != null) dialog.setTargetFragment(target, 0);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        categories = getArguments().getParcelableArrayList(CATEGORIES_KEY);
        int index = getArguments().getInt(SELECTED_KEY);
        selected = index < 0 ? null : categories.get(index);
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new PfmCategoriesAdapter(categories == null ? new ArrayList<>() : categories, selected, this));
        return list;
    }

    @Override
    public void onCategoryClick(PfmCategory category) {
        if (getTargetFragment() instanceof Host) {
            ((Host) getTargetFragment()).onPfmCategorySelected(category);
        }
        dismiss();
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return false;
    }
}
