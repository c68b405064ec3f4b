/*
 * Shows a callback booking form with a theme, a date, a time slot and a note about the phone that
 * will be called. The form description is fetched from the server for a date: first today, then
 * each date the user picks. Each reply replaces the stored form and refreshes the time list. The
 * loaded form is kept in saved state, so a recreated screen builds it without a new request.
 * Submitting sends the collected fields together with the bank id from the arguments.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.CallBackRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.NoValidFormException;
import ru.taltavia.faktura.multibank.model.CallBackForm;
import ru.taltavia.faktura.multibank.model.CallbackTheme;
import ru.taltavia.faktura.multibank.model.forms.Callable;
import ru.taltavia.faktura.multibank.model.forms.ComboboxControl;
import ru.taltavia.faktura.multibank.model.forms.DateControl;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.TimeUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

/**
 * Fragment for displaying request for call back.
 */
public class CallbackFragment extends FormFragment implements Callable {

    // 364 days
    private static final long MAX_TIME_CALLBACK = (long) 364 * 24 * 60 * 60 * 1000;

    private static final String SAVED_FORM = "saved_form";//restores the loaded form
    private static final String BANK_ID = "acbaid";

    private CallBackForm form;
    private ComboboxControl themeControl;
    /**
     * Null until createForm adds it, which is why the form listener checks it before updating.
     */
    @Nullable
    private ComboboxControl timeControl;
    private DateControl dateControl;
    private Long headerBankId;
    private TextView commentText;

    public static Fragment newInstance(long acbaid) {
        CallbackFragment fragment = new CallbackFragment();
        Bundle args = new Bundle();
        args.putLong(BANK_ID, acbaid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        long now = new Date().getTime();
        dateControl = new DateControl(getContext());
        dateControl.setCurrentDate(null, false);
        // Allowed dates run from now to now plus 364 days, i.e. 31,449,600,000 ms; the long cast
        // on the constant keeps that product from overflowing int.
        dateControl.setPeriodDate(now, now + MAX_TIME_CALLBACK);
    }

    @Override
    protected void requestData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // getLong yields 0 when the key is absent; the id is null only when there are no arguments
        // at all.
        headerBankId = args == null ? null : args.getLong(BANK_ID);
        form = savedInstanceState == null
                ? null
                : (CallBackForm) savedInstanceState.getParcelable(SAVED_FORM);

        // A restored form skips the fetch; otherwise today's date, formatted for the server,
        // requests the initial form.
        if (form == null) {
            sendDataRequest(TimeUtils.formatServerDate(new Date()));
        }
        viewsState.setBtnText(R.string.call_me_back);
    }

    @Override
    protected void createForm() throws NoPayAccountsException, NoValidFormException {
        // Refuses to build with a server-error message when no form has been loaded yet or it is
        // not valid.
        if (form == null || !form.isValid()) {
            throw new NoValidFormException(getString(R.string.server_error_code_1));
        }
        List<?> themes = form.getThemes();
        // The theme combobox exists only when themes do, so themeControl may stay null and the
        // theme callback is wired only in that case.
        if (themes != null && !themes.isEmpty()) {
            themeControl = formLayout.addCombobox(Field.newCombobox("theme", R.string.callback_subject,
                    null, true, null))
                    .validateLoadedData(form.getThemes());
        }

        Field dateField = Field.newDate("date", R.string.callback_date,
                true, true, null);
        // Each date change fetches the form again for the new date; FormRequestListener then
        // refreshes the time choices.
        formLayout.addControl(dateControl, dateField)
                .setChangeListener(index -> sendDataRequest(dateControl.getValue()));

        // The time combobox is always added but hidden without times, so a later reply for another
        // date can fill and show it.
        List timeList = hasTimeList() ? form.getTimes() : null;
        timeControl = formLayout.addCombobox(Field.newCombobox("time", R.string.callback_time,
                timeList, true, null));
        timeControl.setVisibility(hasTimeList() ? View.VISIBLE : View.GONE);

        commentText = formLayout.addText(null);

        if (themeControl != null) {
            themeControl.setCallable(this);
            // Called once so the comment for the initially selected theme shows immediately.
            methodToPass();
        }

        if (!TextUtils.isEmpty(form.getPhone())) {
            formLayout.addToLayout(UiUtils.getSpace(getContext(), Metrics.EDGE_MARGIN));
            TextView text = formLayout.addText(UiUtils.getHtmlFromString(
                    getString(R.string.we_callback_you, form.getPhone())));
            if (FakturaApp.isLiteMode()) text.setTextColor(Color.WHITE);
        }

    }

    private void sendDataRequest(String date) {
        Request request = CallBackRequest.requestForm(headerBankId, date);
        sendRequest(request.addListener(new FormRequestListener(this)));
    }

    private boolean hasTimeList() {
        return form.getTimes() != null && !form.getTimes().isEmpty();
    }

    @Override
    public void methodToPass() {
        // Only a CallbackTheme selection updates the comment; any other selection leaves the
        // previous text.
        ComboboxAdapter.IItem theme = themeControl.getSelectItem();
        if (theme instanceof CallbackTheme) {
            commentText.setText(((CallbackTheme) theme).getComment());
        }
    }

    @Override
    public void setTitle() {
        setTitle(R.string.book_callback);
    }

    @Override
    protected Request createRequest() {
        // Submits all form fields, keyed by their names such as theme, date and time, with the
        // bank id.
        return CallBackRequest.action(headerBankId, formLayout.getFields());
    }

    @Override
    public String getConfirmMessage() {
        return getString(R.string.request_for_call_back_is_accepted);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_call_back", null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The form is saved even when it is null because no reply has arrived yet.
        outState.putParcelable(SAVED_FORM, form);
    }

    protected static class FormRequestListener extends InsteadOfContentRequestListener<CallbackFragment> {

        FormRequestListener(CallbackFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(@NonNull Bundle bundle) {
            // Replaces the stored form with the reply, then calls checkForm; the time combobox is
            // refreshed only if createForm has already added it.
            ViewStateInterface viewState = getViewState();
            if (viewState != null) viewState.progressHide();

            fragment.form = bundle.getParcelable("json/callBackForm");
            fragment.checkForm();
            ComboboxControl tc = fragment.timeControl;
            if (tc != null) {
                tc.validateLoadedData(fragment.form.getTimes());
                tc.setVisibility(fragment.hasTimeList() ? View.VISIBLE : View.GONE);
            }
        }

    }


}
