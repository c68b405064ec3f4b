/*
 * Shows a list of processing-history states in an alert dialog. The states travel in the fragment
 * arguments and are drawn by a RecyclerView whose adapter wraps each State in a StateView. A view
 * model's live operation data controls whether an icon is visible. The view model is taken from
 * Koin in the constructor, so it exists before onCreateDialog subscribes to it. The analytics
 * title is the same string as the dialog title.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.multibank.model.State;
import ru.taltavia.faktura.multibank.ui.inner.DividerDecoration;
import ru.taltavia.faktura.multibank.ui.view.StateView;
import ru.taltavia.faktura.multibank.util.FakturaApp;

public class StatesDialog extends BaseAnalyticDialog {

    /**
     * newInstance stores the list under this key and onCreateDialog reads it back, so both must
     * use the same key.
     */
    private static final String STATES_KEY = "accounts_item_key";

    private IStatesDialogViewModel statesDialogViewModel;
    private PfmOperation operation;

    public StatesDialog() {
        // Resolved at construction, including when the framework recreates the fragment through
        // this no-argument constructor.
        statesDialogViewModel = KoinJavaComponent.get(IStatesDialogViewModel.class);
    }

    /**
     * The list goes into the arguments bundle, not a field, so it survives the framework
     * recreating the fragment. onCreateDialog depends on these arguments being present.
     */
    public static StatesDialog newInstance(ArrayList<State> states) {
        StatesDialog dialog = new StatesDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(STATES_KEY, states);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = View.inflate(context, R.layout.dialog_choose, null);
        // The back arrow is shown only in the isAbsolut variant. Tapping it dismisses the dialog.
        if (FakturaApp.isAbsolut()) {
            View chooseDialogBackArrow = dialogView.findViewById(R.id.chooseDialogBackArrow);
            chooseDialogBackArrow.setVisibility(View.VISIBLE);
            chooseDialogBackArrow.setOnClickListener(v -> dismiss());
        }

        ((TextView)dialogView.findViewById(R.id.chooseDialogTitle)).setText(R.string.history_of_processing);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.chooseDialogList);
        recyclerView.addItemDecoration(new DividerDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Reads the list that newInstance put in the arguments. The adapter keeps that list and
        // reads from it directly.
        recyclerView.setAdapter(new StatesAdapter(getContext(),
                getArguments().getParcelableArrayList(STATES_KEY)));

        ImageView fpsIcon = dialogView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.fpsIcon);
        // The observer is tied to this fragment's lifecycle. On each emission it keeps the latest
        // operation and shows the icon only for a non-null operation whose isFps is true; a null
        // operation hides it.
        statesDialogViewModel.pfmOperationData().observe(this, operation -> {
            this.operation = operation;
            fpsIcon.setVisibility(this.operation != null && this.operation.isFps() ? View.VISIBLE : View.GONE);
        });

        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();

        Window window = alertDialog.getWindow();
        if (window != null) {
            // Keeps the soft keyboard hidden while the dialog opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        return alertDialog;
    }


    @Override
    public String getTitleAnalytics() {
        return getString(R.string.history_of_processing);
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return false;
    }

    /**
     * Supports one row type. The item count is the list size, so the list must not be null.
     */
    protected static class StatesAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<State> states;

        StatesAdapter(Context context, ArrayList<State> states) {
            this.context = context;
            this.states = states;
        }

        @Override
        public int getItemCount() {
            return states.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is not used; the StateView is built in code rather than inflated.
            return new StateHolder(new StateView(context));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StateHolder stateHolder = (StateHolder) holder;
            stateHolder.setData(states.get(position));
        }
    }

    protected static class StateHolder extends RecyclerView.ViewHolder {

        StateHolder(StateView state) {
            super(state);
            // Padding is added once, when the holder is created, not on every bind.
            state.addPadding();
        }

        /**
         * Binds a recycled row to the State at the new position.
         */
        public void setData(State s) {
            ((StateView) itemView).setState(s);
        }
    }
}
