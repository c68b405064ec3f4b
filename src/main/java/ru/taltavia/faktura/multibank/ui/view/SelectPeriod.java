/*
 * A compound view that holds a date range as two calendars, shows its name, lets the user move it
 * month by month or pick a range in a dialog, and reports each change to a fragment. Every
 * constructor starts both calendars at the current moment, and initializeViews then moves from to
 * day 1, so the default range runs from the first of this month to now. Month arrows and dialog
 * results all go through updateData, which sets the label and the arrows and then calls the
 * fragment if it implements OnDateChangedListener. The same fragment, stored by
 * setOnDateChangedListener, also shows the dialog and receives the search screen.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.TotalAmount;
import ru.taltavia.faktura.multibank.ui.dialog.calendar.PeriodDialog;
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PfmFilterFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PfmSearchFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.PeriodUtils;
import ru.taltavia.faktura.multibank.util.TimeUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class SelectPeriod extends FrameLayout implements PeriodDialog.OnDateSetListener, View.OnClickListener {
    private final int BIG_WORD = 10;
    private TextView selectedPeriod;
    private Calendar from;
    private Calendar to;
    private ViewGroup totalContainer;
    private ViewGroup calendarContainer;
    private ImageView calendarBtn;
    private ImageView nextBtn;
    private ImageView backBtn;
    private ImageView searchBtn;
    private TextView searchBtnText;
    private TextView helperText;
    private BaseFragment listener;
    /**
     * Label computed by setCalendarVisibility(true); onDateSet shows it again when the dialog
     * returns an empty period and the range resets.
     */
    private String startPeriodText = "";

    private Boolean isNewDesigin = false;

    public SelectPeriod(Context context, AttributeSet attrs) {
        super(context, attrs);
        from = new GregorianCalendar();
        to = new GregorianCalendar();
        initializeViews(context);
    }

    public SelectPeriod(Context context) {
        super(context);
        from = new GregorianCalendar();
        to = new GregorianCalendar();
        initializeViews(context);
    }

    public SelectPeriod(Context context, Boolean isNewDesigin) {
        super(context);
        from = new GregorianCalendar();
        to = new GregorianCalendar();
        this.isNewDesigin = isNewDesigin;
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.statement_select_period, this);

        totalContainer = (ViewGroup) findViewById(R.id.card_actions);
        calendarContainer = (ViewGroup) findViewById(R.id.calendar_container);

        selectedPeriod = (TextView) findViewById(R.id.selected_period);
        calendarBtn = (ImageView) calendarContainer.findViewById(R.id.calendar_btn);
        helperText = (TextView) findViewById(R.id.helper_text);
        searchBtn = (ImageView) findViewById(R.id.search_button);
        searchBtnText = (TextView) findViewById(R.id.search_button_text);
        searchBtn.setOnClickListener(SelectPeriod.this);
        searchBtnText.setOnClickListener(SelectPeriod.this);

        nextBtn = (ImageView) findViewById(R.id.next);
        nextBtn.setOnClickListener(this);
        backBtn = (ImageView) findViewById(R.id.back);
        backBtn.setOnClickListener(this);

        findViewById(R.id.period_divider).setVisibility(View.INVISIBLE);

        // In lite mode the label turns white and the calendar and arrow icons are tinted with the
        // dark toolbar color.
        if(FakturaApp.isLiteMode()){
            selectedPeriod.setTextColor(Color.WHITE);
            calendarBtn.setColorFilter(UiUtils.TOOLBAR_BG_DARK_COLOR, PorterDuff.Mode.SRC_IN);
            nextBtn.setColorFilter(UiUtils.TOOLBAR_BG_DARK_COLOR, PorterDuff.Mode.SRC_IN);
            backBtn.setColorFilter(UiUtils.TOOLBAR_BG_DARK_COLOR, PorterDuff.Mode.SRC_IN);
        }

        // Only from is moved to day 1; to keeps today's date and time of day.
        from.set(Calendar.DAY_OF_MONTH, 1);
    }

    public void setHelperText(int res) {
        helperText.setText(res);
    }

    public void hideTotalSum() {
        totalContainer.setVisibility(View.GONE);
        totalContainer.removeAllViews();
    }

    /**
     * When the calendar is shown, the label is filled from the current range and the container
     * opens the period dialog on click; otherwise only the calendar icon is hidden and the
     * container gets no click handler. Only the search icon follows isOperationAvailable, not its
     * text.
     */
    public void setCalendarVisibility(boolean showCalendar, boolean isOperationAvailable) {
        if (showCalendar) {
            startPeriodText = PeriodUtils.getNameForPeriod(getContext(), false, from, to);
            selectedPeriod.setText(startPeriodText);
            calendarContainer.setOnClickListener(this);
        } else {
            calendarBtn.setVisibility(View.GONE);
        }
        searchBtn.setVisibility(isOperationAvailable ? VISIBLE : GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
            case R.id.next:
                // Both ends shift by one month, in the same direction; with from on day 1 it stays
                // on day 1.
                from.add(Calendar.MONTH, view.getId() == R.id.next ? 1 : -1);
                to.add(Calendar.MONTH, view.getId() == R.id.next ? 1 : -1);
                // The end is then pinned: in the current month to today, otherwise to the month's
                // last day. Example: stepping back from March 1–15, with March current, gives
                // February 1 to February 28, or 29 in a leap year.
                if (TimeUtils.isCurrentMonth(to)) {
                    to.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                } else {
                    to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                String period = PeriodUtils.getNameForPeriod(getContext(), false, from, to);
                updateData(period);
                break;
            case R.id.calendar_container:
                // The dialog is shown only when a fragment is set and its getLifecycleActivity()
                // returns non-null.
                if (listener != null && listener.getLifecycleActivity() != null) {
                    PeriodDialog dialog = new PeriodDialog();
                    dialog.setListener(this);
                    // For a single-month range the dialog receives 0 for both bounds; for any
                    // other range it receives both millisecond values.
                    dialog.setPeriod(isOneMounth() ? 0 : from.getTimeInMillis(),
                            !isOneMounth() ? to.getTimeInMillis() : 0, from.toString(), true);
                    dialog.show(listener.getChildFragmentManager(), "up");
                    dialog.updateDate(from);
                }
                break;
            case R.id.search_button:
            case R.id.search_button_text:
                // The search screen gets the fragment as its host only if the fragment implements
                // PfmFilterFragment.Host, otherwise null.
                listener.innerClick(PfmSearchFragment.newInstance(listener instanceof PfmFilterFragment.Host ? (PfmFilterFragment.Host) listener : null));
                break;
        }
    }

    private boolean isOneMounth() {
        return from != null && PeriodUtils.isOneMonth(from, to);
    }

    /**
     * Hides the totals row when both lists are null or empty. Otherwise an empty side shows zero
     * in the given currency, and for a non-empty side setSum is called once per entry, in list
     * order.
     */
    public void setPfmAmounts(List<TotalAmount> minApplic, List<TotalAmount> plusApplic, Currency currency) {
        if ((minApplic == null || minApplic.isEmpty()) && (plusApplic == null || plusApplic.isEmpty())) {
            totalContainer.setVisibility(View.GONE);
        } else {
            totalContainer.setVisibility(View.VISIBLE);

            SumTextView creditSum = (SumTextView) totalContainer.findViewById(R.id.plusSum);
            SumTextView debitSum = (SumTextView) totalContainer.findViewById(R.id.minusSum);

            if (plusApplic != null && !plusApplic.isEmpty()) {
                for (TotalAmount totalAmount : plusApplic) {
                    creditSum.setSum(totalAmount.getAmount(), totalAmount.getCurrency());
                }
            } else {
                creditSum.setSum(0d, currency);
            }

            // Debit amounts are forced to be non-positive: 250.0 is shown as -250.0, and -250.0
            // stays as it is.
            if (minApplic != null && !minApplic.isEmpty()) {
                for (TotalAmount totalAmount : minApplic) {
                    double amount = totalAmount.getAmount();
                    if (amount > 0) {
                        amount = -amount;
                    }
                    debitSum.setSum(amount, totalAmount.getCurrency());
                }
            } else {
                debitSum.setSum(0d, currency);
            }
        }
    }

    /**
     * Builds a sum view for a flexbox row, with a left edge margin and the credit or debit color
     * applied to all its text.
     */
    private SumTextView getSumTextView(boolean isCredit) {
        Context context = getContext();
        SumTextView sum = new SumTextView(context);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Metrics.EDGE_MARGIN;
        sum.setLayoutParams(params);
        int color = ContextCompat.getColor(context, isCredit ? R.color.credit_color : R.color.debit_color);
        sum.setAllColors(color);
        return sum;
    }

    /**
     * The fragment is told about the current range at once, with the label's current text, so it
     * can load data without waiting for user input.
     */
    public void setOnDateChangedListener(BaseFragment listener) {
        this.listener = listener;
        if (listener instanceof OnDateChangedListener) {
            ((OnDateChangedListener) listener).onDateChanged(from.getTime(), to.getTime(),
                    selectedPeriod.getText().toString());
        }
    }

    /**
     * Recomputes the name from the range, so after a dialog choice it can differ from the label
     * text, which holds the dialog's own period string.
     */
    @Override
    public String toString() {
        return PeriodUtils.getNameForPeriod(getContext(), false, from, to);
    }

    @Override
    public void onDateSet(String period, long fromInMillis, long toInMillis) {
        // An empty or null period resets the range to the first of this month through now and
        // restores the saved starting label; otherwise the dialog's milliseconds are written into
        // the existing calendars.
        if (TextUtils.isEmpty(period)) {
            String name = startPeriodText;
            from = new GregorianCalendar();
            from.set(Calendar.DAY_OF_MONTH, 1);
            to = new GregorianCalendar();

            updateData(name);
            backBtn.setVisibility(View.VISIBLE);
        } else {
            from.setTimeInMillis(fromInMillis);
            to.setTimeInMillis(toInMillis);

            updateData(period);
        }
    }

    /**
     * A single-month range shows the back arrow and hides the next arrow while to is in the
     * current month, so paging cannot go past it. Any other range hides both arrows and indents
     * the label by padding_medium. The fragment is notified last, with the new dates and name.
     */
    public void updateData(String name) {
        selectedPeriod.setText(name);

        if (PeriodUtils.isOneMonth(from, to)) {
            nextBtn.setVisibility(!TimeUtils.isCurrentMonth(to) ? View.VISIBLE : View.GONE);
            backBtn.setVisibility(View.VISIBLE);
            selectedPeriod.setPadding(0, 0, 0, 0);

        } else {
            nextBtn.setVisibility(View.GONE);
            backBtn.setVisibility(View.GONE);
            selectedPeriod.setPadding((int) getContext().getResources().getDimension(R.dimen.padding_medium), 0, 0, 0);
        }

        if (listener instanceof OnDateChangedListener) {
            ((OnDateChangedListener) listener).onDateChanged(from.getTime(), to.getTime(), name);
        }
    }

    /**
     * Implemented by the fragment passed to setOnDateChangedListener to receive the range and its
     * label.
     */
    public interface OnDateChangedListener {
        void onDateChanged(Date from, Date to, String periodName);
    }
}
