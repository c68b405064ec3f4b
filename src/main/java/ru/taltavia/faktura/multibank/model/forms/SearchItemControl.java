/*
 * Form field that holds one selected ComboboxAdapter.IItem and shows its name in a clickable text
 * box. A click either passes the label and view id to an OpenSearchListener or opens a
 * SearchItemFragment whose target is the host fragment. updateValue is where a chosen item comes
 * in: it sets the text, and for a BankSelectItem under the "recent_search_bank_set" type it also
 * shows a bank logo. It then hands the item to setValue, which stores it and fires
 * callMethodToPass and liveValue. Only the item is saved into an ItemSavedState parcel, and on
 * restore it is replayed through updateValue.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.avtogradbank.R;
import ru.taltavia.faktura.multibank.model.BankSelectItem;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.SearchItemFragment;
import ru.taltavia.faktura.multibank.util.StringUtils;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public class SearchItemControl extends ClickableTextboxControl implements ComboboxAdapter.ItemsContainer {
    protected ComboboxAdapter.IItem item;
    private ImageView logo;
    private ConstraintLayout constraintLayout;

    protected String type;
    private String valueOld;

    private OpenSearchListener openSearchListener;

    public interface OpenSearchListener {
        void onClick(String label, int id);
    }

    public SearchItemControl(Context context) {
        super(context);
    }

    public SearchItemControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchItemControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The hint is copied from the name label only when that text is non-empty, so an empty
        // label leaves the layout's own hint in place.
        if (name.getText().length() > 0) {
            inputLayout.setHint(name.getText());
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        logo = findViewById(R.id.logo);
        constraintLayout = findViewById(ru.taltavia.faktura.multibank.R.id.container);
    }

    @Override
    protected int getLayout() {
        return ru.taltavia.faktura.multibank.R.layout.form_clickable_text;
    }

    @Override
    public void setField(Field field) {
        super.setField(field);
    }

    @Override
    public String getValue() {
        // Returns the id of the held item, or null when nothing is selected; setValue compares
        // these ids to decide whether to notify.
        if (item == null)
            return null;
        return item.getId();
    }

    @Override
    public ComboboxAdapter.IItem getSelectItem() {
        return item;
    }

    public SearchItemControl updateValue(ComboboxAdapter.IItem item) {
        String hint = null;
        if (item != null) {
            // Bank items under the recent-search type get a multi-line name and a logo loaded over
            // a default drawable; valueOld is not touched in this branch, so isValueChanged does
            // not reflect it.
            if (item instanceof BankSelectItem
                    && "recent_search_bank_set".equals(type)) {
                value.setSingleLine(false);
                value.setText(item.getName());
                logo.setVisibility(View.VISIBLE);
                setLeftDrawable(ru.taltavia.faktura.multibank.R.drawable.ic_another_bank_empty,
                        ru.taltavia.faktura.multibank.R.color.transparent_color);
                ImageWorker.loadBankLogo(null, logo, ((BankSelectItem) item).getIcon(),
                        ru.taltavia.faktura.multibank.R.drawable.ic_another_bank);
                // Any non-null tag marks the text view; a tag that is already set is left as is.
                if (value.getTag() == null) {
                    value.setTag(new Object());
                }
            } else {
                // Remembers the text shown before the replacement, so isValueChanged can compare
                // it with the new text.
                valueOld = value.getText().toString();
                value.setText(item.getName());
                if (item instanceof ComboboxAdapter.FormHintItem) {
                    hint = ((ComboboxAdapter.FormHintItem) item).getFormHint();
                }
            }
        } else {
            // A null item clears the text and the error before setValue stores null.
            value.setText(null);
            hideError();
        }

        setValue(item);

        // Shows the item's form hint as an error line once setValue has cleared the error. Items
        // that are not FormHintItem leave it cleared.
        if (hint != null) {
            inputLayout.setError(hint);
        }

        return this;
    }

    @Override
    public boolean isValueChanged() {
        // True only after a non-bank update set valueOld and the text now differs from it; for
        // example, old "A" with current "B" gives true, and before any such update it is false.
        return valueOld != null && !valueOld.equals(value.getText().toString());
    }

    private void setValue(ComboboxAdapter.IItem item) {
        // The old id is read before the item is replaced, so the change check compares the old and
        // new ids.
        String old = getValue();
        this.item = item;
        hideError();
        // Notifies when StringUtils.compare reports that the ids differ, or on every call while an
        // OpenSearchListener is set; liveValue receives item.toString() only for a non-null item.
        if (!StringUtils.compare(old, getValue()) || openSearchListener != null) {
            callMethodToPass();
            if (item != null) {
                liveValue.setValue(item.toString());
            }
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOpenSearchListener(OpenSearchListener openSearchListener) {
        this.openSearchListener = openSearchListener;
    }

    @Override
    public void onClick(View v) {
        if (openSearchListener != null) {
            openSearchListener.onClick(getLabel(), getId());
        } else {
            // The hint button's tag, when there is one, goes to the search fragment as a string
            // bank list; with no button or no tag that argument is null.
            Object tag = hintBtn == null ? null : hintBtn.getTag();
            String bankList = tag != null ? tag.toString() : null;
            Fragment bankFragment = SearchItemFragment.newInstance(type, getLabel(), bankList);
            // The request code is this view's id, and fragment is dereferenced on the next line,
            // so a click on this path needs a host fragment.
            bankFragment.setTargetFragment(fragment, getId());
            fragment.innerClick(bankFragment);
        }
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        // Nothing beyond the parent state and the item is stored; the text and logo are rebuilt
        // from the item on restore.
        Parcelable superState = getViewSuperState();
        ItemSavedState ss = new ItemSavedState(superState);
        ss.item = item;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof ItemSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        ItemSavedState ss = (ItemSavedState) state;
        // The item is applied before the parent state; because updateValue runs setValue, a
        // restore can fire the change notification again.
        updateValue(ss.item);
        super.onRestoreInstanceState(ss.getSuperState());
    }

    public static class ItemSavedState extends BaseSavedState {
        private ComboboxAdapter.IItem item;

        ItemSavedState(Parcelable superState) {
            super(superState);
        }

        private ItemSavedState(Parcel in) {
            super(in);
            // The BankSelectItem class loader is used for whatever IItem was written, so the
            // stored item's class must be loadable through it.
            item = (ComboboxAdapter.IItem) in.readParcelable(BankSelectItem.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(item, flags);
        }

        public static final Creator<ItemSavedState> CREATOR = new Creator<ItemSavedState>() {
            @Override
            public ItemSavedState createFromParcel(Parcel in) {
                return new ItemSavedState(in);
            }

            @Override
            public ItemSavedState[] newArray(int size) {
                return new ItemSavedState[size];
            }
        };
    }

    public void deleteTopPadding() {
        // The cast requires the container's parent to be a RelativeLayout; only the top margin is
        // zeroed.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) constraintLayout.getLayoutParams();
        params.topMargin = 0;
        constraintLayout.setLayoutParams(params);
    }
}
