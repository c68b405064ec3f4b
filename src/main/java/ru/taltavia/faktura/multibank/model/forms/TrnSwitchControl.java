/*
 * Adds editable card limits to the checkbox: addLimitsViews creates one LimitTextboxControl per
 * limit of a category and remembers the limit beside it. Later calls compare each typed value with
 * the remembered one to tell whether anything changed and to build request entries for the changed
 * limits; after a save, the typed values are copied back and become the new baseline. validate
 * checks the switch and every visible limit field.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.ControlCardLimitRequest;
import ru.taltavia.faktura.multibank.model.CardSecurity;

/**
 * A card permission (payments abroad, on the internet, ...) as a switch, with the limits of its
 * category under it: one field per limit period, holding the limit the client sets.
 */
public class TrnSwitchControl extends CheckboxControl {
    private LinearLayout limitsContainer;
    /**
     * limitControls and limits are parallel lists: index i of one always belongs to index i of the
     * other, because both are appended together.
     */
    private final List<LimitTextboxControl> limitControls = new ArrayList<>();
    private final List<CardSecurity.Limit> limits = new ArrayList<>();

    public TrnSwitchControl(Context context) {
        super(context);
    }

    public TrnSwitchControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For a category with limits and no permission: only the limits are shown.
     */
    public void hideSwitch() {
        checkBox.setVisibility(GONE);
    }

    public void addLimitsViews(CardSecurity.LimitCategory category) {
        if (category == null || category.getLimits() == null) return;
        if (limitsContainer == null) {
            limitsContainer = new LinearLayout(getContext());
            limitsContainer.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) getChildAt(0)).addView(limitsContainer);
        }
        for (CardSecurity.Limit limit : category.getLimits()) {
            LimitTextboxControl control = new LimitTextboxControl(getContext());
            control.setName(limit.getName());
            control.setTag(R.id.tag_req_key, limit.getPeriod());
            control.setCurrentLimit(limit.getCurrent(), limit.getValue(), limit.getMax(), limit.getCurrency());
            if (limit.getValue() != null) control.setDefValue(String.valueOf(limit.getValue()));
            control.setFragment(fragment);
            control.setCallable(callable);
            limitsContainer.addView(control);
            limitControls.add(control);
            limits.add(limit);
        }
    }

    private Double valueOf(int index) {
        return limitControls.get(index).getDoubleValue();
    }

    private static boolean same(Double a, Double b) {
        // Two limits count as equal when both are null or they differ by less than 0.005, so
        // 100.004 matches 100 and 100.01 does not; null against a number counts as a change.
        return a == null ? b == null : b != null && Math.abs(a - b) < 0.005;
    }

    public boolean hasChangedLimits(CardSecurity.LimitCategory category) {
        for (int i = 0; i < limits.size(); i++) {
            if (!same(valueOf(i), limits.get(i).getValue())) return true;
        }
        return false;
    }

    /**
     * The limits the client changed, to send; null when none changed.
     */
    public List<ControlCardLimitRequest.Limit> getChangedLimits(CardSecurity.LimitCategory category) {
        List<ControlCardLimitRequest.Limit> changed = new ArrayList<>();
        for (int i = 0; i < limits.size(); i++) {
            Double value = valueOf(i);
            if (!same(value, limits.get(i).getValue())) {
                // The typed value may be null when the field was cleared, and it is passed on as
                // null.
                changed.add(new ControlCardLimitRequest.Limit(category.getCode(), limits.get(i).getPeriod(), value));
            }
        }
        return changed.isEmpty() ? null : changed;
    }

    /**
     * The limits were saved: the typed values become the limits.
     */
    public void applyLimits(CardSecurity.LimitCategory category) {
        for (int i = 0; i < limits.size(); i++) {
            limits.get(i).setValue(valueOf(i));
        }
    }

    @Override
    public boolean validate() {
        boolean ok = super.validate();
        for (LimitTextboxControl control : limitControls) {
            // Every visible limit field is validated even after a failure, so all errors show at
            // once.
            if (control.getVisibility() == VISIBLE && !control.validate()) ok = false;
        }
        return ok;
    }
}
