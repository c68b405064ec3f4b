/*
 * Shows one of two error texts and a done button that goes back. The fps flag in the arguments
 * picks the text, and a fragment without arguments gets the general text.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Shown for a link to a page that is unknown or switched off for the selected bank.
 */
public class DeepLinkErrorFragment extends BaseFragment {

    private static final String ARG_FPS = "fps";

    /** Marks the link as one to an FPS (SBP) page, which tells that those services are off. */
    public void setFps(boolean fps) {
        // Reuses the existing arguments so their other keys are kept; a fragment made without
        // arguments gets a new bundle. The flag has to be set before onCreateView reads it.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        args.putBoolean(ARG_FPS, fps);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_props_ui, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments() != null && getArguments().getBoolean(ARG_FPS)
                ? R.string.deep_link_fps_error_desc : R.string.deep_link_error_desc);
        Button btn = view.findViewById(R.id.btn);
        btn.setVisibility(View.VISIBLE);
        btn.setText(R.string.operation_done);
        // The done button only goes back and sends no request.
        btn.setOnClickListener(v -> onBackPressed());
        return view;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.ab_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_deep_link_error", null);
    }
}
