/*
 * Keeps the chosen address object and shows its name, while getValue sends only its id. A tap
 * gives the form's fragment a search screen with this control's view id and current address, and
 * nothing opens when no fragment is attached. setAddress takes the result back: it refreshes the
 * text, clears the error and fires the change event.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ru.taltavia.faktura.multibank.model.CreditUserForm;
import ru.taltavia.faktura.multibank.ui.fragment.SearchAddressFragment;

/**
 * An address field: a tap opens the search of addresses; the found address is shown and its id is
 * sent.
 */
public class AddressControl extends ClickableTextboxControl {
    private CreditUserForm.Address address;
    private int flatName;

    public AddressControl(Context context) {
        super(context);
    }

    public AddressControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The title of the field (the kind of address: residence, office, ...).
     */
    public void setFlatName(int nameRes) {
        // A non-zero resource here becomes the search screen's title; while it stays 0, the label
        // is used instead.
        flatName = nameRes;
        setName(nameRes);
    }

    public void setAddress(CreditUserForm.Address address) {
        this.address = address;
        value.setText(address == null ? null : address.getName());
        hideError();
        onChangeEvent();
    }

    @Override
    public String getValue() {
        return address == null ? null : address.getId();
    }

    @Override
    public void onClick(View v) {
        if (fragment != null) {
            fragment.innerClick(SearchAddressFragment.newInstance(flatName == 0 ? getLabel()
                    : getContext().getString(flatName), getId(), address));
        }
    }

    @Override
    public boolean validate() {
        // A missing address fails only when the validators are active and the field is required;
        // otherwise the error is cleared and the field passes.
        if (checkValidators() && isRequired() && address == null) {
            showError(Validator.getRequiredMessage(null, getContext()));
            return false;
        }
        hideError();
        return true;
    }
}
