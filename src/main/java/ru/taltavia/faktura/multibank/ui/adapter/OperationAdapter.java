/*
 * Binds lists of operations grouped by date into a RecyclerView, on top of ViewStateAdapter. Each
 * adapter position is mapped to an index in a list through the subclass's getDataList and the
 * inherited checkPos. OperationsByDate then decides whether that index is a date header or an
 * operation, and an optional blank row can be appended at the end. History mode uses the
 * item_history layout with category names, tinted background icons and a cost analysis card on the
 * first header; the normal mode shows a second sum plus share, repeat and favorite buttons in the
 * swipe actions. Operation rows and their buttons report clicks to this adapter as its
 * View.OnClickListener, while the cost analysis card reports to the listener given to the
 * constructor.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.AdapterOperation;
import ru.taltavia.faktura.multibank.model.LoyaltySettings;
import ru.taltavia.faktura.multibank.model.OperationsByDate;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.PfmCategory;
import ru.taltavia.faktura.multibank.model.PfmIcon;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.multibank.ui.inner.SwipeRecyclerViewHolder;
import ru.taltavia.faktura.multibank.ui.view.PfmImageView;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.TimeUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

public abstract class OperationAdapter<T extends AdapterOperation> extends ViewStateAdapter<T>
        implements View.OnClickListener {

    protected static final int TYPE_TITLE = 91;
    protected static final int TYPE_DATE = 92;
    protected static final int TYPE_ROW_IN_END = 93;

    /**
     * Read once, when the adapter is created; it selects the inverse header and operation layouts.
     */
    protected boolean inverse = FakturaApp.isLiteMode();
    /**
     * Each load gets the previous worker and stores the one it returns, so one worker of each kind
     * is shared by all rows.
     */
    private ImageWorker pfmImageWorker;
    private ImageWorker loyaltyImageWorker;
    /**
     * The selected bank is read at construction, so loyalty settings are looked up for that bank
     * even if the selection later changes.
     */
    private long currentBankId = BanksHelper.getSelectedBankId();
    private boolean isHistory = false;
    private boolean isShowCoastAnalysis = true;
    protected boolean addEmptyRowInEnd;
    private boolean hideTopDivider;

    /**
     * When true, the last operation of a list gets extra space below it through its comment view,
     * as done in onBindViewHolder.
     */
    protected boolean isPaddingUnderLastOperation = false;

    public OperationAdapter(Context context, List<T> dataList, View emptyView,
                            boolean addEmptyRowInEnd, boolean hideTopDivider) {
        super(context, dataList, emptyView);
        this.addEmptyRowInEnd = addEmptyRowInEnd;
        this.hideTopDivider = hideTopDivider;
    }

    private View.OnClickListener listener;

    /**
     * listener receives clicks on the cost analysis card of history headers. The five-argument
     * constructor leaves it null and isHistory false.
     */
    public OperationAdapter(Context context, List<T> dataList, View emptyView,
                            boolean addEmptyRowInEnd, boolean hideTopDivider, boolean isHistory, View.OnClickListener listener) {
        this(context, dataList, emptyView, addEmptyRowInEnd, hideTopDivider);
        this.isHistory = isHistory;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // This check runs before the superclass one because getItemCount adds this row past the
        // superclass count. Example: with 10 superclass rows and addEmptyRowInEnd set, position 10
        // is the blank row.
        if (addEmptyRowInEnd && position == getItemCount() - 1) {
            return TYPE_ROW_IN_END;
        }
        int type = super.getItemViewType(position);
        // Data positions are split into operation rows and date headers according to what
        // OperationsByDate finds at the corrected index of that position's list.
        if (type == TYPE_DATA) {
            return OperationsByDate.isOperation(getDataList(position),
                    checkPos(position)) ? TYPE_DATA : TYPE_DATE;
        }
        return type;
    }

    /**
     * The flag is copied into each HeaderHolder when it is created, so it must be set before
     * headers are made; holders that already exist keep showing the card.
     */
    public void isntShowCoastAnalys(){
        isShowCoastAnalysis = false;
    }

    @Override
    public int getItemCount() {
        // Adds the trailing blank row when it is enabled.
        return super.getItemCount() + (addEmptyRowInEnd ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TITLE:
            case TYPE_DATE:
                return HeaderHolder.createHolder(inflater, parent, inverse, isHistory, listener, isShowCoastAnalysis);
            case TYPE_DATA:
                return OperationHolder.createHolder(inflater, parent, inverse, this, isHistory);
            case TYPE_ROW_IN_END:
                Context context = parent.getContext();
                // A spacer view whose minimum height is R.dimen.fab, wrapped in EndlessAdapter's
                // FakeHolder because onBindViewHolder binds nothing for this type.
                View endAddRow = new View(context);
                endAddRow.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.fab));
                return new EndlessAdapter.FakeHolder(endAddRow);
            default:
                // Remaining types are created by the superclass.
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_TITLE:
                break;
            case TYPE_DATE:
                // With hideTopDivider set, the header at index 0 is treated as the first row:
                // history mode shows its date unformatted, and normal mode gives it the half
                // background. The cost analysis card appears only at index 0, and only when
                // hideTopDivider is off.
                List<T> dataList = getDataList(position);
                int correctedPos = checkPos(position);
                ((HeaderHolder)holder).setText(OperationsByDate.getDate(dataList, correctedPos),
                        hideTopDivider && correctedPos == 0);
                ((HeaderHolder)holder).setCostAnalysis(correctedPos, hideTopDivider);
                break;
            case TYPE_DATA:
                List<T> list = getDataList(position);
                int correctPosition = checkPos(position);
                OperationHolder operationHolder = (OperationHolder)holder;
                AdapterOperation operation = OperationsByDate.getOperation(list, correctPosition);
                operationHolder.setOperation(operation);



                boolean isListOperation = operation.showSecondSum();
                operationHolder.amount.setHideRur(false);
                operationHolder.amount.setSumWithCurrencyColor(operation.getAmount(),
                        operation.getCurrency());

                Context context = inflater.getContext();

                // The bonus sum and icon are tinted only when the current bank has loyalty
                // settings and the operation carries a bonus amount. Both use the active color
                // when the bonus is available and the inactive color otherwise; the else branch
                // hides both.
                LoyaltySettings loyaltySettings = operation.getLoyaltySettings(currentBankId);
                if (loyaltySettings != null && operation.getBonusAmount() != null) {
                    operationHolder.bonusAmount.setVisibility(View.VISIBLE);
                    int color = operation.isBonusAvailable()
                            ? loyaltySettings.getActiveColor(context)
                            : loyaltySettings.getInactiveColor(context);
                    operationHolder.bonusAmount.setAllColors(color);
                    operationHolder.bonusAmount.setSum(operation.getBonusAmount(), null);
                    operationHolder.bonusImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    // Loads the loyalty list icon into bonusImage, passing in the previous worker
                    // and keeping the one returned.
                    loyaltyImageWorker = ImageWorker.loadLoyaltyIcon(loyaltyImageWorker,
                            loyaltySettings.getListIcon(), operationHolder.bonusImage);
                } else {
                    operationHolder.bonusAmount.setVisibility(View.GONE);
                    operationHolder.bonusImage.setVisibility(View.GONE);
                }

                operationHolder.top.setText(operation.getTopString());

                // The cast is unchecked, so every operation bound here must be a PfmOperation; the
                // history branch reads its category and icon object.
                PfmOperation pfmOperation = (PfmOperation) operation;

                // The layout may lack a bottom line. When loyalty cashback is available, the text
                // is the compensation string in the loyalty active color; otherwise it is the
                // operation's bottom string in the secondary color. Either text then goes through
                // getBottomText, which may replace it, and the line is hidden when the final text
                // is empty.
                if (operationHolder.bottom != null) {
                    String text;
                    int color;
                    if (loyaltySettings != null && operation.isBonusCashbackAvailable()) {
                        text = context.getString(R.string.operation_compensate);
                        color = loyaltySettings.getActiveColor(context);
                    } else {
                        text = operation.getBottomString();
                        color = UiUtils.SECONDARY_TEXT;
                    }
                    operationHolder.bottom.setTextColor(color);
                    operationHolder.bottom.setText(getBottomText(list, correctPosition, text, context));
                    operationHolder.bottom.setVisibility(TextUtils.isEmpty(operationHolder.bottom.getText()) ? View.GONE
                            : View.VISIBLE);
                    // The divider is hidden whenever the bottom line exists.
                    operationHolder.divider.setVisibility(View.GONE);
                }

                pfmImageWorker = ImageWorker.loadPfmIcon(pfmImageWorker, operation.getPfmIcon(),
                        operationHolder.icon);

                // The subclass styles the icon background and the feature icon after the PFM icon
                // load has started.
                updatePfmIconBg(operation, operationHolder.icon, operationHolder.featureIcon);

                // Normal mode shows a second sum for operations that report showSecondSum, and
                // shows each action button only when the operation allows that action.
                if (!isHistory) {
                    if (isListOperation) {
                        operationHolder.subAmount.setSum(operation.getSubAmount(), operation.getSubCurrency(), false);
                        operationHolder.subAmount.setVisibility(View.VISIBLE);
                    } else {
                        operationHolder.subAmount.setVisibility(View.GONE);
                    }

                    operationHolder.shareBtn.setVisibility(operation.canSendPrintedForm() ? View.VISIBLE : View.GONE);
                    operationHolder.repeatBtn.setVisibility(operation.canRepeat() ? View.VISIBLE : View.GONE);
                    operationHolder.favoriteBtn.setVisibility(operation.canAddToFavorite() ? View.VISIBLE : View.GONE);

                } else {
                    // In history mode the comment is hidden and the category name is set only when
                    // it is non-null.
                    operationHolder.comment.setVisibility(View.GONE);
                    if (pfmOperation.getPfmCategory().getName() != null) {
                        operationHolder.categoryPayment.setText(pfmOperation.getPfmCategory().getName());
                    }
                    // The icon name is expected to be non-null here. Names containing "pfm" take
                    // the tint from the category color; others take it from the PfmIcon background
                    // color, and nothing is tinted when that object is null.
                    if (operation.getPfmIcon().contains("pfm")) {
                        operationHolder.fonIcon.setColorFilter(pfmOperation.getPfmCategory().getColor());
                    } else {
                        PfmIcon cat = pfmOperation.getPfmObject();
                        if (cat != null) {
                            operationHolder.fonIcon.setColorFilter(cat.getBackgroundColor());
                        }
                    }
                }

                // Example: in a list of 20 operations, index 19 with the flag set has its comment
                // view made invisible but still laid out. The view is anchored to the parent and
                // given a bottom margin of padding_56, which adds space under the row. This relies
                // on comment, which OperationHolder only looks up in history mode.
                if (correctPosition == list.size() - 1 && isPaddingUnderLastOperation) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) operationHolder.comment.getLayoutParams();
                    operationHolder.comment.setVisibility(View.INVISIBLE);
                    layoutParams.topToBottom = ConstraintSet.PARENT_ID;
                    layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.padding_56);
                    operationHolder.comment.setLayoutParams(layoutParams);
                }

                break;
        }
    }

    /**
     * Chooses the second line of a PfmOperation row; other operation types keep bottomString. An
     * FPS payment wins first. Positive amounts show the payer name when it is non-empty, and zero
     * or negative amounts are decided by the order type.
     */
    private String getBottomText(List<T> dataList, int correctPosition, String bottomString, Context context) {
        if (dataList.get(correctPosition) instanceof PfmOperation) {
            PfmOperation pfmOperation = (PfmOperation) dataList.get(correctPosition);
            boolean isFps = false;
            Order.Type type = pfmOperation.getOrderFormType();
            // isFps is only queried when a context exists, because the FPS string is read from
            // that context.
            if (context != null) {
                isFps = pfmOperation.isFps();
            }
            if (isFps) {
                return context.getString(R.string.fps);
            } else {
                // Example: an amount of 500 with a non-empty payer name returns that name; with an
                // empty payer name it falls back to bottomString. An amount of 0 goes down the
                // order-type branch.
                if (pfmOperation.getAmount() > 0) {
                    if (!pfmOperation.getPayerName().isEmpty()) {
                        return pfmOperation.getPayerName();
                    } else {
                        return bottomString;
                    }
                } else {
                    // Transfers to another person show the payee name. Own transfers and phone
                    // card transfers use fixed strings read through the application context.
                    if (type == Order.Type.TRANSFER_OTHER_INSIDE_BANK
                            || type == Order.Type.TRANSFER_OTHER_CARD_INSIDE_BANK
                            || type == Order.Type.TRANSFER_OTHER_PHONE_INSIDE_BANK
                            || type == Order.Type.TRANSFER_OTHER_BANK_ACCOUNT) {
                        return pfmOperation.getPayeeName();
                    } else if (type == Order.Type.TRANSFER_OWN_INSIDE_BANK
                            || type == Order.Type.TRANSFER_OWN_OTHER_BANK) {
                        return FakturaApp.getContext().getResources().getString(R.string.transfer_between_your_accounts);
                    } else if (type == Order.Type.CARD2CARD_PHONE) {
                        return FakturaApp.getContext().getResources().getString(R.string.intro_transfers);
                    } else if(type == Order.Type.BILLING_ITEM1
                            || type == Order.Type.BILLING_ITEM2
                            || type == Order.Type.BILLING_ITEM3
                            || type == Order.Type.BILLING_ITEM4
                            || type == Order.Type.BILLING_ITEM5
                            || type == Order.Type.BILLING_ITEM6
                            || type == Order.Type.BILLING_ITEM7
                            || type == Order.Type.BILLING_ITEM8
                            || type == Order.Type.BILLING_ITEM9
                            || type == Order.Type.BILLING_ITEM10){
                        // Billing item types let the type itself build the text from bottomString.
                        return type.getTypeName(type, bottomString);
                    } else {
                        // Any other type shows the category name, but only when bottomString is
                        // empty and a category exists.
                        PfmCategory pfmCategory = pfmOperation.getPfmCategory();
                        if (TextUtils.isEmpty(bottomString) && pfmCategory != null) {
                            return pfmCategory.getName();
                        } else {
                            return bottomString;
                        }
                    }
                }
            }
        } else {
            return bottomString;
        }
    }

    /**
     * Returns the list that holds the given adapter position; checkPos gives the index inside that
     * list.
     */
    protected abstract List<T> getDataList(int position);

    /**
     * Finds, through UiUtils, the operation that setOperation stored on the row containing the
     * clicked view.
     */
    protected AdapterOperation getOperationByView(View v) {
        return (AdapterOperation) UiUtils.getTagByView(v, R.id.tag_operation);
    }

    public void setPaddingUnderLastOperation(boolean isPaddingUnderLastOperation) {
        this.isPaddingUnderLastOperation = isPaddingUnderLastOperation;
    }

    /**
     * Called for every bound operation so that a subclass can style the icon background and the
     * feature icon.
     */
    protected abstract void updatePfmIconBg(AdapterOperation operation, PfmImageView icon, ImageView featureIcon);

    /**
     * Date header row; its history and cost analysis flags are fixed when the holder is created.
     */
    protected static class HeaderHolder extends RecyclerView.ViewHolder {

        TextView headerName;

        CardView costAnalysis;

        boolean isHistory;
        boolean isShowCoastAnalysis;

        private static HeaderHolder createHolder(LayoutInflater inflater, ViewGroup parent,
                                                 boolean inverse, boolean isHistory, View.OnClickListener listener,
                                                 boolean isShowCoastAnalysis) {
            // Inverse mode uses the inverse header layout.
            View header = inflater.inflate(inverse
                    ? R.layout.header_inverse
                    : R.layout.header, parent, false);
            return new HeaderHolder(header, isHistory, listener, isShowCoastAnalysis);
        }

        private HeaderHolder(View itemView, boolean isHistory, View.OnClickListener listener,
                             boolean isShowCoastAnalysis) {
            super(itemView);
            headerName = itemView.findViewById(R.id.header_name);
            costAnalysis = itemView.findViewById(R.id.card_cost_analysis);
            // The card forwards clicks to the adapter's listener, which may be null.
            costAnalysis.setOnClickListener(listener);
            this.isHistory = isHistory;
            this.isShowCoastAnalysis = isShowCoastAnalysis;
        }

        void setText(String date, boolean isFirstRow) {
            // In history mode every header except the first is reformatted by TimeUtils, and the
            // first keeps its raw string. Outside history mode the first header gets the half
            // background and the others the full one.
            if (isHistory && !isFirstRow) {
                date = TimeUtils.formatHistoryDate(date, FakturaApp.getContext());
            }
            headerName.setText(date);
            if (!isHistory) {
                UiUtils.setBackgroundResource(headerName, isFirstRow ? R.drawable.header_bg_half : R.drawable.header_bg);
            }
        }

        void setCostAnalysis(int position, boolean hideTopDivider) {
            // Visibility changes only in history mode with the card enabled and hideTopDivider
            // off. The card is then shown at index 0 and hidden on every other header, which
            // matters because headers are recycled.
            if (isHistory && isShowCoastAnalysis && !hideTopDivider) {
                costAnalysis.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Row for one operation; which of its views are looked up depends on isHistory.
     */
    protected static class OperationHolder extends SwipeRecyclerViewHolder {

        PfmImageView icon;
        ImageView featureIcon;
        SumTextView amount;
        SumTextView bonusAmount;
        ImageView bonusImage;
        TextView top;
        TextView bottom;
        View divider;
        SumTextView subAmount;
        View shareBtn;
        View repeatBtn;
        View favoriteBtn;

        TextView comment;
        ImageView fonIcon;
        TextView categoryPayment;

        private static OperationHolder createHolder(LayoutInflater inflater, ViewGroup parent,
                                                    boolean inverse, View.OnClickListener listener,
                                                    boolean isHistory) {
            // History mode takes priority over inverse, so item_history is used in either case.
            View operation = inflater.inflate(isHistory ? R.layout.item_history :
                    inverse ? R.layout.item_operation_inverse : R.layout.item_operation, parent, false);
            return new OperationHolder(operation, listener, isHistory);
        }

        private OperationHolder(View itemView, View.OnClickListener listener, boolean isHistory) {
            super(itemView, listener);
            icon = itemView.findViewById(R.id.icon);
            featureIcon = itemView.findViewById(R.id.feature_icon);
            amount = itemView.findViewById(R.id.amount);
            // The bonus views are looked up through a different generated R class.
            bonusAmount = itemView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.bonus_amount);
            bonusImage = itemView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.bonus_image);
            top = itemView.findViewById(R.id.top);
            bottom = itemView.findViewById(R.id.bottom);
            divider = itemView.findViewById(com.warkiz.widget.R.id.divider);
            // Normal rows look up the second sum and the share, repeat and favorite buttons in the
            // swipe actions area, and all of them send clicks to the listener. History rows look
            // up the comment, background icon and category views instead, leaving the other fields
            // null.
            if (!isHistory) {
                subAmount = itemView.findViewById(R.id.extra_amount);
                shareBtn = actions.findViewById(R.id.send_btn);
                shareBtn.setOnClickListener(listener);
                repeatBtn = actions.findViewById(R.id.repeat_btn);
                repeatBtn.setOnClickListener(listener);
                favoriteBtn = actions.findViewById(R.id.favorite_btn);
                favoriteBtn.setOnClickListener(listener);
            } else {
                comment = itemView.findViewById(R.id.comment_histori);
                fonIcon = itemView.findViewById(R.id.fon_icon_history);
                categoryPayment = itemView.findViewById(R.id.category_operation);
                // From Lollipop on, a null outline provider gives these views no outline, so they
                // cast no elevation shadow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    amount.setOutlineProvider(null);
                    categoryPayment.setOutlineProvider(null);
                }
            }
        }

        /**
         * The stored operation is what getOperationByView returns for clicks within this row.
         */
        protected void setOperation(AdapterOperation o) {
            itemView.setTag(R.id.tag_operation, o);
        }
    }

}
