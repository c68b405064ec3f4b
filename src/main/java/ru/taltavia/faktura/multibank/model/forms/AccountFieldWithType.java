/*
 * Extends Field with the kind of products the field offers; the name and default value go to
 * Field, and the kind is final once built.
 */
package ru.taltavia.faktura.multibank.model.forms;

/**
 * A products field whose choices are the client's products of one kind (AccountComboboxType), not a
 * fixed list.
 */
public class AccountFieldWithType extends Field {
    private final AccountComboboxType valuesSrc;

    public AccountFieldWithType(String name, String defValue, AccountComboboxType valuesSrc) {
        super(name, defValue);
        this.valuesSrc = valuesSrc;
    }

    public AccountComboboxType getValuesSrc() {
        return valuesSrc;
    }
}
