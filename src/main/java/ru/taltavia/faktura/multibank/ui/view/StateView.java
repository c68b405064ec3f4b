/*
 * A compound view that shows one status as a colored name, an icon and, in the detail layout, date
 * and comment lines. The detailMode and listMode flags come only from XML attributes, so a view
 * made in code uses the detail layout and the larger name text. Each setState overload fills the
 * views for its own model type and then calls checkVisibility, which hides the whole view when
 * neither the name nor the dp state line is visible. setStates also makes the view open a dialog
 * with the state list and records the list's first state on the holder when it differs.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.CreditState;
import ru.taltavia.faktura.multibank.model.PaymentStatus;
import ru.taltavia.faktura.multibank.model.State;
import ru.taltavia.faktura.multibank.ui.dialog.StatesDialog;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class StateView extends RelativeLayout {

    private ImageView image;
    private TextView name;
    private TextView dpStateView;
    private boolean detailMode = true;
    private boolean listMode;

    public StateView(Context context) {
        super(context);
        init();
    }

    public StateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StateView, defStyle, 0);
        // Attributes are read by index in the order of R.styleable.StateView: 0 is detail mode
        // (default true), 1 is list mode (default false).
        detailMode = ta.getBoolean(0, true);
        listMode = ta.getBoolean(1, false);
        ta.recycle();
        // init must run after the flags are read, because detailMode chooses which layout is
        // inflated.
        init();
    }

    public StateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(detailMode ? R.layout.state_view_detail : R.layout.state_view, this);
        image = (ImageView) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.name);
        dpStateView = (TextView) findViewById(R.id.dp_state);
        if (listMode) {
            // In list mode the name uses text_size_14, given in pixels because the dimension is
            // already resolved.
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14));
        }
    }

    private void checkVisibility() {
        if (name.getVisibility() != VISIBLE && dpStateView.getVisibility() != VISIBLE) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Adds the edge margin on top of the current padding, so each call grows it again.
     */
    public void addPadding() {
        int padding = Metrics.EDGE_MARGIN;
        setPadding(getPaddingLeft() + padding,
                getPaddingTop() + padding,
                getPaddingRight() + padding,
                getPaddingBottom() + padding);
    }

    public void setDpState(String state) {
        // Skipped when the inflated layout has no dp_state view.
        if (dpStateView != null) {
            dpStateView.setText(state);
            checkVisibility();
        }

    }

    /**
     * A null state hides only the name. A state without a code uses the primary text color and
     * image resource 0, which clears the icon. In list mode the icon is hidden and the date line
     * is not filled.
     */
    public StateView setState(CreditState credit) {
        if (credit == null) {
            name.setVisibility(GONE);
        } else {
            name.setVisibility(VISIBLE);
            name.setText(credit.getName());

            CreditState.ApplicationStateCode code = credit.getCode();
            name.setTextColor(code == null ? UiUtils.PRIMARY_TEXT : ContextCompat.getColor(getContext(), code.getColor()));

            if (listMode) {
                image.setVisibility(GONE);
            } else {
                image.setImageResource(code != null ? code.getRes() : 0);
                TextView comment = (TextView) findViewById(R.id.comment);
                comment.setText(credit.getDate());
            }
        }
        checkVisibility();
        return this;
    }

    /**
     * Shows the state's comment as the name text; color and icon come from its code, with the same
     * fallbacks as for CreditState.
     */
    public StateView setState(IState state) {
        if (state == null) {
            name.setVisibility(GONE);
        } else {
            name.setVisibility(VISIBLE);
            name.setText(state.getComment());
            IStateCode code = state.getStateCode();
            name.setTextColor(code == null ? UiUtils.PRIMARY_TEXT : ContextCompat.getColor(getContext(), code.getColor()));
            image.setImageResource(code != null ? code.getRes() : 0);
        }
        checkVisibility();
        return this;
    }

    /**
     * The payment code is used without a null check, so the state must carry one. In detail mode
     * the date line is filled and the name keeps its layout color; otherwise the name takes the
     * code's color. The comment line is filled only outside list mode and only for a non-empty
     * comment.
     */
    public StateView setState(State state) {
        if (state == null) {
            name.setVisibility(GONE);

        } else {
            name.setVisibility(VISIBLE);
            name.setText(state.getName());
            PaymentStatus code = state.getCode();
            int color = ContextCompat.getColor(getContext(), code.getColor());
            if (detailMode) {
                TextView date = (TextView) findViewById(R.id.date);
                date.setText(state.getDate());

            } else {
                name.setTextColor(color);
            }
            image.setImageResource(listMode ? code.getIcon() : code.getDetailIcon());
            if (!listMode && !TextUtils.isEmpty(state.getComment())) {
                TextView comment = (TextView) findViewById(R.id.comment);
                comment.setText(state.getComment());
            }
        }
        checkVisibility();
        return this;
    }


    /**
     * Shows the current state, opens the state list dialog on click and,
     * if the first state of the list differs from the current one,
     * stores it and broadcasts the status change.
     *
     * @param state     the holder of the current state.
     * @param states    the state list.
     * @param fragActiv for launch dialog.
     */
    public void setStates(StateChangeable state, ArrayList<State> states, FragmentActivity fragActiv) {
        setState(state.getState());
        setStates(states, fragActiv);
        State currentState = null;
        if (states != null && !states.isEmpty()) {
            currentState = states.get(0);
        }
        // The holder is updated even without an activity; only the local broadcast with the action
        // "status_changed" needs one.
        if (currentState != null && !currentState.equals(state.getState())) {
            state.setState(currentState);
            if (fragActiv != null) {
                Intent intent = new Intent("status_changed");
                LocalBroadcastManager.getInstance(fragActiv).sendBroadcast(intent);
            }
        }
    }

    private void setStates(ArrayList<State> states, FragmentActivity fragActiv) {
        // The click handler is set only when both the activity and the list are present; otherwise
        // the previous one, if any, stays.
        if (fragActiv != null && states != null) {
            setOnClickListener(v -> {
                StatesDialog.newInstance(states).show(fragActiv.getSupportFragmentManager(), "up");
            });
        }
    }

    /**
     * A model whose current payment state setStates reads and may replace.
     */
    public interface StateChangeable {
        void setState(State state);

        State getState();
    }

    /**
     * Supplies the icon resource and color resource id for an IState.
     */
    public interface IStateCode {
        int getRes();

        int getColor();
    }

    /**
     * A status that StateView shows by its comment and code.
     */
    public interface IState {
        IStateCode getStateCode();

        String getComment();
    }
}
