/*
 * Lists spending categories. onCreateViewHolder gives only an empty LinearLayout; the ViewHolder
 * builds the mark, name and divider inside it once, and setData refills them on each bind. The
 * selected category is found by identity (==), so it has to be the very object that sits in the
 * list. An equal copy is not shown in bold. A tap hands the row's category to the ClickListener.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.model.PfmCategory;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * The spending categories: a coloured mark and the name of each; the chosen one is bold.
 */
public class PfmCategoriesAdapter extends RecyclerView.Adapter<PfmCategoriesAdapter.ViewHolder> {

    public interface ClickListener {
        void onCategoryClick(PfmCategory category);
    }

    private final List<PfmCategory> categories;
    private final PfmCategory selected;
    private final ClickListener listener;

    public PfmCategoriesAdapter(List<PfmCategory> categories, PfmCategory selected, ClickListener listener) {
        this.categories = categories;
        this.selected = selected;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PfmCategory category = categories.get(position);
        // Identity comparison: if selected is null, or is a different instance with the same data,
        // no row is bold.
        holder.setData(category, category == selected);
        // The listener is called without a null check, so the adapter needs a non-null one before
        // any row is tapped.
        holder.itemView.setOnClickListener(v -> listener.onCategoryClick(category));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return categories == null ? 0 : categories.size();
    }

    /**
     * One category row; it builds its views inside the given container.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View mark;
        private final TextView name;
        private final View divider;
        private PfmCategory category;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewGroup container = (ViewGroup) itemView;
            // 16 dp in pixels. The mark is that size square, and the row gets half of it above and
            // below; at density 3.0 that is 48 px and 24 px.
            int pad = (int) (16 * itemView.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(itemView.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            mark = new View(itemView.getContext());
            row.addView(mark, new LinearLayout.LayoutParams(pad, pad));
            name = new TextView(itemView.getContext());
            name.setPadding(pad, 0, 0, 0);
            name.setTextSize(16);
            row.addView(name);
            // A vertical column stacks the row over the divider, so the divider runs the full
            // width under the text.
            LinearLayout column = new LinearLayout(itemView.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(row);
            divider = new View(itemView.getContext());
            divider.setBackgroundColor(0x1F000000);
            column.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            container.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void setData(PfmCategory category, boolean selected) {
            // Kept so getPfmCategory returns whichever category was bound last.
            this.category = category;
            name.setText(category.getName());
            name.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            // A new oval is made on each bind with the category's colour, so a recycled row never
            // keeps the colour it had before.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(category.getColor());
            mark.setBackground(shape);
        }

        public PfmCategory getPfmCategory() {
            return category;
        }

        public void hideDivider() {
            // setData never makes the divider visible again, so a holder stays without a divider
            // once this has been called.
            divider.setVisibility(View.GONE);
        }
    }
}
