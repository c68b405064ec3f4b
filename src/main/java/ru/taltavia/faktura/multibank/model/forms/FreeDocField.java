/*
 * Holds one node of a free application's tree: a named Field with a default value, one of the Type
 * kinds and its list of child FreeDocField entries, which FreeDocForm roots through its struct
 * field.
 */
package ru.taltavia.faktura.multibank.model.forms;

import java.util.List;

/**
 * A field of a free application: a Field with the kind of product or page it shows (Type) and
 * the fields nested under it.
 */
public class FreeDocField extends Field {

    public enum Type {
        FILE, LOAN, DEPOSIT, ACCOUNT, CARD, DEPARTMENT, TEXT
    }

    private final Type type;
    private final List<FreeDocField> fields;

    public FreeDocField(String name, String defValue, Type type, List<FreeDocField> fields) {
        super(name, defValue);
        this.type = type;
        this.fields = fields;
        // Every instance is flagged through setFreeDocField(true), because this is the only
        // constructor.
        setFreeDocField(true);
    }

    public Type getType() {
        return type;
    }

    public List<FreeDocField> getFields() {
        return fields;
    }
}
