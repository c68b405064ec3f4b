/*
 * Shows a date, or a from-to period, picked in a PeriodDialog, and converts it to and from a
 * "since#until" string. dateSince is always created in findViews; dateUntil exists only for PERIOD
 * fields or after setDefValues, and its null marks single-date mode in getValue, onDateSet and
 * validation. hideDayForPeriod starts true, so setDefValue snaps dates to the first of the month;
 * setDefValues turns it off and keeps exact dates. Validation is skipped while read-only or not
 * visible.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.dialog.calendar.PeriodDialog;
import ru.taltavia.faktura.multibank.util.PeriodUtils;
import ru.taltavia.faktura.multibank.util.TimeUtils;

public class PeriodControl extends ValidateControl implements View.OnClickListener, PeriodDialog.OnDateSetListener {
    private TextView value;
    private View container;
    private boolean hideDayForPeriod = true;
    private Calendar dateSince;
    private Calendar dateUntil;
    private String controlTag = "defTag";

    public PeriodControl(Context context) {
        this(context, null);
    }

    public PeriodControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeriodControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null or empty keeps the current tag; returns this for chaining.
     */
    public PeriodControl setControlTag (String tag) {
        if (tag != null && !tag.isEmpty()) {
            this.controlTag = tag;
        }
        return this;
    }

    protected void findViews() {
        container = findViewById(R.id.container);
        value = (TextView) findViewById(R.id.value);
        dateSince = new GregorianCalendar();
    }

    @Override
    protected int getLayout() {
        return R.layout.form_date;
    }

    @Override
    public void setField(Field field) {
        if (field.getInput() == Field.Input.PERIOD) {
            dateUntil = new GregorianCalendar();
        }
        super.setField(field);
        // Falls back to the field name when no hint is set; updateValue(null) then starts with an
        // empty value.
        value.setHint(TextUtils.isEmpty(field.getHint()) ? field.getName() : field.getHint());
        updateValue(null);
    }

    private void updateValue(@Nullable String valueDate) {
        // The label is hidden while the value is empty and the label text equals the hint, so the
        // same words don't show twice.
        name.setVisibility(TextUtils.isEmpty(valueDate) && name.getText().equals(value.getHint()) ?
                INVISIBLE : VISIBLE);
        value.setText(valueDate);
    }

    @Override
    public void setDefValue(String s) {
        // Does nothing once setDefValues has switched off month mode. A missing since date
        // defaults to now and a missing end to the first of next month; the text is shown only
        // when a since date was given.
        if (hideDayForPeriod) {
            Date[] dates = getDefault(s);
            dateSince.setTime(dates[0] == null ? new Date() : dates[0]);
            dateSince.set(Calendar.DAY_OF_MONTH, 1);
            if (dateUntil != null) {
                dateUntil.setTime(dates[1] == null ? new Date() : dates[1]);
                dateUntil.set(Calendar.DAY_OF_MONTH, 1);
                if (dates[1] == null) {
                    // Calendar is lenient by default, so month 12 rolls into January of the next
                    // year; the same holds in setDefValues.
                    dateUntil.set(Calendar.MONTH, dateUntil.get(Calendar.MONTH) + 1);
                }
            }
            if (dates[0] != null) {
                updateValue(PeriodUtils.getNameForPeriod(getContext(), hideDayForPeriod, dateSince, dateUntil));
            }
        }
    }

    public void setDefValues(String defDateSince, String defDateUntil) {
        hideDayForPeriod = false;
        Date dateSince = defDateSince == null ? null : TimeUtils.parseDateFromServer(defDateSince);
        this.dateSince.setTime(dateSince == null ? new Date() : dateSince);
        Date dateUntil = defDateUntil == null ? null : TimeUtils.parseDateFromServer(defDateUntil);
        // Always creates dateUntil, so the control switches to period mode even for a non-PERIOD
        // field.
        this.dateUntil = new GregorianCalendar();
        if (dateUntil == null) {
            this.dateUntil.setTime(new Date());
            this.dateUntil.set(Calendar.MONTH, this.dateUntil.get(Calendar.MONTH) + 1);
        } else {
            this.dateUntil.setTime(dateUntil);
        }
        updateValue(PeriodUtils.getNameForPeriod(getContext(), hideDayForPeriod, this.dateSince, this.dateUntil));
    }

    @Nullable
    public String getPeriodBegin() {
        return dateSince == null ? null : TimeUtils.formatDate(dateSince.getTime());
    }

    @Nullable
    public String getPeriodEnd() {
        return dateUntil == null ? null : TimeUtils.formatDate(dateUntil.getTime());
    }

    protected void setReadOnly(boolean readOnly) {
        // Only the editable branch sets the click listener that opens the dialog.
        if (readOnly) {
            value.setEnabled(false);
            divider.setVisibility(GONE);
            findViewById(R.id.calendar_btn).setVisibility(GONE);
        } else {
            container.setOnClickListener(this);
        }
        setInverseReadOnlyState(container, readOnly);
    }

    /**
     * Splits "since#until": "a#b" gives both dates, "a" or "a#" only the first, "#b" only the
     * second, and empty input neither.
     */
    private Date[] getDefault(String s) {
        Date[] dates = new Date[2];
        if (TextUtils.isEmpty(s)) return dates;
        String[] split = s.split("#");
        if (split.length > 0) {
            dates[0] = TextUtils.isEmpty(split[0]) ? null : TimeUtils.parseDateFromServer(split[0]);
            if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
                dates[1] = TimeUtils.parseDateFromServer(split[1]);
            }
        }
        return dates;
    }

    @Override
    public String getValue() {
        // Null while nothing is shown, even though dateSince always holds a date. Output uses the
        // same "#" separator that getDefault parses.
        if (TextUtils.isEmpty(value.getText().toString())) return null;
        StringBuilder sb = new StringBuilder(TimeUtils.formatServerDate(dateSince.getTime()));
        return dateUntil == null ? sb.toString() : sb.append("#")
                .append(TimeUtils.formatServerDate(dateUntil.getTime())).toString();
    }

    @Override
    protected boolean isReadOnly() {
        return !value.isEnabled();
    }

    public boolean validate() {
        if (!checkValidators()) {
            return true;
        }

        String val = getValue();
        String error = Validator.validate(getContext(), validators, val, Field.Input.PERIOD, false);
        if (!TextUtils.isEmpty(error)) {
            showError(error);
            return false;
        } else if (val != null && dateUntil != null && dateUntil.before(dateSince)) {
            showError(getContext().getString(R.string.incorrect_period));
            return false;
        }
        hideError();
        return true;
    }

    protected boolean checkValidators() {
        return !isReadOnly() && getVisibility() == VISIBLE;
    }

    @Override
    public void onDateSet(String date, long dateSince, long dateUntil) {
        // The displayed text comes from the dialog as is; the end time is dropped in single-date
        // mode. onChangeEvent runs last so listeners see the new dates.
        updateValue(date);
        this.dateSince.setTimeInMillis(dateSince);
        if (this.dateUntil != null) {
            this.dateUntil.setTimeInMillis(dateUntil);
        }
        onChangeEvent();
    }

    @Override
    public void onClick(View v) {
        PeriodDialog periodDialog = new PeriodDialog();
        periodDialog.setListener(this);
        // The dialog opens with no preset period; only the tag is passed.
        periodDialog.setPeriod(null, null, controlTag, false);
        periodDialog.show(fragment.getLifecycleActivity().getSupportFragmentManager(), "up");
    }
}
