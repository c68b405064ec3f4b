/*
 * Opens the b2p c2c page at a separate address, sending a Referer header. The address resource is
 * chosen by whether SSL validation is enabled. hasSpecialB2PUrl reports whether that resource is
 * non-empty, so callers can offer the screen only in that case.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

/**
 * The card top-up page of the b2p service: the c2c page under its own address, offered only when
 * the build names that address.
 */
public class SpecialC2cB2pWebViewFragment extends C2cB2pWebViewFragment {

    public static boolean hasSpecialB2PUrl() {
        return !TextUtils.isEmpty(FakturaApp.getContext().getString(getSpecialB2PUrl()));
    }

    public static int getSpecialB2PUrl() {
        return Request.isSslValidationEnabled() ? R.string.b2p_special_production_url : R.string.b2p_special_test_url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", getString(getB2PReferer()));
        // super.onCreateView must run first because it sets up webView; the Referer value comes
        // from the parent's getB2PReferer.
        webView.loadUrl(getString(getSpecialB2PUrl()), headers);
        return view;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.b2p_recharge_card);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_transfer_c2c_b2p_special", "transfers");
    }
}
