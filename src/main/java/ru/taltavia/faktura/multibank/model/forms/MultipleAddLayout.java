/*
 * Manages a repeatable group of credit-form rows: each add press adds one row for every registered
 * Field template, and remove deletes the latest such group. Templates must be registered with
 * addField before any add or open call, because every row count is computed as a multiple of their
 * number. The final child of the layout is treated as fixed: counts subtract it and removal stops
 * short of it. In express mode each new group gets view ids from CreditFormViewModel, and its
 * not-working and retiree checkboxes are linked to the organisation, sector, position and salary
 * controls. The number of groups is saved and re-added on state restore.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.google.custom.patched.json.Gson;
import com.google.custom.patched.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.CreditUserForm;
import ru.taltavia.faktura.multibank.ui.fragment.credit_form_fragment.CreditFormViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.credit_form_fragment.RelativesCreditViewsId;
import ru.taltavia.faktura.multibank.util.FakturaApp;

public class MultipleAddLayout extends CreditFormLayout implements View.OnClickListener {
    public static final String
            NOT_WORK = "notWork",
            RETIREE = "Retiree",
            ORG_NAME = "orgName",
            ECONOMY_SECTOR = "economySector",
            POSITION = "position",
            SALARY = "salary";

    /**
     * Salary default applied when the not-working box is checked.
     */
    private final static String NUL_SUMM = "0";

    /**
     * Fixed sector entry, and the position entry on the next line, forced into the controls when
     * the not-working box is checked.
     */
    private final static CreditUserForm.Field NOT_WORK_ECONOMY = new CreditUserForm.Field("105", "БЕЗРАБОТНЫЙ");
    private final static CreditUserForm.Field NOT_WORK_POSITION = new CreditUserForm.Field("2000675", "БЕЗРАБОТНЫЙ");

    /**
     * Row templates, one per row in a group; its size is the group width in all the index
     * arithmetic below. Stays null until addField is first called.
     */
    private List<Field> fields;
    private View addView, removeView;
    /**
     * Optional for add clicks, but open() and the express wiring call it directly.
     */
    private CreditFormViewModel creditFormViewModel;

    public MultipleAddLayout(Context context) {
        this(context, null);
    }

    public MultipleAddLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated content supplies the add and remove buttons wired below.
        LayoutInflater.from(context).inflate(R.layout.form_multiple_layout, this);
        addView = findViewById(R.id.add);
        addView.setOnClickListener(this);
        removeView = findViewById(R.id.remove);
        removeView.setOnClickListener(this);

    }

    public void setCreditFormViewModel(CreditFormViewModel creditFormViewModel) {
        this.creditFormViewModel = creditFormViewModel;
    }

    /**
     * Builds one JSON entry per complete group. Example: 3 templates and 7 children give 6 row
     * views and 2 groups, covering indices 2..0 and 5..3; a partial trailing group is dropped by
     * the integer division.
     */
    public JsonArray getJsonArray(Gson gson) {
        JsonArray jsonArray = new JsonArray();
        // The final child is not a row.
        int childCount = getChildCount() - 1;
        for (int i = 0; i < childCount / fields.size(); ++i) {
            // Rows for group i are walked from its last row, fields.size() * (i + 1) - 1, down to
            // its first, fields.size() * i.
            jsonArray.add(getJsonFields(gson, fields.size() * (i + 1) - 1, fields.size() * i));
        }
        return jsonArray;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // A fresh id set is taken before the rows are added so the express wiring can find
                // this group's controls; without a view model viewsId stays null and that wiring
                // is skipped.
                RelativesCreditViewsId viewsId = null;
                if (creditFormViewModel != null) {
                    viewsId = creditFormViewModel.addViewsId();
                }
                // Each row is passed the current last index, getChildCount() - 1, which grows by
                // one per added row.
                for (Field row : fields) {
                    addRowWithId(row, 0, getChildCount() - 1, viewsId);
                }
                addAdditionalLogicForExpress(viewsId);
                break;

            case R.id.remove:
                // Removes the fields.size() views just before the fixed last child, highest index
                // first so the remaining indices don't shift mid-loop. Example: 3 templates and 7
                // children remove indices 5, 4 and 3; the i >= 0 bound stops early when fewer rows
                // exist.
                int lastChild = getChildCount() - 1;
                for (int i = lastChild - 1; i >= lastChild - fields.size() && i >= 0; --i) {
                    removeViewAt(i);
                }
                break;
        }

        // The remove button shows only while at least one row remains besides the fixed child.
        removeView.setVisibility(getChildCount() > 1 ? VISIBLE : GONE);
    }

    /**
     * Runs for the group just added; the casts assume the ids in viewsId point at controls of
     * these types. Each call also replaces the view model's full sector and position lists with
     * this group's item lists, which the retiree listener restores from.
     */
    private void addAdditionalLogicForExpress(RelativesCreditViewsId viewsId) {
        if (FakturaApp.isExpress() && viewsId != null) {
            CheckboxControl notWorkControl = (CheckboxControl) findViewById(viewsId.getNotWorkId());
            CheckboxControl retireeControl = (CheckboxControl) findViewById(viewsId.getRetireeId());
            retireeControl.deleteTopAndBottomPadding();
            SearchItemControl orgNameControl = (SearchItemControl) findViewById(viewsId.getOrgNameId());
            SearchByItemsControl economySectorControl = (SearchByItemsControl) findViewById(viewsId.getEconomySectorId());
            SearchByItemsControl positionControl = (SearchByItemsControl) findViewById(viewsId.getPositionId());
            TextboxControl salaryControl = (TextboxControl) findViewById(viewsId.getSalaryId());
            orgNameControl.deleteTopPadding();
            addReleaitedCheckboxListener(notWorkControl, retireeControl, orgNameControl, economySectorControl, positionControl, salaryControl);
            creditFormViewModel.setEconomyListFull((ArrayList<CreditUserForm.Field>) economySectorControl.items);
            creditFormViewModel.setPositionListFull((ArrayList<CreditUserForm.Field>) positionControl.items);
        }
    }

    private void addReleaitedCheckboxListener(CheckboxControl notWorkControl, CheckboxControl retireeControl, SearchItemControl orgNameControl, SearchByItemsControl economySectorControl, SearchByItemsControl positionControl, TextboxControl salaryControl) {
        // Checking not-working unchecks retiree and forces the fixed sector and position, a zero
        // salary and an empty organisation. Sector and position are locked only while it is
        // checked; the organisation lock reads both boxes so unchecking one doesn't unlock it
        // while the other is set.
        notWorkControl.setListener((buttonView, isChecked) -> {
            if (isChecked) {
                retireeControl.setChecked(false);
                economySectorControl.updateValue(NOT_WORK_ECONOMY);
                positionControl.updateValue(NOT_WORK_POSITION);
                salaryControl.setDefValue(NUL_SUMM);
                orgNameControl.clear();
                orgNameControl.updateValue(null);
            }
            economySectorControl.setReadOnly(isChecked);
            positionControl.setReadOnly(isChecked);
            orgNameControl.setReadOnly(notWorkControl.isChecked() || retireeControl.isChecked());
        });

        // Checking retiree unchecks not-working, clears the organisation, and drops a sector or
        // position selection whose name is not on the view model's retiree lists. Item lists
        // switch to the retiree subsets while checked and back to the full lists stored at wiring
        // time when unchecked.
        retireeControl.setListener((buttonView, isChecked) -> {
            if (isChecked) {
                notWorkControl.setChecked(false);
                orgNameControl.clear();
                orgNameControl.updateValue(null);
                if (economySectorControl.getSelectItem() != null && !creditFormViewModel.getEconomyStringListForRetiree().contains(economySectorControl.getSelectItem().getName())) {
                    economySectorControl.clear();
                }
                if (positionControl.getSelectItem() != null && !creditFormViewModel.getPositionStringListForRetiree().contains(positionControl.getSelectItem().getName())) {
                    positionControl.clear();
                }
            }
            economySectorControl.setItems(isChecked ? creditFormViewModel.getEconomyListForRetiree() : creditFormViewModel.getEconomyListFull());
            positionControl.setItems(isChecked ? creditFormViewModel.getPositionListForRetiree() : creditFormViewModel.getPositionListFull());

            orgNameControl.setReadOnly(notWorkControl.isChecked() || retireeControl.isChecked());
        });
    }


    /**
     * Returns false when no templates exist; otherwise clears every template's default, then
     * reports whether the rows form whole groups. Example: 3 templates and 7 children give 6 % 3
     * == 0, true; 8 children give false. The defaults are cleared even when the result is false.
     */
    public boolean isValidAndResetFields() {
        if (fields == null || fields.isEmpty()) {
            return false;
        }
        for (Field field : fields) {
            field.setDefValue(null);
        }
        return (getChildCount() - 1) % fields.size() == 0;
    }

    /**
     * Same path as tapping add, including the express wiring.
     */
    public void addClick() {
        onClick(addView);
    }

    /**
     * Null is ignored; the list is created on first use.
     */
    public void addField(Field field) {
        if (field == null) return;
        if (fields == null) {
            fields = new ArrayList<>(5);
        }
        fields.add(field);
    }

    /**
     * Only forgets templates; rows already added stay in the layout.
     */
    public void resetFields() {
        if (fields != null) {
            fields.clear();
        }
    }

    /**
     * Starts a fresh first group: the view model's id list is cleared before a new id set is
     * taken. Unlike the add click, this needs the view model and templates to be set.
     */
    public void open() {
        creditFormViewModel.clearListId();
        RelativesCreditViewsId viewsId = creditFormViewModel.addViewsId();
        for (Field row : fields) {
            addRowWithId(row, 0, getChildCount() - 1, viewsId);
        }
        addAdditionalLogicForExpress(viewsId);

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        // Stores whole groups, not views. Example: 3 templates and 7 children save 2; with no
        // templates the row count itself is saved.
        savedState.count = (getChildCount() - 1) / (fields != null ? fields.size() : 1);
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        // Replays one add click per saved group, which also re-runs the express wiring; a count of
        // 0 only hides the remove button.
        if (savedState.count == 0) {
            removeView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < savedState.count; ++i) {
                onClick(addView);
            }
        }
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    /**
     * Parcelable holder for the group count; the int is written after the super state and read
     * back in the same order.
     */
    protected static class SavedState extends BaseSavedState {
        protected int count;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            count = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(count);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
