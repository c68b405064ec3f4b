/*
 * Picks a bank office in two steps: a click lists the cities from the field's values, and choosing
 * one resets the office and calls cityChanged on the fragment if it implements GetDepartments. The
 * fragment later passes the offices to setDepartments, which opens the office list at once; the
 * picked office's id becomes the value and the change event fires. Without cities, a click reopens
 * the last office list.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;

/**
 * The bank's office where a card or document is received: first the city (the field's choices),
 * then one of the city's offices, which the screen asks for (GetDepartments) and hands back with
 * setDepartments. The office's id is sent.
 */
public class SelectDepartmentControl extends ClickableTextboxControl {

    /** A screen that finds the offices of a city. */
    public interface GetDepartments {
        void cityChanged(String cityName, int position);
    }

    private List cities;
    private List<SelectItem> departments;
    private SelectItem department;
    private int cityPosition = -1;

    public SelectDepartmentControl(Context context) {
        super(context);
    }

    public SelectDepartmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setField(Field field) {
        super.setField(field);
        cities = field.getValues();
    }

    /**
     * The offices of the chosen city came: the client picks one.
     */
    public void setDepartments(List<SelectItem> departments) {
        // A null list becomes an empty one, so chooseDepartment shows the no_departments error
        // instead of a dialog.
        this.departments = departments == null ? new ArrayList<>() : departments;
        chooseDepartment();
    }

    private void chooseDepartment() {
        if (departments == null || departments.isEmpty()) {
            showError(getContext().getString(R.string.no_departments));
            return;
        }
        String[] names = new String[departments.size()];
        for (int i = 0; i < names.length; i++) names[i] = departments.get(i).getName();
        new AlertDialog.Builder(getContext())
                .setItems(names, (d, which) -> {
                    department = departments.get(which);
                    value.setText(department.getName());
                    hideError();
                    onChangeEvent();
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        if (cities == null || cities.isEmpty()) {
            // With no cities to choose from, a click can only reopen offices already received; if
            // none were received, nothing happens.
            if (departments != null) chooseDepartment();
            return;
        }
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(cities.get(i));
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.choose_city)
                .setItems(names, (d, which) -> {
                    cityPosition = which;
                    // A new city clears the old office, so the value stays null until an office of
                    // the new city is picked.
                    department = null;
                    value.setText(null);
                    if (fragment instanceof GetDepartments) {
                        ((GetDepartments) fragment).cityChanged(names[which], which);
                    }
                })
                .show();
    }

    @Override
    public String getValue() {
        return department == null ? null : department.getId();
    }

    @Override
    public boolean validate() {
        // When checkValidators() and isRequired() both hold and no office is picked, the field
        // fails with the standard required message; in every other case the error is hidden and
        // true is returned.
        if (checkValidators() && isRequired() && department == null) {
            showError(Validator.getRequiredMessage(null, getContext()));
            return false;
        }
        hideError();
        return true;
    }
}
