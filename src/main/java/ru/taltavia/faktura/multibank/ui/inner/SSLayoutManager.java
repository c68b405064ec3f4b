package ru.taltavia.faktura.multibank.ui.inner;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list layout for a single choice (currency, payment system, ...): its state keeps the adapter's
 * chosen item, so the choice survives recreation.
 */
public class SSLayoutManager extends LinearLayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    private static final String SUPER_STATE = "ss_super";
    private static final String CURRENT = "ss_current";

    public interface SSAdapter {
        Parcelable getCurrent();

        void setCurrent(Parcelable current);
    }

    private SSAdapter adapter;
    private Parcelable pendingCurrent;

    public SSLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter instanceof SSAdapter ? (SSAdapter) adapter : null;
        if (this.adapter != null && pendingCurrent != null) {
            this.adapter.setCurrent(pendingCurrent);
            pendingCurrent = null;
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        setAdapter(newAdapter);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        if (adapter != null) bundle.putParcelable(CURRENT, adapter.getCurrent());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(getClass().getClassLoader());
            super.onRestoreInstanceState(bundle.getParcelable(SUPER_STATE));
            Parcelable current = bundle.getParcelable(CURRENT);
            if (adapter != null && current != null) {
                adapter.setCurrent(current);
            } else {
                pendingCurrent = current;
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
