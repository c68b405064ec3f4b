/*
 * Pairs the list of top-level FreeDocField entries with one struct FreeDocField whose nested
 * fields hold the rest of the form; both are kept as passed and never replaced.
 */
package ru.taltavia.faktura.multibank.model.forms;

import java.util.List;

/**
 * A free application form: its top-level fields and the struct field that holds the rest.
 */
public class FreeDocForm {

    private final List<FreeDocField> fields;
    private final FreeDocField struct;

    public FreeDocForm(List<FreeDocField> fields, FreeDocField struct) {
        this.fields = fields;
        this.struct = struct;
    }

    public List<FreeDocField> getFields() {
        return fields;
    }

    public FreeDocField getStruct() {
        return struct;
    }
}
