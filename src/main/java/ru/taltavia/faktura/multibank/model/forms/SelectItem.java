/*
 * Carries one selectable entry as plain data (id, display name, optional hint and a local icon
 * resource) and passes it between Android components through Parcel. Names are given directly or
 * looked up from a string resource through FakturaApp's context when the item is built.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * One choice of a combobox: the id sent to the server, the name shown, an optional hint under the
 * field and an optional icon.
 */
public class SelectItem implements Parcelable, ComboboxAdapter.HintItem {
    protected String id;
    protected String name;
    protected String hint;
    /** an icon resource of the app, never the server's (Gson leaves it to BankSelectItem's logo) */
    public transient int icon;

    public SelectItem() {
    }

    public SelectItem(String name) {
        this.name = name;
    }

    public SelectItem(int nameRes) {
        // The text is looked up once here and stored; the item keeps that string, not the resource
        // id.
        this(FakturaApp.getContext().getString(nameRes));
    }

    public SelectItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public SelectItem(String id, int nameRes) {
        this(id, FakturaApp.getContext().getString(nameRes));
    }

    /**
     * An item that only carries an id (a product picked by its id).
     */
    public static SelectItem fromOnlyId(String id) {
        // The name stays null, so toString shows an empty string until setName is called.
        return new SelectItem(id, (String) null);
    }

    protected SelectItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        hint = in.readString();
        // Fields are read in the order writeToParcel writes them (id, name, hint, icon); changing
        // one side alone would shift every value.
        icon = in.readInt();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getHint() {
        return hint;
    }

    @Override
    public String getAddress() {
        // Plain items have no address, so this HintItem method always returns null.
        return null;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public String toString() {
        // Adapters that call toString get the name, and a nameless item shows an empty string
        // instead of "null".
        return name == null ? "" : name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(hint);
        dest.writeInt(icon);
    }

    public static final Creator<SelectItem> CREATOR = new Creator<SelectItem>() {
        @Override
        public SelectItem createFromParcel(Parcel in) {
            return new SelectItem(in);
        }

        @Override
        public SelectItem[] newArray(int size) {
            return new SelectItem[size];
        }
    };
}
