/*
 * Turns the bank's JSON table into rows, each row a list of fields that Field.parseList builds
 * from its "cells" array. The table carries this data between screens as a Parcel. The table
 * writes its rows, and each row writes its cells, with writeTypedList. They are read back through
 * the matching creators, so cells are rebuilt through Field.CREATOR.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A table in a service's form (e.g. the meters of a flat): rows of fields; a row opens as its own
 * form. {"rows": [{"cells": [...]}, ...]}.
 */
public class BillingTable implements Parcelable {
    private ArrayList<Row> rows;

    public static BillingTable parse(JSONObject json) {
        if (json == null) return null;
        BillingTable table = new BillingTable();
        // The row list is created before any check, so a table from parse always has a list, empty
        // when "rows" is missing or is not an array.
        table.rows = new ArrayList<>();
        JSONArray array = json.optJSONArray("rows");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.optJSONObject(i);
                // Entries that are not objects are skipped, so row positions here can differ from
                // those in the JSON array. A row whose "cells" key is missing is still added,
                // holding whatever parseList returns for null.
                if (row != null) table.rows.add(new Row(Field.parseList(row.optJSONArray("cells"))));
            }
        }
        return table;
    }

    private BillingTable() {
    }

    public List<Row> getRows() {
        return rows;
    }

    public static class Row implements Parcelable {
        private final ArrayList<Field> cells;

        public Row(ArrayList<Field> cells) {
            this.cells = cells;
        }

        public List<Field> getCells() {
            return cells;
        }

        protected Row(Parcel in) {
            cells = in.createTypedArrayList(Field.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(cells);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Row> CREATOR = new Creator<Row>() {
            @Override
            public Row createFromParcel(Parcel in) {
                return new Row(in);
            }

            @Override
            public Row[] newArray(int size) {
                return new Row[size];
            }
        };
    }

    protected BillingTable(Parcel in) {
        rows = in.createTypedArrayList(Row.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(rows);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BillingTable> CREATOR = new Creator<BillingTable>() {
        @Override
        public BillingTable createFromParcel(Parcel in) {
            return new BillingTable(in);
        }

        @Override
        public BillingTable[] newArray(int size) {
            return new BillingTable[size];
        }
    };
}
