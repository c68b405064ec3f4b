/*
 * Lays out a form vertically from Fields and reads it back. add* methods and createForm build a
 * control per field (createControl picks the class from the field's kind), give it the screen
 * fragment and the field, and place it with a view id from a static counter shared by all forms.
 * Reading goes through getControls, a depth-first walk that also finds controls nested in plain
 * view groups; getFields, validate, the request-key lookups and currency updates all use it and
 * skip hidden controls where visibility matters. clearForm restarts the id counter for the next
 * form.
 */
package ru.taltavia.faktura.multibank.model.forms;

import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.SearchItemFragment;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * A vertical form built from Fields: each add* puts the control for a field (text box, masked box,
 * combobox, products chooser, check box, ...) at the end, with its view id taken from a running
 * counter. validate() checks every shown control and moves the focus to the first wrong one.
 */
public class FormLayout extends LinearLayout implements SearchItemFragment.Host {
    /**
     * Static, so every FormLayout in the process draws ids from one counter; startId is where
     * clearForm and setStartId restart it.
     */
    private static int startId = 1000;
    private static int nextId = startId;

    /** The key under which this form's values go into the request (a nested form). */
    protected String payReqKey;
    private boolean updating;
    private boolean withHardRequestFocus;
    /** the request key of the last mobile phone field the form got */
    protected String mobileReqKey;

    public FormLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static void setStartId(int id) {
        startId = id;
        nextId = id;
    }

    public static int getTitleStyleRes() {
        return R.style.FormTitle;
    }

    /**
     * The view id of the next control.
     */
    protected int generateChildViewId() {
        // Pre-increment: the first id handed out is startId + 1, e.g. 1001 with the default 1000.
        return ++nextId;
    }

    // ---- adding controls ----

    public void addToLayout(View view) {
        addToLayout(view, -1);
    }

    public void addToLayout(View view, int position) {
        // A view that already has an id keeps it; only NO_ID views take the next counter value.
        if (view.getId() == View.NO_ID) view.setId(generateChildViewId());
        // -1 or any position past the last child appends; e.g. position 5 with 3 children goes to
        // the end.
        if (position < 0 || position > getChildCount()) {
            addView(view);
        } else {
            addView(view, position);
        }
    }

    public <T extends ValidateControl> T addControl(T control, Field field) {
        // The field is set before the control enters the layout, so it is configured when added.
        control.setField(field);
        addToLayout(control);
        return control;
    }

    private <T extends ValidateControl> T addControl(T control, Field field, DataDroidFragment fragment) {
        // Fragment first, then field, the same order createForm keeps.
        control.setFragment(fragment);
        return addControl(control, field);
    }

    /**
     * Gives the control its screen and field and puts it at the end of the form.
     */
    protected <T extends ValidateControl> T addAllOptions(T control, Field field, DataDroidFragment fragment) {
        return addControl(control, field, fragment);
    }

    /**
     * The same, the control put at the given place of the form (0 or less: at the end).
     */
    protected <T extends ValidateControl> T addAllOptions(T control, Field field, DataDroidFragment fragment, int position) {
        control.setFragment(fragment);
        control.setField(field);
        if (position > 0 && position <= getChildCount()) addToLayout(control, position);
        else addToLayout(control);
        return control;
    }

    public TextboxControl addTextbox(Field field) {
        return addControl(new TextboxControl(getContext()), field);
    }

    public TextboxControl addTextbox(Field field, DataDroidFragment fragment) {
        return addControl(new TextboxControl(getContext()), field, fragment);
    }

    public TextboxControl addAccountTextbox(Field field, boolean account20only) {
        TextboxControl control = addTextbox(field);
        if (account20only) control.setMaxLength(20);
        return control;
    }

    public MaskControl addMaskedTextbox(Field field, DataDroidFragment fragment) {
        return addControl(new MaskControl(getContext()), field, fragment);
    }

    public ComboboxControl addCombobox(Field field) {
        return addControl(new ComboboxControl(getContext()), field);
    }

