/*
 * Appends detail views one by one to a caller-owned vertical LinearLayout, so rows appear in the
 * order the add methods are called. Most entries go through addRow, which stacks a grey title over
 * a darker value. When the helper is copyable, addRow also adds a long-press copy to the
 * clipboard. Sums are turned into text by formatSum, which picks the BigDecimal or double
 * formatter and appends the currency. Sizes are given in dp and converted with the display density
 * of the container's context.
 */
package ru.taltavia.faktura.multibank.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.CurrencyPropertyDetails;
import ru.taltavia.faktura.multibank.model.CurrencyPropertyDetailsWithGroup;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.NumberUtils;

/**
 * Fills a vertical container with "title / value" rows of a product's or an operation's details.
 * An empty value adds no row; each add returns whether a row was added. With copyable rows a long
 * tap copies the value.
 */
public class PropsHelper {
    protected final LinearLayout container;
    protected final Context context;
    private final boolean copyable;

    public PropsHelper(LinearLayout container) {
        this(container, false);
    }

    public PropsHelper(LinearLayout container, boolean copyable) {
        this.container = container;
        // The container must be non-null: its context is taken here and used to build every view
        // and read every string.
        this.context = container.getContext();
        this.copyable = copyable;
    }

    /**
     * Puts the product's name and hint into the header views (R.id.title, R.id.hint) of the screen.
     */
    public static void setHeader(String name, String hint, View view) {
        TextView title = view.findViewById(R.id.title);
        if (title != null) title.setText(name);
        TextView hintView = view.findViewById(R.id.hint);
        if (hintView != null) {
            hintView.setText(hint);
            // A null or empty hint hides the view entirely, so it takes no space instead of
            // showing an empty line.
            hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        }
    }

    private int dp(int value) {
        // Truncates toward zero: 4dp at density 2.625 is 10.5 and becomes 10px.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    private View addRow(CharSequence title, CharSequence value, boolean selectable) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(16), dp(8), dp(16), dp(8));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(0xFF757575);
        titleView.setTextSize(13);
        TextView valueView = new TextView(context);
        valueView.setText(value);
        valueView.setTextColor(0xFF212121);
        valueView.setTextSize(16);
        valueView.setTextIsSelectable(selectable);
        row.addView(titleView);
        row.addView(valueView);
        // Selectable values already let the user select and copy text, so the long-press copy is
        // added only to non-selectable rows of a copyable helper.
        if (copyable && !selectable) {
            row.setOnLongClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The title serves as the clip label and the value as the copied text;
                    // returning true marks the long press as handled.
                    clipboard.setPrimaryClip(ClipData.newPlainText(title, value));
                    Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show();
                }
                return true;
            });
        }
        container.addView(row);
        // Returned so addBonusSum can move the row into its own horizontal line.
        return row;
    }

    public boolean addPropsView(int titleRes, String value) {
        return addPropsView(context.getString(titleRes), value);
    }

    public boolean addPropsView(String title, String value) {
        return addPropsView(title, value, false);
    }

    public boolean addPropsView(String title, String value, boolean selectable) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither adds a row and the call
        // returns false.
        if (TextUtils.isEmpty(value)) return false;
        addRow(title, value, selectable);
        return true;
    }

    public boolean addStringInline(String title, String value) {
        if (TextUtils.isEmpty(value)) return false;
        TextView view = new TextView(context);
        view.setPadding(dp(16), dp(4), dp(16), dp(4));
        // Title and value share one TextView as "title: value", unlike the two-line rows of
        // addRow, and this row gets no copy action.
        view.setText(title + ": " + value);
        container.addView(view);
        return true;
    }

    public boolean addDoubleInline(String title, Double value, Currency currency) {
        // Only a null value is skipped; 0.0 is formatted and shown.
        if (value == null) return false;
        return addStringInline(title, formatSum(value, currency));
    }

    public void addPropsViewProductDetali(int titleRes, String value) {
        // Product detail rows are selectable, so even with a copyable helper they get no
        // long-press copy.
        addPropsView(context.getString(titleRes), value, true);
    }

    public void addPropsViewProductDetali(String title, String value) {
        addPropsView(title, value, true);
    }

    /**
     * A group of requisites under its group name.
     */
    public void addPropsViewProductDetaliExpend(CurrencyPropertyDetailsWithGroup group) {
        // A null group adds nothing. A group with an empty name adds its rows without a heading,
        // and a null list of details adds only the heading.
        if (group == null) return;
        if (!TextUtils.isEmpty(group.getGroupName())) {
            TextView header = new TextView(context);
            header.setPadding(dp(16), dp(12), dp(16), dp(4));
            header.setText(group.getGroupName());
            header.setTextSize(16);
            header.setTypeface(header.getTypeface(), android.graphics.Typeface.BOLD);
            container.addView(header);
        }
        if (group.getCurPropertyDetails() != null) {
            for (CurrencyPropertyDetails details : group.getCurPropertyDetails()) {
                addPropsView(details.getName(), details.getValue(), true);
            }
        }
    }

    /**
     * A bold heading line over the rows that follow.
     */
    public void addTitle(String title) {
        if (TextUtils.isEmpty(title)) return;
        TextView header = new TextView(context);
        header.setPadding(dp(16), dp(12), dp(16), dp(4));
        header.setText(title);
        header.setTextSize(18);
        header.setTypeface(header.getTypeface(), android.graphics.Typeface.BOLD);
        container.addView(header);
    }

    public void addSpace() {
        View space = new View(context);
        container.addView(space, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(8)));
    }

    private static String formatSum(Number amount, Currency currency) {
        // BigDecimal amounts use the BigDecimal formatter; any other Number, such as Double or
        // Long, is converted with doubleValue first.
        String sum = amount instanceof BigDecimal ? NumberUtils.formatSum((BigDecimal) amount)
                : NumberUtils.formatSum(amount.doubleValue());
        // With a null currency only the number is returned, without a trailing space.
        return currency == null ? sum : sum + " " + SumTextView.formatCurrency(currency, false);
    }

    public void addDetailSum(int titleRes, Number amount, Currency currency) {
        // A null amount adds nothing; zero is still shown as a row.
        if (amount == null) return;
        addRow(context.getString(titleRes), formatSum(amount, currency), false);
    }

    /**
     * A row with the bonus points of an operation; returns the icon beside the sum, for the caller
     * to tint.
     */
    public ImageView addBonusSum(int titleRes, Number amount, int color) {
        if (amount == null) return null;
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        View row = addRow(context.getString(titleRes), NumberUtils.formatSum(amount.doubleValue()), false);
        // addRow has already added the row to the container, and a view can have only one parent,
        // so it is removed before being placed in the horizontal line; otherwise addView would
        // throw.
        container.removeView(row);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_bonus);
        icon.setColorFilter(color);
        // Width 0 with weight 1 lets the row take all the width left after the fixed 24dp icon.
        line.addView(row, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        line.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        container.addView(line);
        return icon;
    }
}
