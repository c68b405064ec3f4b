/*
 * Builds a search box over a list of matching points, all in code. Each text change goes two ways:
 * to the host's setSearchString, and into a fresh Filter that reads offices, ATMs and discount
 * places from PointsStore into this list. A tapped row goes to the host's onItemClick, and then
 * the host is asked to show itself. The host is the parent fragment, otherwise the target
 * fragment.
 */
package ru.taltavia.faktura.multibank.map;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.ui.adapter.PlacesAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment;

/**
 * The search over the map: the typed text goes to the host, which filters its points; a picked
 * row goes back to the host too.
 */
public class MapSearchFragment extends BaseFragment {

    /**
     * The map screen the search works for.
     */
    public interface SearchInterface {
        /**
         * Called on every text change with the whole text.
         */
        void setSearchString(String s);

        void onItemClick(Object object);

        /**
         * Called with true after a row is picked.
         */
        void changeVisibility(boolean visible);
    }

    private PlacesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(inflater.getContext());
        search.setHint(android.R.string.search_go);
        search.setSingleLine(true);
        root.addView(search);
        ListView list = new ListView(inflater.getContext());
        adapter = new PlacesAdapter(inflater.getContext(), new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            SearchInterface host = findHost();
            if (host != null) {
                // The row's object is passed untyped, and the host decides by its class what to
                // do.
                host.onItemClick(adapter.getItem(position));
                host.changeVisibility(true);
            }
        });
        root.addView(list);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                SearchInterface host = findHost();
                if (host != null) {
                    host.setSearchString(s.toString());
                }
                Filter filter = new Filter();
                filter.setSearch(s.toString());
                // Empty text clears the list instead of loading with an empty search, which would
                // let every point pass.
                adapter.setPoints(s.length() == 0 ? new ArrayList<>()
                        : PointsStore.load(requireContext(), filter, InputPoint.TYPE_OFFICE, InputPoint.TYPE_ATM,
                        InputPoint.TYPE_DISCOUNT));
                adapter.notifyDataSetChanged();
            }
        });
        return root;
    }

    /**
     * The parent fragment wins over the target. With neither implementing SearchInterface, the
     * result is null and the list still updates.
     */
    private SearchInterface findHost() {
        Fragment parent = getParentFragment();
        if (parent instanceof SearchInterface) return (SearchInterface) parent;
        if (getTargetFragment() instanceof SearchInterface) return (SearchInterface) getTargetFragment();
        return null;
    }

    @Override
    public void onScreenView() {
    }
}
