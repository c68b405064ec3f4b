package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.taltavia.faktura.multibank.ui.dialog.calendar.CalendarDialog;
import ru.taltavia.faktura.multibank.ui.dialog.calendar.CalendarViewModel;
import ru.taltavia.faktura.multibank.util.TimeUtils;

/**
 * A date field: a tap opens the calendar, the chosen date is shown to the user and sent in the
 * server's format. The bounds of the period and the last chosen date are kept per control tag.
 */
public class DateControl extends ClickableTextboxControl {
    private static final String DIALOG_TAG = "date_control_dialog";
    public Calendar date;
    private String controlTag;
    private FragmentActivity activity;

    public DateControl(Context context) {
        super(context);
    }

    public DateControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setControlTag(String tag) {
        this.controlTag = tag;
    }

    /**
     * Keeps the last chosen date of this control under the given tag (for the next opening).
     */
    public void initSaveData(FragmentActivity activity, String tag) {
        this.activity = activity;
        this.controlTag = tag;
    }

    private FragmentActivity getActivity() {
        if (activity != null) return activity;
        // a control made by its screen without the form's fragment (the callback's date) has the activity as context
        if (fragment == null && getContext() instanceof FragmentActivity) return (FragmentActivity) getContext();
        return fragment == null ? null : fragment.getLifecycleActivity();
    }

    /**
     * Shows the given date (or nothing for null); with notify the change is reported.
     */
    public void setCurrentDate(Date current, boolean notify) {
        if (current == null) {
            date = null;
            value.setText(null);
        } else {
            date = new GregorianCalendar();
            date.setTime(current);
            setHackTextOnControl(TimeUtils.formatUserDate(current));
        }
        updateDefValue();
        if (notify) onChangeEvent();
    }

    /**
     * The dates that may be chosen, in ms.
     */
    public void setPeriodDate(long minDate, long maxDate) {
        FragmentActivity a = getActivity();
        if (controlTag == null) controlTag = String.valueOf(getId());
        if (a != null) {
            ViewModelProviders.of(a).get(CalendarViewModel.class).setPeriodDate(controlTag, minDate, maxDate);
        }
    }

    /**
     * Shows the text in the field without treating it as typed.
     */
    protected void setHackTextOnControl(String text) {
        value.setText(text);
        hideError();
    }

    /**
     * The value sent is the chosen date in the server's format.
     */
    protected void updateDefValue() {
        defValue = date == null ? null : TimeUtils.formatServerDate(date.getTime());
    }

    @Override
    public void setDefValue(String def) {
        defValue = def;
        Date parsed = TextUtils.isEmpty(def) ? null : TimeUtils.parseDateFromServer(def);
        if (parsed != null) {
            date = new GregorianCalendar();
            date.setTime(parsed);
            value.setText(TimeUtils.formatUserDate(parsed));
        }
    }

    @Override
    public String getValue() {
        return date == null ? null : TimeUtils.formatServerDate(date.getTime());
    }

    protected void showDialog() {
        FragmentActivity a = getActivity();
        if (a == null || a.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) != null) return;
        CalendarDialog dialog = new CalendarDialog();
        // an empty field opens the calendar on today and gets its date only when a day is picked
        dialog.setDateControl(date == null ? null : this);
        dialog.setDateControlTag(controlTag);
        dialog.setListner(time -> {
            if (date == null) date = new GregorianCalendar();
            date.setTimeInMillis(time);
            setHackTextOnControl(TimeUtils.formatUserDate(date.getTime()));
            updateDefValue();
            onChangeEvent();
            return kotlin.Unit.INSTANCE;
        });
        dialog.show(a.getSupportFragmentManager(), DIALOG_TAG);
    }

    @Override
    public void onClick(View v) {
        showDialog();
    }
}
