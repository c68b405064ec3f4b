package ru.taltavia.faktura.multibank.map;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetGoogleRouteRequest;
import ru.taltavia.faktura.multibank.model.MapBankInfo;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.FullScreen;
import ru.taltavia.faktura.multibank.ui.adapter.MapListAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.ChooseWorkTimeDialog;
import ru.taltavia.faktura.multibank.ui.fragment.BeforeLoginDataDroidFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The bank's offices and ATMs: the list of points kept on the device (the objects update fills
 * it), with a panel of the chosen point's details and the route to it from the device's place.
 */
public class AddressesMapFragment extends BeforeLoginDataDroidFragment implements FullScreen, BackInterface,
        SlidingPanelHelper.Host, AdapterView.OnItemClickListener, ChooseWorkTimeDialog.WorkTimeListener {

    private boolean fullScreen;
    protected ViewState viewState;
    protected MapListAdapter adapter;
    protected SlidingPanelHelper panel;
    protected Filter filter = new Filter();
    protected List<InputPoint> points;
    private TextView routeInfo;

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    public int getLayout() {
        return R.layout.sliding_map_mini;
    }

    /**
     * The bank whose points are shown.
     */
    public MapBankInfo getMapBankInfo() {
        return new MapBankInfo(getString(R.string.app_name), null);
    }

    /**
     * The kinds of points this map shows.
     */
    protected int[] getPointTypes() {
        return new int[]{InputPoint.TYPE_OFFICE, InputPoint.TYPE_ATM};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(getLayout(), container, false);
        buildViews(root);
        viewState = new ViewState(root, savedInstanceState, false);
        ListView list = (ListView) viewState.getContent();
        adapter = createAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        loadPoints();
        return root;
    }

    protected MapListAdapter createAdapter() {
        return new MapListAdapter(getContext(), points);
    }

    private void buildViews(ViewGroup root) {
        MapBankInfo info = getMapBankInfo();
        if (info != null && info.getName() != null) {
            TextView title = new TextView(root.getContext());
            title.setText(info.getName());
            title.setTextSize(18);
            root.addView(title);
        }
        if (hasFilters()) {
            buildFilters(root);
        }
        FrameLayout frame = new FrameLayout(root.getContext());
        ListView list = new ListView(root.getContext());
        list.setId(R.id.content);
        frame.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar progress = new ProgressBar(root.getContext());
        progress.setId(R.id.progress);
        progress.setVisibility(View.GONE);
        frame.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        LinearLayout empty = new LinearLayout(root.getContext());
        empty.setId(R.id.empty);
        empty.setVisibility(View.GONE);
        TextView emptyText = new TextView(root.getContext());
        emptyText.setId(R.id.empty_text);
        empty.addView(emptyText);
        frame.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        routeInfo = new TextView(root.getContext());
        routeInfo.setId(R.id.route_info);
        routeInfo.setVisibility(View.GONE);
        root.addView(routeInfo);
        FrameLayout panelView = new FrameLayout(root.getContext());
        panelView.setId(View.generateViewId());
        root.addView(panelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        panel = new SlidingPanelHelper(getChildFragmentManager(), panelView);
    }

    /**
     * Whether the screen offers the search by name or address and the choice of work time.
     */
    protected boolean hasFilters() {
        return !isFullScreen();
    }

    private void buildFilters(ViewGroup root) {
        EditText search = new EditText(root.getContext());
        search.setId(R.id.map_search);
        search.setHint(R.string.action_search);
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter.setSearch(s.toString());
                loadPoints();
            }
        });
        root.addView(search);
        TextView workTime = new TextView(root.getContext());
        workTime.setId(R.id.map_work_time);
        workTime.setText(R.string.filter_work);
        workTime.setPadding(0, 16, 0, 16);
        workTime.setOnClickListener(v -> {
            ChooseWorkTimeDialog dialog = new ChooseWorkTimeDialog();
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "work_time");
        });
        root.addView(workTime);
    }

    @Override
    public void changeWorkTime(Filter.WorkTime workTime) {
        filter.setWorkTime(workTime);
        TextView label = getView() == null ? null : getView().findViewById(R.id.map_work_time);
        if (label != null) {
            label.setText(workTime == null ? R.string.filter_work : workTime == Filter.WorkTime.NOW ? R.string.filter_work_now
                    : workTime == Filter.WorkTime.ROUND_THE_CLOCK ? R.string.filter_work_around_the_clock
                    : workTime == Filter.WorkTime.WEEKEND ? R.string.filter_work_on_the_weekend : R.string.filter_work_choose_date);
        }
        loadPoints();
    }

    /**
     * Reads the points that pass the filter and shows them, or the empty text when there are none.
     */
    protected void loadPoints() {
        points = PointsStore.load(requireContext(), filter, getPointTypes());
        adapter.setPointsList(points);
        if (points.isEmpty()) {
            viewState.setEmptyShow(R.string.no_objects);
        } else {
            viewState.setContentShow();
        }
        if (getContext() instanceof androidx.fragment.app.FragmentActivity) {
            new ViewModelProvider((androidx.fragment.app.FragmentActivity) getContext()).get(MapViewModel.class).checkPoints(!points.isEmpty());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof InputPoint) {
            routeInfo.setVisibility(View.GONE);
            panel.show((InputPoint) item, position, true);
        }
    }

    @Override
    public void routeTo(InputPoint point) {
        openRoute(point.getLatLng());
    }

    /**
     * Asks the directions service for the route from the device's last known place to the point;
     * without a known place nothing is sent and the client is told so.
     */
    protected void openRoute(LatLng latLng) {
        PermissionUtils.requestLocation(getLifecycleActivity());
        Location here = FakturaApp.getLastKnownLocation();
        if (here == null) {
            UiUtils.showToast(getContext(), R.string.cant_determine_location, Toast.LENGTH_LONG);
            return;
        }
        sendRequest(new GetGoogleRouteRequest(here, latLng).addListener(new RouteRequestListener(this)));
    }

    @Override
    public boolean customBackBehaviour() {
        if (panel != null && panel.isShown()) {
            routeInfo.setVisibility(View.GONE);
            panel.hide();
            return true;
        }
        return false;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.map);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_map", null);
    }

    /**
     * Shows the route's travel time and its length along its points above the point's panel.
     */
    private static class RouteRequestListener extends OverContentRequestListener<AddressesMapFragment> {

        RouteRequestListener(AddressesMapFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            String time = bundle.getString(GetGoogleRouteRequest.TEXT);
            List<LatLng> route = bundle.getParcelableArrayList(GetGoogleRouteRequest.URL);
            float meters = 0;
            float[] step = new float[1];
            for (int i = 1; i < route.size(); i++) {
                Location.distanceBetween(route.get(i - 1).latitude, route.get(i - 1).longitude,
                        route.get(i).latitude, route.get(i).longitude, step);
                meters += step[0];
            }
            fragment.routeInfo.setText(time == null ? fragment.getString(R.string.route_not_found)
                    : fragment.getString(R.string.route_info, time, meters / 1000));
            fragment.routeInfo.setVisibility(View.VISIBLE);
        }
    }
}