    public ComboboxControl addCombobox(Field field, DataDroidFragment fragment) {
        return addControl(new ComboboxControl(getContext()), field, fragment);
    }

    public AccountsControl addAccountsControl(Field field, DataDroidFragment fragment) throws NoPayAccountsException {
        AccountsControl control = addControl(new AccountsControl(getContext()), field, fragment);
        // Sets up the products request for the control once it is already in the layout.
        control.addToAccountsRequestHelper(fragment);
        return control;
    }

    public AccountsControl addAccountsControl(Field field, DataDroidFragment fragment, Field additionalField,
                                              boolean forDebiting) throws NoPayAccountsException {
        return addAccountsControl(field, fragment);
    }

    public CheckboxControl addCheckbox(Field field, DataDroidFragment fragment) {
        return addControl(new CheckboxControl(getContext()), field, fragment);
    }

    /**
     * A check box that is sent to the server at once when switched (e.g. a card permission).
     */
    public TrnSwitchControl addSwitchControl(Field field, DataDroidFragment fragment) {
        TrnSwitchControl control = addControl(new TrnSwitchControl(getContext()), field, fragment);
        control.setOnChangeEvent(true);
        return control;
    }

    /**
     * A field whose value is picked in a search on the server (bank by BIC, KBK, OKTMO, ...);
     * recentKey names the list of recent searches.
     */
    public SearchItemControl addAutoComplete(Field field, String recentKey, DataDroidFragment fragment) {
        SearchItemControl control = new SearchItemControl(getContext());
        // The recent-search list is chosen before the control gets its field and is added.
        control.setType(recentKey);
        return addControl(control, field, fragment);
    }

    public SearchItemControl addAutoComplete(Field field, DataDroidFragment fragment) {
        // Uses the banks' recent-search list.
        return addAutoComplete(field, SearchItemFragment.BANKS, fragment);
    }

    public SearchUserByPhoneControl addSearchUserByPhoneControl(Field field, DataDroidFragment fragment) {
        return addControl(new SearchUserByPhoneControl(getContext()), field, fragment);
    }

    public PrefixTextboxControl addPrefixTextbox(Field field, String prefix) {
        PrefixTextboxControl control = addControl(new PrefixTextboxControl(getContext()), field);
        control.setPrefix(prefix);
        return control;
    }

    /**
     * Builds a control for each field by its kind, from the given position on (-1: at the end).
     */
    /**
     * The fields' controls from the position on; an accounts control is filled with the client's
     * products, which fails when there is none to pay from.
     */
    public void createForm(List<Field> fields, DataDroidFragment fragment, int position) throws NoPayAccountsException {
        if (fields == null) return;
        // pos moves on after each control so the fields keep their order when inserted in the
        // middle; with -1 it stays negative and every control is appended. Example: position 2 and
        // three fields give children 2, 3 and 4.
        int pos = position;
        for (Field field : fields) {
            ValidateControl control = createControl(field);
            control.setFragment(fragment);
            control.setField(field);
            addToLayout(control, pos);
            if (pos >= 0) pos++;
            // The products request is set up after the control is placed; if it throws, the loop
            // stops, later fields get no control and earlier ones stay.
            if (control instanceof AccountsControl) {
                ((AccountsControl) control).addToAccountsRequestHelper(fragment);
            }
        }
    }

    /** The fields' controls; with no products to pay from, the form is built without them. */
    public void createForm(List<Field> fields, DataDroidFragment fragment) {
        // A missing pay account is recorded in Crashlytics and not passed on, keeping the controls
        // built before it.
        try {
            createForm(fields, fragment, -1);
        } catch (NoPayAccountsException e) {
            FakturaApp.crashlytics.recordException(e);
        }
    }

    public void createForm(BillingTable.Row row, DataDroidFragment fragment) {
        // A null row builds nothing, as createForm returns at once for null fields.
        createForm(row == null ? null : row.getCells(), fragment);
    }

