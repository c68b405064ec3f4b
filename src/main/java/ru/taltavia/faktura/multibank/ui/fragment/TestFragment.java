/*
 * A hidden tester screen that switches the API base URL and edits test settings. Its URL can come
 * from a spinner of preset schemes or from a free-text field that is validated and saved in
 * preferences. Every URL change goes through onChangeUrl, which points both request layers at the
 * new host, forces a location database refresh and, if a session instance exists, offers to wipe
 * it and the PIN. The bank BIC and application code are edited through ChangeTextDialog, which
 * reports back by view id. A time panel shows three last-update timestamps, and a button shifts
 * them a week back.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.request.ObjectsLocationUpdate;
import ru.taltavia.faktura.multibank.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.FingerprintModule;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.network.ApiProvider;
import ru.taltavia.faktura.multibank.ui.dialog.ISimpleDialogListener;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.view.DrawerMenuLayout;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.TimeUtils;
import ru.taltavia.faktura.network.request.Request;

public class TestFragment extends BaseFragment implements ISimpleDialogListener, View.OnClickListener {

    private static final String PREF_IS_CUSTOM_URL = "isCustomUrl";
    private static final String PREF_CUSTOM_URL = "customUrl";

    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still fits in int arithmetic before widening
     * to long.
     */
    private static final long ONE_WEEK = 1000 * 60 * 60 * 24 * 7;
    private TextView skinBic;
    private TextView appCode;
    /**
     * Set while the spinner's first selection callback has not yet come. That callback only
     * reports the entry already chosen in setUpTestEnvironment, so it must not trigger a URL
     * change.
     */
    private boolean first = true;
    private boolean isCustomUrlSet = false;
    /**
     * Request code for the remove-PIN dialog opened by onChangeUrl and handled in
     * onPositiveButtonClicked.
     */
    private static final int DELETE_PIN_AND_INSTANCE = 1111;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        // The spinner is filled here, before onViewCreated attaches its listener, so its initial
        // selection already matches the current base URL.
        setUpTestEnvironment(view.findViewById(R.id.secret_choose_of_scheme));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        skinBic = v.findViewById(R.id.bic);
        // Only custom banks show an editable BIC; otherwise both the value and its title are
        // hidden.
        if (BanksHelper.isCustomBank()) {
            skinBic.setText(BanksHelper.getSkinBic());
            skinBic.setOnClickListener(this);
        } else {
            skinBic.setVisibility(View.GONE);
            v.findViewById(R.id.bic_title).setVisibility(View.GONE);
        }
        appCode = v.findViewById(R.id.app_code);
        appCode.setText(FakturaApp.getApplicationCode());
        appCode.setOnClickListener(this);
        v.findViewById(R.id.go_in_past).setOnClickListener(this);
        updatePanelTime();
        Switch pushEnabled = v.findViewById(R.id.push_enabled);
        pushEnabled.setEnabled(FcmRegisterHelper.checkPlayServicesAvailable(getContext()));
        pushEnabled.setChecked(FcmRegisterHelper.pushEnabled(getContext()));
        // The toggle only writes the "test_pek" preference; its initial state comes from
        // FcmRegisterHelper.pushEnabled.
        pushEnabled.setOnCheckedChangeListener(
                (buttonView, isChecked) -> FakturaApp.getPrefs().edit().putBoolean("test_pek", isChecked).apply()
        );
        final Spinner spinner = v.findViewById(R.id.secret_choose_of_scheme);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (first) {
                    first = false;
                } else {
                    String baseUrl = (String) parent.getItemAtPosition(position);
                    onChangeUrl(baseUrl);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        CheckBox isCustomUrlBox = v.findViewById(R.id.custom_check_box);
        EditText urlEdit = v.findViewById(R.id.custom_url);
        Button setUrl = v.findViewById(R.id.button_set);
        // The edit field shows the last saved custom URL, or the prefix string when none has been
        // saved.
        urlEdit.setText(FakturaApp.getPrefs().getString(
                PREF_CUSTOM_URL, getResources().getString(R.string.test_custom_url_prefix)
        ));
        isCustomUrlSet = FakturaApp.getPrefs().getBoolean(PREF_IS_CUSTOM_URL, false);
        if (isCustomUrlSet) {
            // A saved custom URL is kept only while it still equals the active base URL. If the
            // base URL has changed since, the flag is cleared in memory and in preferences, and
            // the spinner stays in control.
            if (FakturaApp.getPrefs().getString(PREF_CUSTOM_URL, "").equals(Request.getBaseUrl())) {
                changeUrlViewsAvailability(spinner, urlEdit, setUrl, true);
                isCustomUrlBox.setChecked(true);
            } else {
                isCustomUrlSet = false;
                FakturaApp.getPrefs().edit().putBoolean(PREF_IS_CUSTOM_URL, false).apply();
            }
        }
        setUrl.setOnClickListener(v1 -> {
            String url = urlEdit.getText().toString();
            // Only strings matching Patterns.WEB_URL are applied and saved; anything else leaves
            // the base URL unchanged and shows an error on the field.
            if (Patterns.WEB_URL.matcher(url).matches()) {
                urlEdit.setError(null);
                onChangeUrl(url);
                FakturaApp.getPrefs().edit().putBoolean(PREF_IS_CUSTOM_URL, true).putString(PREF_CUSTOM_URL, url).apply();
                isCustomUrlSet = true;
            } else {
                urlEdit.setError(getString(R.string.test_wrong_url));
            }
        });
        // Any click re-enables either the spinner or the custom field to match the box. If a
        // custom URL was applied, the click also drops it and switches back to the spinner's
        // currently selected scheme.
        isCustomUrlBox.setOnClickListener(v12 -> {
            changeUrlViewsAvailability(spinner, urlEdit, setUrl, isCustomUrlBox.isChecked());
            if (isCustomUrlSet) {
                isCustomUrlSet = false;
                FakturaApp.getPrefs().edit().remove(PREF_IS_CUSTOM_URL).apply();
                onChangeUrl(spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString());
            }
        });
        // Queues a layout request on the spinner to run after the current pass, once the listeners
        // and enabled states above are set.
        spinner.post(spinner::requestLayout);
    }

    @Override
    public void onClick(View v) {
        DialogFragment dialog = null;
        // The bic and app_code ids double as request codes: onPositiveClick looks the TextView up
        // by the same id to update it.
        switch (v.getId()) {
            case R.id.bic:
                dialog = ChangeTextDialog.create(
                        R.string.test_skin_bic,
                        skinBic.getText().toString(),
                        this,
                        skinBic.getId()
                );
                break;
            case R.id.app_code:
                dialog = ChangeTextDialog.create(
                        R.string.test_skin_app_code,
                        appCode.getText().toString(),
                        this,
                        appCode.getId()
                );
                break;
            // Shifts the three stored update timestamps back a week and then redraws the panel to
            // show the new values.
            case R.id.go_in_past:
                SharedPreferences preferences = FakturaApp.getPrefs();
                moveTimeToPast(preferences, "LAST_UPDATE_DATE_OF_DISCOUNTS_DB");
                moveTimeToPast(preferences, "LAST_UPDATE_DATE_OF_LOCATION_DB");
                moveTimeToPast(preferences, "LAST_UPDATE_DATE_OF_PFM");
                updatePanelTime();
                break;
        }
        if (dialog != null) {
            dialog.show(getLifecycleActivity().getSupportFragmentManager(), null);
        }
    }

    /**
     * Text-editing dialog whose title resource and initial text travel in its arguments under
     * "title" and "value". The edited text reaches the target fragment together with the target
     * request code.
     */
    public static class ChangeTextDialog extends DialogFragment {
        public androidx.fragment.app.FragmentActivity getLifecycleActivity() {
            return getActivity();
        }

        public static ChangeTextDialog create(int titleResId, String defaultText, Fragment fragment, int requestCode) {
            ChangeTextDialog dialog = new ChangeTextDialog();
            Bundle args = new Bundle();
            args.putInt("title", titleResId);
            args.putString("value", defaultText);
            dialog.setArguments(args);
            dialog.setTargetFragment(fragment, requestCode);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Bundle args = getArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
            builder.setTitle(args.getInt("title"));
            EditText editView = new EditText(getLifecycleActivity());
            editView.setText(args.getString("value"));
            // -1 for both dimensions is MATCH_PARENT.
            editView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            builder.setView(editView);
            builder.setPositiveButton(R.string.positive, (dialog, which) -> {
                // The target is cast to TestFragment, so this dialog only works with TestFragment
                // as its target.
                if (getTargetFragment() != null) {
                    ((TestFragment) getTargetFragment()).onPositiveClick(
                            getTargetRequestCode(), editView.getText().toString()
                    );
                }
            });
            builder.setNegativeButton(R.string.negative, null);
            return builder.create();
        }
    }

    /**
     * The request code is the id of the TextView being edited. The code first copies the new text
     * into that view, then saves it: the BIC under "skinBicForTest", the application code through
     * FakturaApp. Example: editing the BIC updates skinBic and its preference.
     */
    private void onPositiveClick(int requestCode, String newValue) {
        TextView origin = getView() == null ? null : getView().findViewById(requestCode);
        if (origin != null) {
            origin.setText(newValue);
        }
        // Both branches read the text back from the view. If the view is gone, origin is null and
        // the old text is what gets stored.
        if (requestCode == skinBic.getId()) {
            FakturaApp.getPrefs().edit().putString("skinBicForTest", skinBic.getText().toString()).apply();
        } else if (requestCode == appCode.getId()) {
            FakturaApp.setApplicationCode(appCode.getText().toString());
        }
    }

    /**
     * The spinner and the custom-URL controls are mutually exclusive. When custom entry is on, the
     * spinner is disabled and dimmed to 40% opacity.
     */
    private void changeUrlViewsAvailability(Spinner spinner, EditText urlEdit, Button setUrl, boolean isEnabled) {
        urlEdit.setEnabled(isEnabled);
        spinner.setEnabled(!isEnabled);
        setUrl.setEnabled(isEnabled);
        spinner.setAlpha(isEnabled ? .4f : 1f);
    }

    /**
     * Applies a new base URL to both Request and ApiProvider so that both request paths use it.
     */
    private void onChangeUrl(String baseUrl) {
        Toast.makeText(getContext(), getResources().getString(R.string.test_url_changed), Toast.LENGTH_SHORT).show();
        Request.setBaseUrl(baseUrl);
        ApiProvider.Companion.changeBaseUrl(baseUrl);
        RequestManager requestManager = RequestManager.from();
        SharedPreferences preferences = FakturaApp.getPrefs();
        // Removing the last update date and setting the max version to 0 makes checkNeedRequest
        // treat the location database as stale and fetch it from the new host.
        preferences
                .edit()
                .remove("LAST_UPDATE_DATE_OF_LOCATION_DB")
                .putLong("MAX_DB_VERSION_OF_LOCATION_DB", 0L) //set 0 for forced updating
                .apply();
        ObjectsLocationUpdate.checkNeedRequest(preferences, requestManager);
        // An existing instance id belongs to the previous host, so the user is offered to remove
        // it and the PIN. The answer arrives in onPositiveButtonClicked with
        // DELETE_PIN_AND_INSTANCE.
        if (!TextUtils.isEmpty(Session.getInstanceId())) {
            SimpleDialogFragment
                    .createBuilder(this)
                    .setPositiveButtonText(R.string.remove)
                    .setTargetFragment(this, DELETE_PIN_AND_INSTANCE)
                    .setMessage(R.string.test_message_delete_pin)
                    .show();
        }
    }

    private void setUpTestEnvironment(Spinner spinner) {
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.schemes));
        spinner.setAdapter(new ArrayAdapter<>(getLifecycleActivity(), R.layout.item_spinner, android.R.id.text1, list));
        // Preselects the scheme equal to the current base URL.
        spinner.setSelection(list.indexOf(Request.getBaseUrl()));
    }

    @Override
    public boolean onPositiveButtonClicked(int requestCode, Bundle args) {
        switch (requestCode) {
            // Clears the instance id, marks the user as having no PIN, drops the fingerprint-saved
            // PIN and, when a drawer menu exists, switches its entry fragment. The method returns
            // true only for this request code.
            case DELETE_PIN_AND_INSTANCE:
                Session.clearInstanceId();
                FakturaApp.getPrefs().edit().putBoolean("has_user_pin_code?", false).apply();
                FingerprintModule.clearSavedPin();
                DrawerMenuLayout drawerMenu = getDrawerMenu();
                if (drawerMenu != null) {
                    drawerMenu.changeEntryFragment();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onCancelButtonClicked(int requestCode) {
        return false;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.tester);
    }

    /**
     * Builds one line per timestamp, in order: discounts, map, PFM categories.
     */
    private void updatePanelTime() {
        if (getView() == null) return;
        TextView textView = getView().findViewById(R.id.time_panel);
        StringBuilder textPanel = new StringBuilder();
        SharedPreferences preferences = FakturaApp.getPrefs();
        addRowToTimeBuilder(
                textPanel,
                preferences,
                "LAST_UPDATE_DATE_OF_DISCOUNTS_DB",
                R.string.discounts
        );
        addRowToTimeBuilder(
                textPanel,
                preferences,
                "LAST_UPDATE_DATE_OF_LOCATION_DB",
                R.string.map
        );
        addRowToTimeBuilder(
                textPanel,
                preferences,
                "LAST_UPDATE_DATE_OF_PFM",
                R.string.test_pfm_categories
        );
        textView.setText(textPanel.toString());
    }

    private void addRowToTimeBuilder(StringBuilder builder, SharedPreferences preferences, String key, int titleResId) {
        builder.append(getContext().getString(titleResId));
        builder.append(": ");
        // A missing key reads as 0, so it is shown as the epoch time.
        Date date = new Date(preferences.getLong(key, 0L));
        builder.append(TimeUtils.formatTestTime(date));
        builder.append("\n");
    }

    /**
     * Keys that were never stored stay absent rather than being created with a negative value.
     * Example: 1,000,000,000,000 becomes 999,395,200,000.
     */
    private void moveTimeToPast(SharedPreferences preferences, String key) {
        if (preferences.contains(key)) {
            preferences.edit().putLong(key, preferences.getLong(key, 0L) - ONE_WEEK).apply();
        }
    }
}
