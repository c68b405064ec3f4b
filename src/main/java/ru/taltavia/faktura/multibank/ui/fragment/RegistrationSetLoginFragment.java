/*
 * One registration step: the user chooses a login, it is sent to the server, and on success the
 * login is saved and the flow moves on to setting a password. The FormFragment base drives the
 * screen: createForm builds the fields, createRequest turns the text box value into a
 * RegisterLoginRequest, and getVerifyListener supplies the listener that handles the reply.
 * requestData is empty, so nothing is loaded before the form is shown.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.RegisterLoginRequest;
import ru.taltavia.faktura.multibank.model.RegistrationType;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public class RegistrationSetLoginFragment extends FormFragment {

    /**
     * Upper bound enforced by the login field's validator.
     */
    private static final int MAX_LENGTH = 35;
    private TextboxControl login;

    /**
     * Reads the RegistrationType stored under "json/register"; with no arguments or no type, the
     * registration counts as not outer.
     */
    private boolean isOuterRegistration() {
        boolean isOuterRegistration = false;
        Bundle b = getArguments();
        if (b != null) {
            RegistrationType regType = b.getParcelable("json/register");
            if (regType != null && regType.isOuterRegistration()) {
                isOuterRegistration = true;
            }
        }
        return isOuterRegistration;
    }

    @Override
    protected void requestData(Bundle data) {
    }

    @Override
    protected void createForm() {
        TextView descr = new TextView(getContext());
        descr.setText(R.string.registration_invent_login);
        UiUtils.setStyleCompat(descr, R.style.MediumPrimary);
        descr.setPadding(Metrics.EDGE_MARGIN, 0, 0, Metrics.ITEM_INDENT);
        formLayout.addView(descr);
        login = formLayout.addTextbox(getLoginField());
        // The temporary-password note is shown only for registrations that are not outer.
        if (!isOuterRegistration()) {
            TextView description = new TextView(getContext());
            description.setText(R.string.registration_sent_temp_pass);
            UiUtils.setStyleCompat(description, R.style.HelperText);
            description.setPadding(Metrics.EDGE_MARGIN, 0, 0, Metrics.ITEM_INDENT);
            formLayout.addView(description);
        }
        viewsState.setBtnText(R.string.registration_set_login_btn);
    }

    @Override
    protected Request createRequest() {
        // Relies on createForm having already assigned login.
        return new RegisterLoginRequest(login.getValue());
    }

    @Override
    protected RequestListener getVerifyListener() {
        return new SetLoginListener(this);
    }

    @Override
    public void setTitle() {
        setTitle(R.string.registration_set_login);
    }

    private Field getLoginField() {
        Field loginField = Field.newTextbox(R.string.registration_set_login_field, null, false, false, true);
        loginField.addValidator(Validator.maxLength(MAX_LENGTH));
        return loginField;
    }

    protected static class SetLoginListener extends OverContentRequestListener<RegistrationSetLoginFragment> {

        SetLoginListener(RegistrationSetLoginFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle result) {
            // If the fragment is already detached, the reply is dropped and nothing is saved.
            MainActivity activity = (MainActivity) fragment.getLifecycleActivity();
            if (activity == null) {
                return;
            }
            // Stores the chosen login and turns off the greetings page before navigating.
            FakturaApp.getPrefs().edit()
                    .putString("fragment_login", fragment.login.getValue())
                    .putBoolean("greetings_fragment_show_greetings_page", false)
                    .apply();
            // Pops the back stack first, then replaces the last fragment, passing the same
            // arguments so the password screen receives the registration type.
            activity.getSupportFragmentManager().popBackStackImmediate();
            activity.replaceLastFragment(ChangePasswordFragment.fromRegistration(fragment.getArguments()));
        }

    }

}