    protected ValidateControl createControl(Field field) {
        // A null kind is treated as TEXTBOX.
        Field.Input input = field.getInput() == null ? Field.Input.TEXTBOX : field.getInput();
        switch (input) {
            case COMBOBOX:
                return new ComboboxControl(getContext());
            case ACCOUNT:
            case CARD:
            case DEPOSIT:
            case LOAN:
                return new AccountsControl(getContext());
            case CHECKBOX:
            case AGREEMENT:
                return new CheckboxControl(getContext());
            case DATE:
                return new DateControl(getContext());
            case PERIOD:
                return new PeriodControl(getContext());
            case MOBILEBOX:
            case NEWMOBILEBOX:
                return new MaskControl(getContext());
            case FILE:
                return new FileControl(getContext());
            case SEARCH_BY_ITEMS:
                return new SearchByItemsControl(getContext());
            case SEARCH_ORG:
                return new SearchItemControl(getContext());
            default:
                // Kinds without their own control (TEXTBOX, MEMO, TEXT, CURRENCYBOX, COUNTERBOX,
                // DEPARTMENT, BARCODE, ADDRESS) become a masked box when the field has a mask,
                // otherwise a plain text box.
                if (field.getMask() != null) return new MaskControl(getContext());
                return new TextboxControl(getContext());
        }
    }

    /**
     * The currency of the form: the one of the products field, when there is one.
     */
    public Currency getCurrency() {
        // The first accounts control in walk order decides; null when the form has none.
        AccountsControl accounts = getAccountsControl();
        return accounts == null ? null : accounts.getCurrency();
    }

    /**
     * The sums of the form follow the new currency.
     */
    public void currencyChange(Currency currency) {
        for (ValidateControl control : getControls()) {
            // Only controls that implement Currency.Host follow; the others keep their state.
            if (control instanceof Currency.Host) {
                ((Currency.Host) control).setCurrency(currency);
            }
        }
    }

    public TextView addText(CharSequence text) {
        return addText(text, 0, -1);
    }

    public TextView addText(CharSequence text, int style) {
        return addText(text, style, -1);
    }

    public TextView addText(CharSequence text, int style, int position) {
        TextView view = new TextView(getContext());
        if (style != 0) TextViewCompat.setTextAppearance(view, style);
        view.setText(text);
        // 16dp in pixels, e.g. 32px at density 2; the vertical padding is half of it.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        addToLayout(view, position);
        return view;
    }

