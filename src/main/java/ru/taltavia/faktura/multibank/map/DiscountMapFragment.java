/*
 * Narrows the map to discount places, with no filter controls, and starts hidden. The host drives
 * it: updatePoints swaps in a category filter, setSearchString narrows by text, onItemClick opens
 * a point or routes to a found place, and changeVisibility shows or hides it. Each call reloads at
 * once only when the view exists; before that, only the filter is changed and onCreateView's
 * loadPoints uses it.
 */
package ru.taltavia.faktura.multibank.map;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The partners' discount places of the chosen discount category, shown under the list of
 * categories (DiscountsFragment) once a category is picked.
 */
public class DiscountMapFragment extends AddressesMapFragment {

    @Override
    protected int[] getPointTypes() {
        return new int[]{InputPoint.TYPE_DISCOUNT};
    }

    @Override
    protected boolean hasFilters() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view stays hidden until changeVisibility(true).
        view.setVisibility(View.GONE);
    }

    /**
     * Shows the places that pass the new filter (a category chosen in the list).
     */
    public void updatePoints(Filter filter) {
        // A new filter drops any search set before. A null filter becomes an empty Filter, which
        // lets every discount place pass.
        this.filter = filter == null ? new Filter() : filter;
        if (getView() != null) {
            loadPoints();
        }
    }

    public void setSearchString(String search) {
        filter.setSearch(search);
        if (getView() != null) {
            loadPoints();
        }
    }

    public void changeVisibility(boolean visible) {
        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Hiding the map also closes an open details panel.
        if (!visible && panel != null && panel.isShown()) {
            panel.hide();
        }
    }

    /**
     * A point picked in the search opens its details; a found place is routed to.
     */
    public void onItemClick(Object object) {
        if (object instanceof InputPoint) {
            // A point from the search is not at a known list position, so the panel is given index
            // 0.
            panel.show((InputPoint) object, 0, true);
        } else if (object instanceof PlaceObject) {
            PlaceObject place = (PlaceObject) object;
            if (place.getLatLng() != null) {
                openRoute(place.getLatLng());
            }
        }
    }

    public void sendRouteToRequest(LatLng latLng) {
        if (latLng != null) {
            openRoute(latLng);
        }
    }

    @Override
    public void setTitle() {
        setTitle(R.string.discounts);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_discount_map", null);
    }
}
