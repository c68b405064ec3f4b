/*
 * Builds a form screen from a tree of FreeDocField nodes, adding views to the layout inherited
 * from FormLayout. createForm clears the layout, adds the top-level fields and then the optional
 * struct. addRow handles one node and then recurses into its child fields depth-first, so each
 * parent's views come before its children's. A node's control is chosen first by its type and,
 * failing that, by its input kind, and typeless nodes may also get a heading. The same fragment is
 * passed down to every control for its options and account requests.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.ui.fragment.FormFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * Layout для отображения произвольной заявки. Этот класс рекурсивно проходит и
 * отображает все поля.
 */
public class FreeDocFormLayout extends FormLayout {

    public FreeDocFormLayout(Context context) {
        super(context);
    }

    public FreeDocFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void createForm(FreeDocForm form, FormFragment fragment) {
        // Clearing first makes a repeated call replace the previous form rather than append to it;
        // a null form therefore leaves the layout empty.
        clearForm();
        if (form == null) {
            return;
        }
        if (form.getFields() != null) {
            for (FreeDocField f : form.getFields()) {
                addRow(f, false, fragment);
            }
        }
        if (form.getStruct() != null) {
            // The struct is added with haveParent true, so if it has no type it shows only its
            // hint as a big title rather than the name-and-hint block.
            addRow(form.getStruct(), true, fragment);
        }
    }

    public View addRow(FreeDocField d, boolean haveParent, FormFragment fragment) {
        ValidateControl c = null;
        Context context = getContext();

        FreeDocField.Type type = d.getType();
        // A typeless top-level node gets a title view with its name and hint. A typeless node
        // under a parent gets a big title only when its hint is non-empty, so getHint() is read in
        // that case.
        if ((type == null) && !haveParent) {
            View v = inflate(context, R.layout.offer_title, null);
            TextView title = (TextView) v.findViewById(ru.taltavia.faktura.R.id.title);
            title.setText(d.getName());
            TextView info = (TextView) v.findViewById(R.id.info);
            info.setText(d.getHint());
            if (FakturaApp.isLiteMode()) {
                title.setTextColor(UiUtils.TOOLBAR_BG_DARK_COLOR);
                info.setTextColor(UiUtils.getColor(R.color.toolbar_subtext));
            }
            addToLayout(v);
        } else if ((type == null) && haveParent && (d.getHint().length() > 0)) {
            addBigTitle(d.getHint());
        }
        // Type and input are checked independently of the heading above, so a typeless node with
        // an input still gets a control after its title.
        if ((type = d.getType()) != null) {
            switch (d.getType()) {
                case FILE:
                    c = new FileControl(context);
                    break;
                case LOAN:
                case DEPOSIT:
                    c = new ComboboxControl(context);
                    break;
                case ACCOUNT:
                case CARD:
                    c = new AccountsControl(context);
                    break;
                case DEPARTMENT:
                    c = new SelectDepartmentControl(context);
                    break;
                case TEXT:
                    c = new WikiTextControl(context, getClass().getSimpleName());
                    break;
            }
        }

        // The input kind is used only when the type produced no control. Types or inputs outside
        // the listed cases leave c null, and then no control is created for this node.
        Field.Input input = d.getInput();
        if ((c == null) && (input != null)) {
            switch (input) {
                case COMBOBOX:
                    c = new ComboboxControl(context);
                    break;
                case TEXTBOX:
                case MEMO:
                case COUNTERBOX:
                case CURRENCYBOX:
                    c = new TextboxControl(context);
                    break;
                case CHECKBOX:
                case AGREEMENT:
                    c = new CheckboxControl(context);
                    break;
                case DATE:
                    c = new DateControl(context);
                    break;
            }
        }

        if (c != null) {
            addAllOptions(c, d, fragment);
        }
        // Account and card controls register with the fragment's accounts request. A
        // NoPayAccountsException is recorded and printed, and the rest of the row, including its
        // children, is still built.
        if (c instanceof AccountsControl) {
            try {
                ((AccountsControl) c).addToAccountsRequestHelper(fragment);
            } catch (NoPayAccountsException e) {
                FakturaApp.crashlytics.recordException(e);
                e.printStackTrace();
            }
        }
        // Children are always added with haveParent false, so a typeless child gets the full title
        // block, not a big title.
        if (d.getFields() != null) {
            for (FreeDocField field : d.getFields()) {
                addRow(field, false, fragment);
            }
        }
        // Returns the created control, or null; the recursive calls ignore this value.
        return c;
    }

}