    public TextView addHtmlText(String html, boolean clickable) {
        // A null html gives an empty text view.
        TextView view = addText(html == null ? null : UiUtils.getHtmlFromString(html));
        if (clickable) view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    public TextView addTitle(int titleRes) {
        return addTitle(titleRes, -1);
    }

    public TextView addTitle(int titleRes, int position) {
        return addText(getContext().getString(titleRes), getTitleStyleRes(), position);
    }

    public TextView addBigTitle(String title) {
        return addText(title, getTitleStyleRes(), -1);
    }

    public TextView addColorTitle(int titleRes, int style) {
        return addText(getContext().getString(titleRes), style, -1);
    }

    // ---- finding controls ----

    /**
     * The controls of the form, nested ones included, in their order.
     */
    public List<ValidateControl> getControls() {
        List<ValidateControl> list = new ArrayList<>();
        // Starts at this layout; nested controls appear where their container is, in child order.
        collect(this, list);
        return list;
    }

    /**
     * The values to send: request key and value of each shown control that has a key.
     */
    public ArrayList<FieldToServer> getFields() {
        ArrayList<FieldToServer> list = new ArrayList<>();
        for (ValidateControl control : getControls()) {
            // Controls without a request key, or not VISIBLE (INVISIBLE as well as GONE), are left
            // out.
            if (control.getReqKey() != null && control.getVisibility() == VISIBLE) {
                list.add(control.createFieldToServer());
            }
        }
        return list;
    }

    private static void collect(ViewGroup group, List<ValidateControl> list) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A ValidateControl is not looked into, so controls inside another control are not
            // collected separately.
            if (child instanceof ValidateControl) {
                list.add((ValidateControl) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, list);
            }
        }
    }

    public ValidateControl getValidateControl(String reqKey) {
        if (reqKey == null) return null;
        for (ValidateControl control : getControls()) {
            // When two controls share a key, the first in walk order wins.
            if (reqKey.equals(control.getReqKey())) return control;
        }
        return null;
    }

    public String getValue(String reqKey) {
        ValidateControl control = getValidateControl(reqKey);
        // null both when no control has the key and when the control has no value.
        return control == null ? null : control.getValue();
    }

    @Override
    public View getChildById(int id) {
        // Lets the search screen find a control by the view id it got when added.
        return findViewById(id);
    }

    public AccountsControl getAccountsControl() {
        for (ValidateControl control : getControls()) {
            if (control instanceof AccountsControl) return (AccountsControl) control;
        }
        return null;
    }

    public MaskControl getMobileBox() {
        for (ValidateControl control : getControls()) {
            // Returns the first MaskControl of any kind, not only a phone box.
            if (control instanceof MaskControl) return (MaskControl) control;
        }
        return null;
    }

    /**
     * True while no control is shown: the layout's own hidden controls (accounts of a transfer)
     * wait for the form to be built.
     */
    public boolean emptyForm() {
        for (ValidateControl control : getControls()) {
            // Any control not GONE, even INVISIBLE, makes the form non-empty; plain views such as
            // titles do not count.
            if (control.getVisibility() != View.GONE) return false;
        }
        return true;
    }

    public void clearForm() {
        // Resets the shared counter, so ids start again from startId + 1 for whatever is added
        // next, in any form.
        removeAllViews();
        nextId = startId;
    }

    public void clearForm(int position, int count) {
        // Removes up to count children at the same index, as each removal shifts the next child
        // into it, and stops at the end. Example: position 1 and count 2 on five children removes
        // the 2nd and 3rd.
        for (int i = 0; i < count && position < getChildCount(); i++) {
            removeViewAt(position);
        }
    }

    // ---- checking ----

    public boolean validate() {
        // Every visible control is checked, not just up to the first failure, so all errors show
        // at once.
        boolean ok = true;
        ValidateControl first = null;
        for (ValidateControl control : getControls()) {
            if (control.getVisibility() == VISIBLE && !control.validate()) {
                ok = false;
                if (first == null) first = control;
            }
        }
        // The focus moves to the first wrong control only with hard focus on; otherwise the errors
        // show without moving the focus.
        if (first != null && withHardRequestFocus) {
            first.requestFocus();
        }
        return ok;
    }

    public boolean validateSoft() {
        boolean ok = true;
        for (ValidateControl control : getControls()) {
            // The same walk with each control's soft check, and no focus change.
            if (control.getVisibility() == VISIBLE && !control.validateSoft()) ok = false;
        }
        return ok;
    }

    /**
     * Moves the focus to the next empty control instead of the screen's next action; false when
     * every control is filled in (or canSkip lets the action go on).
     */
    public boolean stealNextAction(boolean canSkip, FragmentActivity activity) {
        if (canSkip) return false;
        for (ValidateControl control : getControls()) {
            // Only a visible, required control with an empty value takes the focus; the first in
            // walk order wins.
            if (control.getVisibility() == VISIBLE && android.text.TextUtils.isEmpty(control.getValue())
                    && control.isRequired()) {
                control.requestFocus();
                return true;
            }
        }
        // The keyboard is hidden only when nothing was left to fill in and an activity was given.
        if (activity != null) UiUtils.hideKeyboard(activity);
        return false;
    }

    /**
     * The form itself takes the focus before its fields: the scroll stays where it is, and
     * requestFocus takes the focus from a field (its typed value is then committed).
     */
    public void fixValidatePosition() {
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    public void hideTopSpace() {
        setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public boolean isWithHardRequestFocus() {
        return withHardRequestFocus;
    }

    /**
     * Moves the focus to the next empty required control, if any.
     */
    public boolean stealNextAction() {
        // No activity is passed, so the keyboard stays as it is when everything is filled in.
        return stealNextAction(false, null);
    }

    public void setWithHardRequestFocus(boolean withHardRequestFocus) {
        this.withHardRequestFocus = withHardRequestFocus;
    }
}
