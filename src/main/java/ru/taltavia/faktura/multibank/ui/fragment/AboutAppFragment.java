/*
 * Inflates the shared props layout, titles it with the app name and adds rows through PropsHelper.
 * The first row is the build's version name followed by its version code in parentheses. The
 * selected bank's name follows only when a bank is chosen. Analytics logs the screen under its own
 * name with no extra parameter.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.BuildConfig;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.BankInfo;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * About the application: its name, version and the bank it serves.
 */
public class AboutAppFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_props_ui, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.app_name);
        PropsHelper helper = new PropsHelper((LinearLayout) view.findViewById(R.id.props_container), true);
        // A version name X with code N appears as "X (N)".
        helper.addPropsView(R.string.about_app_version, BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
        BankInfo bank = BanksHelper.getSelectedBank();
        // No bank row when no bank is selected.
        if (bank != null) {
            helper.addPropsView(R.string.about_app_bank, bank.getName());
        }
        return view;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.about_app_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_about_app", null);
    }
}
