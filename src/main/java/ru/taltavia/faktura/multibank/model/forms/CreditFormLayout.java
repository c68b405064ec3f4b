/*
 * Builds a vertical loan application form from Field descriptions, then collects its visible
 * values into a JSON object. addRow picks a control type for the field, creates the control and
 * hands it to addAllOptions with the host fragment; other add methods build address, city phone,
 * checkbox and title rows. Child ids come from a static counter shared by all instances.
 * getJsonFields walks the children, recursing into nested layouts and splitting ContainerFields
 * controls into parts, and addFieldValue writes each control under its request key.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.custom.patched.json.Gson;
import com.google.custom.patched.json.JsonObject;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.JsonRequest;
import ru.taltavia.faktura.multibank.model.CreditUserForm;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.FormFragment;
import ru.taltavia.faktura.multibank.ui.fragment.SearchAddressFragment;
import ru.taltavia.faktura.multibank.ui.fragment.credit_form_fragment.RelativesCreditViewsId;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.StringUtils;

public class CreditFormLayout extends FormLayout implements SearchItemControl.OpenSearchListener {
    /**
     * Shared by every instance; generateChildViewId pre-increments it, so after setStartId(1000)
     * the first generated id is 1001.
     */
    private static int startId;
    private FormFragment fragment;

    public static void setStartId(int startId) {
        CreditFormLayout.startId = startId;
    }

    public CreditFormLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CreditFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The fragment goes to every control added afterwards and receives search sub-screens from
     * onClick; payReqKey is the key under which a parent layout nests this layout's JSON.
     */
    public CreditFormLayout setFragment(FormFragment fragment, String payReqKey) {
        this.fragment = fragment;
        this.payReqKey = payReqKey;
        return this;
    }

    public ValidateControl addRow(Field field) {
        return addRow(field, 0, -1);
    }

    public ValidateControl addRow(Field field, String tag) {
        return addRow(field, 0, -1, tag);
    }

    public ValidateControl addRow(Field field, int viewId, int index, String tag) {
        ValidateControl control = addRow(field, viewId, index);
        if (control instanceof DateControl) {
            ((DateControl) control).setControlTag(tag);
        }
        return control;
    }

    public ValidateControl addRowWithId(Field field, int viewId, int index, RelativesCreditViewsId relativesId) {
        // A null field maps to an empty key, so the switch below takes its default and no id is
        // set.
        String reqKey = field != null ? field.getReqKey() : "";
        ValidateControl control = addRow(field, viewId, index);

        // Only the six listed request keys get a fixed id from relativesId; any other key keeps
        // whatever id the control already has.
        Integer id = getRelativId(reqKey, relativesId);

        if (control != null && id != null) {
            control.setId(id);
        }
        return control;
    }

    private Integer getRelativId(String reqKey, RelativesCreditViewsId relativesId) {
        Integer id;
        switch (reqKey) {
            case "notWork":
                id = relativesId.getNotWorkId();
                break;
            case "Retiree":
                id = relativesId.getRetireeId();
                break;
            case "economySector":
                id = relativesId.getEconomySectorId();
                break;
            case "orgName":
                id = relativesId.getOrgNameId();
                break;
            case "position":
                id = relativesId.getPositionId();
                break;
            case "salary":
                id = relativesId.getSalaryId();
                break;
            default:
                id = null;
        }
        return id;
    }

    public ValidateControl addRow(Field field, int viewId, int index) {
        if (field == null) {
            return null;
        }
        // An explicit TypedField type wins; otherwise a field with a value list becomes a combo
        // box and one without becomes a text box.
        Type type = null;
        if (field instanceof TypedField) {
            type = ((TypedField) field).type;
        }
        if (type == null) {
            if (field.getValues() != null) {
                type = Type.COMBOBOX;
            } else {
                type = Type.TEXTBOX;
            }
        }
        ValidateControl view;
        switch (type) {
            case CHECKBOX:
                view = new CheckboxControl(getContext());
                break;
            case DATE:
                if (field.isWithoutDay()) {
                    view = new PeriodControl(getContext());
                } else {
                    view = new DateControl(getContext());
                }
                break;
            case TEXTBOX:
                view = new TextboxControl(getContext());
                break;
            case SEARCH_BY_ITEMS:
                view = new SearchByItemsControl(getContext());
                break;
            case COMBOBOX:
                // A placeholder row named after the field goes in at position 0 only for editable
                // lists of more than one value whose first id is non-empty, so a list that already
                // starts with an empty-id row is left alone. This changes the field's own list.
                if (!field.isReadOnly() && field.getValues() != null && field.getValues().size() > 1 &&
                        !TextUtils.isEmpty(((SelectItem) field.getValues().get(0)).getId())) {

                    field.getValues().add(0, new SelectItem(field.getName()));
                }
                view = new ComboboxControl(getContext()).setHideNameWhenEmpty(true);
                break;
            case SEARCH_ORG:
                view = new SearchItemControl(getContext());
                ((SearchItemControl) view).setOpenSearchListener(this);
                // A default value is shown as an organisation entry built from that text.
                if (!TextUtils.isEmpty(field.getDefValue())) {
                    ((SearchItemControl) view).updateValue(new CreditUserForm.OrgInfo(field.getDefValue()));
                }
                break;
            case MOBILEBOX:
                // Both mobile variants use a MaskControl shaped by the field's input type and
                // record the request key in mobileReqKey; a later mobile row replaces the earlier
                // key.
                field.setInput(Field.Input.MOBILEBOX);
                view = new MaskControl(getContext());
                mobileReqKey = field.getReqKey();
                break;
            case NEWMOBILEBOX:
                field.setInput(Field.Input.NEWMOBILEBOX);
                view = new MaskControl(getContext());
                mobileReqKey = field.getReqKey();
                break;
            // SEARCH_ADDRES and any type not handled above fall back to a plain text box.
            default:
                view = new TextboxControl(getContext());
                break;
        }

        // A viewId of 0 leaves the id unchanged here.
        if (viewId != 0) {
            view.setId(viewId);
        }

        addAllOptions(view, field, fragment, index);

        return view;
    }

    @Override
    protected int generateChildViewId() {
        return ++startId;
    }

    @Override
    public void onClick(String hint, int requestCode) {
        // The form fragment becomes the target of the search screen with requestCode, so the
        // sub-screen can report back to the form; this layout's id is passed along with the hint.
        Fragment subFragment = SearchAddressFragment.newInstance(hint, this.getId());
        subFragment.setTargetFragment(fragment, requestCode);
        fragment.innerClick(subFragment);
    }

    public AddressControl addAddress(CreditUserForm.Address currAddress, String reqKey, int index, int checkBoxIndex) {
        AddressControl control = new AddressControl(getContext());

        control.setReqKey(reqKey);
        // An index or checkBoxIndex of 0 means keep the current id or skip the flat name setting,
        // respectively.
        if (index != 0) {
            control.setId(index);
        }
        if (checkBoxIndex != 0) {
            control.setFlatName(checkBoxIndex);
        }
        control.setFragment(fragment);
        control.setAddress(currAddress);
        addToLayout(control, -1);
        return control;
    }

    public void addCityPhone(String cityCode, String cityPhone, int index, boolean required, String codeReqKey, String phoneReqKey) {
        CityPhoneControl control = new CityPhoneControl(getContext());
        // Nulls become empty strings before the '#' join, so a null code and "1234567" give
        // "#1234567", which CityPhoneControl splits into an empty code and the number. The Field
        // has no request key; the two boxes get theirs from setReqKeys.
        addAllOptions(control, new Field(index, null)
                .setRequired(required)
                .setDefValue(StringUtils.emptyIfNull(cityCode) + "#" + StringUtils.emptyIfNull(cityPhone)), fragment);
        control.setReqKeys(codeReqKey, phoneReqKey);
    }

    public CheckboxControl addCheckbox(Field field, int index) {
        if (field == null) {
            return null;
        }
        CheckboxControl view = new CheckboxControl(getContext());
        if (index != 0) {
            view.setId(index);
        }
        addAllOptions(view, field, fragment);

        return view;
    }

    public TextView addCreditTitle(int resId) {
        TextView creditTitle = addText(getContext().getString(resId), R.style.LoanTitle, -1);
        // Adds Metrics.ITEM_INDENT above and below the title, on top of the style's padding.
        creditTitle.setPadding(creditTitle.getPaddingLeft(), creditTitle.getPaddingTop() + Metrics.ITEM_INDENT,
                creditTitle.getPaddingRight(), creditTitle.getPaddingBottom() + Metrics.ITEM_INDENT);
        return creditTitle;
    }

    public JsonObject getJsonFields(Gson gson) {
        return getJsonFields(gson, getChildCount() - 1, 0);
    }

    public JsonObject getJsonFields(Gson gson, int start, int last) {
        JsonObject jsonObject = new JsonObject();
        // Walks from start down to last inclusive and skips any child that is not VISIBLE, so
        // hidden rows never reach the JSON.
        for (int i = start; i >= last; i--) {
            View view = getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                if (view instanceof MultipleAddLayout) {
                    jsonObject.add(((MultipleAddLayout) view).payReqKey, ((MultipleAddLayout) view).getJsonArray(gson));
                } else if (view instanceof CreditFormLayout) {
                    jsonObject.add(((CreditFormLayout) view).payReqKey,
                            ((CreditFormLayout) view).getJsonFields(gson));
                } else if (view instanceof ValidateControl) {
                    ValidateControl control = (ValidateControl) view;
                    // Composite controls such as CityPhoneControl are written as separate parts,
                    // each under its own request key.
                    if (control instanceof ContainerFields) {
                        for (ValidateControl child : ((ContainerFields) control).getControls()) {
                            addFieldValue(gson, jsonObject, child);
                        }
                    } else {
                        addFieldValue(gson, jsonObject, control);
                    }
                }
            }
        }
        return jsonObject;
    }

    private void addFieldValue(Gson gson, JsonObject jsonObject, ValidateControl control) {
        String key = control.getReqKey();
        // Controls with a null or empty key are left out entirely.
        if (!TextUtils.isEmpty(key)) {
            if (control instanceof JsonRequest.Value) {
                JsonRequest.Value jsonControl = (JsonRequest.Value) control;
                jsonObject.add(key, gson.toJsonTree(jsonControl.getElement(),
                        jsonControl.getTypeElement()));
            } else {
                CreditUserForm.Field value = null;
                // For list controls, an organisation entry is sent by name alone and any other
                // item as id plus name. An item with an empty id, or no selection, leaves value
                // null.
                if (control instanceof ComboboxAdapter.ItemsContainer) {
                    ComboboxAdapter.IItem item = ((ComboboxAdapter.ItemsContainer) control).getSelectItem();
                    if (item instanceof CreditUserForm.OrgInfo) {
                        value = new CreditUserForm.Field(item.getName());
                    } else if (item != null && !TextUtils.isEmpty(item.getId())) {
                        value = new CreditUserForm.Field(item.getId(), item.getName());
                    }
                } else {
                    String val = control.getValue();
                    if (!TextUtils.isEmpty(val)) {
                        value = new CreditUserForm.Field(val);
                    }
                }
                // The key is written whether or not a value was found; a null value goes straight
                // to toJsonTree.
                jsonObject.add(key, gson.toJsonTree(value, CreditUserForm.Field.class));
            }
        }
    }

    public enum Type {
        CHECKBOX,
        COMBOBOX,
        DATE,
        TEXTBOX,
        MOBILEBOX,
        NEWMOBILEBOX,
        SEARCH_BY_ITEMS,
        SEARCH_ADDRES,
        SEARCH_ORG
    }

    public static class TypedField extends Field {
        /**
         * Read directly by addRow; null means the type is inferred from the field's values.
         */
        private Type type;

        public TypedField(int titleRes, String reqKey) {
            super(titleRes, reqKey);
        }

        public TypedField setType(Type type) {
            this.type = type;
            return this;
        }
    }

    /**
     * Implemented by controls that hold several fields, so getJsonFields can write each part under
     * its own key.
     */
    public interface ContainerFields {
        List<ValidateControl> getControls();
    }
}
