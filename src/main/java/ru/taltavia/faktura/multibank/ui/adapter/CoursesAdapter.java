/*
 * Shows currency exchange rates in a RecyclerView, built from CurrencyRate values that
 * CurrencyRateMod.convert flattens into one row list. Each row is either a title (header with
 * column names and a flag), a rate row, or an empty placeholder for entries that are not currently
 * shown. Rows flagged isCb are rate rows showing a single Cb value. Tapping a row's expand arrow
 * rebuilds the list through CurrencyRateMod.expendGroup and redraws everything. When the toggled
 * group is the last in the list, the optional CourseExpendClickListener is notified.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.CourseValue;
import ru.taltavia.faktura.multibank.model.CurrencyRate;
import ru.taltavia.faktura.multibank.model.CurrencyRateMod;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.FakturaApp;

public class CoursesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the view types returned by getItemViewType. TYPE_INVISIBLE_ITEM rows are plain
     * empty views.
     */
    protected static final int TYPE_TITLE = 0;
    protected static final int TYPE_ITEM = 1;
    protected static final int TYPE_INVISIBLE_ITEM = 2;

    protected LayoutInflater inflater;
    /**
     * The flattened row list. It stays null when the constructor gets no context or no rates, and
     * getItemCount then reports 0.
     */
    protected ArrayList<CurrencyRateMod> ratesMod;
    private CourseExpendClickListener courseExpendClickListener;
    private Map<String, Integer> flagsMap;

    /**
     * Delegates to the three-argument constructor and then adds the listener for expanding the
     * last group.
     */
    public CoursesAdapter(Context context, List<CurrencyRate> rates, Map<String, Integer> flagsMap, CourseExpendClickListener courseExpendClickListener) {
        this(context, rates, flagsMap);
        this.courseExpendClickListener = courseExpendClickListener;

    }

    public CoursesAdapter(Context context, List<CurrencyRate> rates, Map<String, Integer> flagsMap) {
        inflater = context == null ? null : LayoutInflater.from(context);

        // With no inflater or no rates, ratesMod and flagsMap are left null.
        if (inflater == null || rates == null || rates.isEmpty())
            return;

        ratesMod = CurrencyRateMod.convert(rates);
        this.flagsMap = flagsMap;
    }

    @Override
    public int getItemCount() {
        return ratesMod == null ? 0 : ratesMod.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A title entry flagged isCb is shown as a rate row instead of a header. onBindViewHolder
        // then binds it with bindCbRate.
        if (ratesMod.get(position).isTitle() && ratesMod.get(position).isCb()) {
            return TYPE_ITEM;
        }

        if (ratesMod.get(position).isTitle()) {
            return TYPE_TITLE;
        }

        // A non-title entry is laid out only when it shows the expand arrow or its group is
        // expanded. Otherwise it becomes an empty view.
        if (ratesMod.get(position).isShowExpend() || ratesMod.get(position).isExpend()) {
            return TYPE_ITEM;
        }
        return TYPE_INVISIBLE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TITLE:
                return new HeaderItem(inflater.inflate(R.layout.header_for_courses, parent, false));
            case TYPE_ITEM:
                return new RateListItem(inflater.inflate(R.layout.item_for_courses, parent, false));
            case TYPE_INVISIBLE_ITEM:
            default:
                // An unknown view type also falls back to an empty view.
                return new EmptyViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CurrencyRateMod rateMod = ratesMod.get(position);
        if (holder instanceof RateListItem) {
            // Cb entries show only the Cb rate. Other rate rows show buy and sale values.
            if (rateMod.isCb()) {
                ((RateListItem) holder).bindCbRate(rateMod, flagsMap);
            } else {
                ((RateListItem) holder).bind(rateMod);
            }
            ((RateListItem) holder).expend.setOnClickListener(v -> {
                // expendGroup returns a new list with the group's expanded state flipped. The
                // whole adapter is then refreshed, because rows change type between item and
                // invisible.
                ratesMod = CurrencyRateMod.expendGroup(rateMod.getGroupNumber(), !rateMod.isExpend(), ratesMod);
                notifyDataSetChanged();
                // This checks the rebuilt list: if its last row belongs to the toggled group (for
                // example, the list ends with rows of group 3 and group 3 was tapped), the
                // listener is told the last group was clicked.
                if (ratesMod.get(ratesMod.size() - 1).getGroupNumber() == rateMod.getGroupNumber() &&
                        courseExpendClickListener != null) {
                    courseExpendClickListener.clickLastGroup();
                }
            });
        } else if (holder instanceof HeaderItem) {
            ((HeaderItem) holder).bind(ratesMod.get(position), flagsMap);
        } else if (holder instanceof EmptyViewHolder && rateMod.isCb()) {
            // An empty Cb placeholder shows a divider only at position 0. Resource 0 clears the
            // background of a recycled view at any other position.
            holder.itemView.setBackgroundResource(
                    position == 0
                            ? R.drawable.divider
                            : 0
            );
        }
    }

    protected static class RateListItem extends RecyclerView.ViewHolder {
        ImageView flag;
        TextView rateTitle;
        TextView rateSubtitle;
        SumTextView rateBuy;
        SumTextView rateSale;
        ImageView expend;

        RateListItem(View view) {
            super(view);

            flag = view.findViewById(R.id.flag);
            rateTitle = view.findViewById(R.id.left_top);
            rateSubtitle = view.findViewById(R.id.left_bottom);
            rateBuy = view.findViewById(R.id.buy);
            rateSale = view.findViewById(R.id.sale);
            expend = view.findViewById(R.id.expend_all);
            // The divider inside a rate row is hidden for every rate row.
            view.findViewById(R.id.divider).setVisibility(View.GONE);

        }

        /**
         * Binds a buy/sale row. A row without a CourseValue returns before any view is changed.
         */
        void bind(CurrencyRateMod rateMod) {
            CourseValue value = rateMod.getValue();
            if (value == null) {
                return;
            }
            rateTitle.setVisibility(View.GONE);
            flag.setVisibility(View.GONE);
            rateSubtitle.setVisibility(View.VISIBLE);
            rateSubtitle.setText(value.getHint());
            // The arrow stays in the layout as INVISIBLE when there is nothing to expand, and it
            // is rotated 180 degrees only while the group is expanded.
            Boolean showExpend = rateMod.isShowExpend();
            expend.setVisibility(showExpend ? View.VISIBLE : View.INVISIBLE);
            expend.setRotation(showExpend && rateMod.isExpend() ? 180 : 0);

            // A missing buy or sale value is shown as a dash. Present values are formatted with
            // the row's currency.
            if (value.getBuy() == null) {
                rateBuy.setText(R.string.dash);
            } else {
                rateBuy.setSumWithCoin(value.getBuy(), rateMod.getCurrency(), true);
            }
            if (value.getSale() == null) {
                rateSale.setText(R.string.dash);
            } else {
                rateSale.setSumWithCoin(value.getSale(), rateMod.getCurrency(), true);
            }
        }

        /**
         * Binds a Cb row: the currency code as title, no subtitle or arrow, an empty buy column
         * and the Cb value in the sale column.
         */
        void bindCbRate(CurrencyRateMod rateMod, Map<String, Integer> flagsMap) {
            rateTitle.setText(rateMod.getCode());
            rateTitle.setVisibility(View.VISIBLE);
            rateSubtitle.setVisibility(View.GONE);
            expend.setVisibility(View.GONE);
            rateBuy.setText(null);
            // The flag is looked up by currency code. With no mapping the flag view is hidden, and
            // any old drawable stays but is not shown.
            Integer flag = flagsMap.get(rateMod.getCode());
            if (flag != null) {
                this.flag.setImageDrawable(this.flag.getContext().getResources().getDrawable(flag));
            }
            this.flag.setVisibility(flag != null ? View.VISIBLE : View.GONE);
            if (rateMod.getCb() == null) {
                rateSale.setText(R.string.dash);
            } else {
                // The Cb value is drawn with a secondary color resource before the sum is set.
                rateSale.setSecondColor(R.color.text_9397A1);
                rateSale.setSumWithCoin(rateMod.getCb(), rateMod.getCurrency(), true);
            }
        }
    }

    protected static class HeaderItem extends RecyclerView.ViewHolder {
        TextView rateBuy, rateSale;
        TextView currency;
        ImageView flag;

        HeaderItem(View view) {
            super(view);

            rateBuy = view.findViewById(R.id.buy);
            rateSale = view.findViewById(R.id.sale);
            currency = view.findViewById(R.id.currency);
            flag = view.findViewById(R.id.flag);
        }

        /**
         * Fills the column titles and currency of a title row. It returns early when the title has
         * no CourseValue.
         */
        void bind(CurrencyRateMod rateMod, Map<String, Integer> flagsMap) {
            CourseValue courseValue = rateMod.getValue();
            if (courseValue == null) {
                return;
            }
            String currencySymbol = rateMod.getCurrency().getCurrencySymbol();
            // Column titles combine the string resource with the symbol in parentheses. For
            // example, a symbol "$" gives the buy text followed by " ($)".
            String typeName = FakturaApp.getContext().getString(R.string.buy) + " (" + currencySymbol + ")";
            String saleName = FakturaApp.getContext().getString(R.string.sale) + " (" + currencySymbol + ")";
            rateBuy.setText(typeName);
            rateSale.setText(saleName);
            currency.setText(courseValue.getCurrency());
            // The header flag is looked up by the CourseValue currency, not by the row's code as
            // in bindCbRate.
            Integer flag = flagsMap.get(courseValue.getCurrency());
            if (flag != null) {
                this.flag.setImageDrawable(this.flag.getContext().getResources().getDrawable(flag));
            }
            this.flag.setVisibility(flag != null ? View.VISIBLE : View.GONE);
        }
    }

    protected static class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Called after a tap toggles the group that ends the list.
     */
    public interface CourseExpendClickListener {
        void clickLastGroup();
    }
}
