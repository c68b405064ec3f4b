/*
 * Shows a list of discounts read from a local database, with a map panel that opens over it when
 * an item is picked. On a fresh start the cached tables are cleared if
 * GetDiscounts.checkNeedRequest() says so. setData then tries the database, and only when that
 * yields null is a GetDiscounts request sent. Its listener calls setData again once the response
 * arrives. Back presses, route and search calls and map item clicks are passed on to the child map
 * fragment, which is looked up by id in the inflated layout.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetDiscounts;
import ru.taltavia.faktura.multibank.api.db.DiscountsDbHelper;
import ru.taltavia.faktura.multibank.map.DiscountMapFragment;
import ru.taltavia.faktura.multibank.map.Filter;
import ru.taltavia.faktura.multibank.map.MapSearchFragment;
import ru.taltavia.faktura.multibank.map.RouteFragment;
import ru.taltavia.faktura.multibank.model.Discount;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.adapter.DiscountsAdapter;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class DiscountsFragment extends BeforeLoginDataDroidFragment implements BackInterface,
        RouteFragment.RouteListener, AdapterView.OnItemClickListener, MapSearchFragment.SearchInterface {

    private ListView listView;
    private ViewState viewState;
    private DiscountMapFragment mapFragment;
    private View mapFrame;
    /**
     * Holds the list last read by setData; onItemClick indexes into it by list position, so it has
     * to stay the same list the adapter was given.
     */
    private List<Discount> discounts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discounts, container, false);

        viewState = new ViewState(view, savedInstanceState, true);

        listView = (ListView) viewState.getContent();
        listView.setOnItemClickListener(this);

        // Runs only on a fresh creation, never on restore, so a rotation keeps the cached rows;
        // after a clear, setData below reads from the emptied tables.
        if (savedInstanceState == null && GetDiscounts.checkNeedRequest()) {
            // очищаем кеш
            DiscountsDbHelper.getInstance().clearTables();
        }

        mapFrame = view.findViewById(R.id.map_frame);
        mapFragment = (DiscountMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);

        // setData(true) returns false only when the database gives null, and only then is the
        // network request sent; the listener later calls setData(false).
        if (!setData(true))
            sendRequest(new GetDiscounts().addListener(new
                    DiscountsRequestListener(this)));

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        changeVisibility(true);

        // The filter is built from the tapped row, e.g. position 3 with id 42 gives the name of
        // discounts[3] and "42"; position 0 gives a null name, and id -1 gives an empty id string.
        mapFragment.updatePoints(new Filter(position > 0 ? discounts.get(position).getName() : null,
                id != -1 ? "" + id : ""));
    }

    @Override
    public boolean customBackBehaviour() {
        // The map fragment gets the first chance at the back press; only if it declines is the map
        // frame closed, and returning false leaves the press to the caller.
        if (mapFragment.customBackBehaviour())
            return true;

        if (mapFrame.getVisibility() == View.VISIBLE) {
            changeVisibility(false);
            setTitle();
            return true;
        }

        return false;
    }

    /**
     * The isInitial flag suppresses the empty message, so the first miss quietly leads to a
     * request, and a miss after the response shows no_rates. Any non-null list, even an empty one,
     * gets an adapter and the content state.
     */
    private boolean setData(boolean isInitial) {
        discounts = DiscountsDbHelper.getDiscounts();

        if (discounts == null) {
            if (!isInitial)
                viewState.setEmptyShow(R.string.no_rates);
            return false;
        }

        DiscountsAdapter adapter = new DiscountsAdapter(getContext(), discounts);
        listView.setAdapter(adapter);
        viewState.setContentShow();
        return true;
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.discounts);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_discount", null);
    }

    @Override
    public void sendRouteToRequest(LatLng latLng) {
        mapFragment.sendRouteToRequest(latLng);
    }

    @Override
    public void setSearchString(String s) {
        mapFragment.setSearchString(s);
    }

    @Override
    public void changeVisibility(boolean visible) {
        // The arrow icon is shown both when opening and when closing the map; the cast assumes the
        // host activity is a MainActivity.
        MainActivity activity = (MainActivity) getLifecycleActivity();
        if (activity != null) activity.showArrowIcon();
        if (visible)
            mapFrame.setVisibility(View.VISIBLE);
        else
            mapFrame.setVisibility(View.GONE);

        // The map fragment is told as well, so its own state follows the frame's visibility.
        mapFragment.changeVisibility(visible);
    }

    @Override
    public void onItemClick(Object object) {
        mapFragment.onItemClick(object);
    }

    /**
     * Static nested listener that reaches the screen through the base class's fragment reference;
     * it passes null where DocsFragment passes its swipe layout.
     */
    protected static class DiscountsRequestListener extends InsteadOfContentRequestListener<DiscountsFragment> {

        DiscountsRequestListener(DiscountsFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The bundle's contents are ignored; the list is reread from the database that the
            // request has filled.
            fragment.setData(false);
        }
    }
}
