/*
 * Offers five opening-hours choices as clickable views in an AlertDialog and passes the matching
 * WorkTime to the target fragment when it implements WorkTimeListener. Each handled click sends a
 * dialog analytics event, calls changeWorkTime and picks a label, which is then logged as a
 * "click_working_hours" event with an "item_id" parameter. The "no matter" choice passes null and
 * the custom-time choice passes CUSTOM_DATE. The dialog dismisses on every click, even when no
 * listener is present.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.map.Filter.WorkTime;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Диалог выбора режима работы.
 *
 */
public class ChooseWorkTimeDialog extends BaseAnalyticDialog implements View.OnClickListener {

    /**
     * Implemented by the target fragment; it receives null for the "no matter" choice.
     */
    public interface WorkTimeListener {
        void changeWorkTime(WorkTime workTime);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_work_time, null, false);
        // All five option views share this dialog as their click listener; onClick tells them
        // apart by view id.
        v.findViewById(R.id.now).setOnClickListener(this);
        v.findViewById(R.id.round).setOnClickListener(this);
        v.findViewById(R.id.weekend).setOnClickListener(this);
        v.findViewById(R.id.custom_time).setOnClickListener(this);
        v.findViewById(R.id.no_matter).setOnClickListener(this);

        return new AlertDialog.Builder(getLifecycleActivity()).setView(v).create();
    }

    @Override
    public void onClick(View v) {
        // Without a target fragment implementing WorkTimeListener nothing is sent, label stays
        // null and the dialog just closes.
        WorkTimeListener listener = getTargetFragment() instanceof WorkTimeListener ? (WorkTimeListener) getTargetFragment() : null;
        String label = null;
        if (listener != null) {
            // A view id outside these five cases leaves label null, so no working-hours event is
            // logged.
            switch (v.getId()) {
                case R.id.custom_time:
                    sendAnalyticsDialogEvent(getString(R.string.filter_work_on_the_weekend));
                    listener.changeWorkTime(WorkTime.CUSTOM_DATE);
                    label = getString(R.string.filter_work_choose_date);
                    break;
                case R.id.no_matter:
                    sendAnalyticsDialogEvent(getString(R.string.filter_work_on_the_weekend));
                    listener.changeWorkTime(null);
                    label = getString(R.string.filter_work_no_matter);
                    break;
                case R.id.now:
                    sendAnalyticsDialogEvent(getString(R.string.filter_work_now));
                    listener.changeWorkTime(WorkTime.NOW);
                    label = getString(R.string.filter_work_now);
                    break;
                case R.id.round:
                    sendAnalyticsDialogEvent(getString(R.string.filter_work_around_the_clock));
                    listener.changeWorkTime(WorkTime.ROUND_THE_CLOCK);
                    label = getString(R.string.filter_work_around_the_clock);
                    break;
                case R.id.weekend:
                    sendAnalyticsDialogEvent(getString(R.string.filter_work_on_the_weekend));
                    listener.changeWorkTime(WorkTime.WEEKEND);
                    label = getString(R.string.filter_work_on_the_weekend);
                    break;
            }
        }
        // The extra event fires only when a case above matched, e.g. tapping "now" logs item_id
        // set to the filter_work_now string.
        if (label != null) {
            Analytics.logEventPushWithParameter("click_working_hours", "item_id", label);
        }
        dismiss();
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return true;
    }

    @Override
    public String getTitleAnalytics() {
        return getString(R.string.filter_work);
    }

    /**
     * Returns a fixed host name in place of the base class's value.
     */
    @Override
    protected String getHostFragmentName() {
        return "MapFilterFragment";
    }
}
