/*
 * Shows a point's name and address with a button. The point travels in the fragment arguments from
 * newInstance. A click hands the point's coordinates to a RouteListener, found among the enclosing
 * fragments at that moment, which builds the route.
 */
package ru.taltavia.faktura.multibank.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment;

/**
 * A point to go to: its name and address and a button that asks the host for the route.
 */
public class RouteFragment extends BaseFragment {

    /**
     * The map screen that builds the route.
     */
    public interface RouteListener {
        void sendRouteToRequest(LatLng latLng);
    }

    private static final String POINT = "route_point";

    /**
     * The point is kept in the arguments bundle rather than a field so that the framework restores
     * it when it recreates the fragment.
     */
    public static RouteFragment newInstance(InputPoint point) {
        RouteFragment fragment = new RouteFragment();
        Bundle args = new Bundle();
        args.putParcelable(POINT, point);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Without arguments or a stored point the texts are skipped and the button is still added,
        // but its click then does nothing.
        final InputPoint point = getArguments() == null ? null : (InputPoint) getArguments().getParcelable(POINT);
        if (point != null) {
            TextView name = new TextView(inflater.getContext());
            name.setText(point.getName());
            root.addView(name);
            TextView address = new TextView(inflater.getContext());
            address.setText(point.getAddress());
            root.addView(address);
        }
        Button route = new Button(inflater.getContext());
        route.setText(R.string.map);
        route.setOnClickListener(v -> {
            // The listener is looked up on every click, so a parent attached after the view was
            // built is still found.
            RouteListener listener = findListener();
            if (listener != null && point != null) {
                listener.sendRouteToRequest(point.getLatLng());
            }
        });
        root.addView(route);
        return root;
    }

    /**
     * The parent fragment wins over the target fragment; the activity is not consulted, and null
     * means the click is ignored.
     */
    private RouteListener findListener() {
        Fragment parent = getParentFragment();
        if (parent instanceof RouteListener) return (RouteListener) parent;
        if (getTargetFragment() instanceof RouteListener) return (RouteListener) getTargetFragment();
        return null;
    }

    @Override
    public void onScreenView() {
    }
}
