/*
 * Drop-down field paired with an IndicatorSeekBar and a picker dialog, all three kept on the same
 * row of valueRows. A first row with a null id is treated as a placeholder, so seek-bar progress p
 * matches spinner row p + 1 in that case and row p otherwise. setAdapter sizes the bar and its
 * tick labels from the rows. A spinner selection moves the bar, a user drag moves the spinner, and
 * a pick from SelectItemSimpleFragment moves both. The picker opens only once setHostFragment has
 * supplied a host.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.select_item_simple_fragment.SelectItemSimpleFragment;

public class SeekBarComboboxControl extends ComboboxControl implements OnSeekChangeListener, SelectItemSimpleFragment.SelectItemSimpleListener {
    private TextView sumStart;
    private TextView sumEnd;
    private TextView sumTitle;
    private IndicatorSeekBar seekBar;

    private DataDroidFragment hostFragment;

    public SeekBarComboboxControl(Context context) {
        this(context, null);
    }

    public SeekBarComboboxControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarComboboxControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarControl, defStyleAttr, 0);
        a.getResourceId(0, 0);
        a.recycle();
    }

    public void setHostFragment(DataDroidFragment fragment) {
        hostFragment = fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.form_spinner_with_seekbar;
    }

    @Override
    protected void findViews() {
        super.findViews();
        // INVISIBLE keeps the divider's space in the layout; the reference is then cleared.
        if (divider != null) {
            divider.setVisibility(View.INVISIBLE);
            divider = null;
        }
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekChangeListener(this);
        sumStart = findViewById(R.id.summ_deposit_start);
        sumEnd = findViewById(R.id.summ_deposit_end);
        sumTitle = findViewById(R.id.summ_title);

        ImageView imageFake = findViewById(R.id.image_fake_spinner);
        // The picker lists the same labels as the bar's ticks, only the rows with a non-null id,
        // so its index lines up with the seek-bar progress; selected then receives the choice.
        imageFake.setOnClickListener(v -> {
            if (hostFragment != null) {
                SelectItemSimpleFragment fragment = SelectItemSimpleFragment.newInstance(
                        getContext().getString(R.string.deposits_detail_expires),
                        new ArrayList<>(Arrays.asList(getTickList(valueRows))));
                fragment.setListener(this);
                hostFragment.innerClick(fragment);
            }
        });
    }

    @Override
    protected void setAdapter(int value) {
        super.setAdapter(value);

        final SpinnerAdapter spinnerAdapter = this.value.getAdapter();
        // With no adapter or fewer than two rows the bar is disabled, and its range and labels
        // keep whatever they held before.
        if ((spinnerAdapter == null) || (spinnerAdapter.getCount() < 2)) {
            seekBar.setEnabled(false);
            return;
        } else {
            seekBar.setEnabled(true);
        }
        // A first row without id is an empty placeholder and is not shown on the seek bar
        seekBar.setMax(valueRows.get(0).getId() == null
                ? spinnerAdapter.getCount() - 2
                : spinnerAdapter.getCount() - 1);
        // The start label shows the first real row's name, except that when row 0 has an id, that
        // id is shown instead of its name.
        sumStart.setText(valueRows.get(0).getId() == null ? valueRows.get(1).getName() : valueRows.get(0).getId());
        sumTitle.setText(sumStart.getText());
        // The end label uses the last adapter row, which is also the last real row.
        sumEnd.setText(valueRows.get(spinnerAdapter.getCount() - 1).getName());
        seekBar.customTickTexts(getTickList(valueRows));
        seekBar.setIndicatorTextFormat("${TICK_TEXT}");
        // The tick count equals the number of real rows: with rows [placeholder, A, B, C] it is 4
        // - 1 = 3, and the max set above is 4 - 2 = 2, so progress 0, 1, 2 maps to rows 1, 2, 3.
        seekBar.setTickCount(valueRows.size() - (valueRows.get(0).getId() == null ? 1 : 0));
    }

    /**
     * Only rows with an id become labels, so the placeholder is skipped; the labels keep the order
     * of valueRows.
     */
    private String[] getTickList(List<? extends ComboboxAdapter.IItem> valuesList) {
        List<String> items = new ArrayList<>();
        for (ComboboxAdapter.IItem item : valuesList) {
            if (item.getId() != null) {
                items.add(item.getName());
            }
        }
        return items.toArray(new String[0]);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        super.onItemSelected(parent, view, position, id);
        // When a placeholder exists, selecting it gives position 0, so the progress passed here is
        // -1.
        seekBar.setProgress(valueRows.get(0).getId() == null ? position - 1 : position);
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        int row = seekParams.progress + (valueRows.get(0).getId() == null ? 1 : 0);
        if (seekParams.fromUser) {
            // Progress p maps to row p + 1 when there is a placeholder at row 0, otherwise to row p.
            // Only user drags change the spinner, so the setProgress call in onItemSelected
            // does not loop back into it.
            value.setSelection(row);
        }
        // The title follows the bar even on programmatic moves, such as those made by
        // onItemSelected and selected.
        sumTitle.setText(valueRows.get(row).getName());
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void selected(int index, String name) {
        // The picker index is used as the progress, and the spinner row is shifted by one when
        // there is a placeholder.
        seekBar.setProgress(index);
        sumTitle.setText(name);
        value.setSelection(seekBar.getProgress() + (valueRows.get(0).getId() == null ? 1 : 0));
    }
}
