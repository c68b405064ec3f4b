/*
 * Feeds the main-page product list of a RecyclerView: it holds the user's products, maps each
 * position to one of several tile kinds, and fills the tile's views from the product. Callers
 * assign `items` when data arrives, which ends the three-row shimmer placeholder state. They may
 * also set `myInvesting`, which turns position 3 into an investment tile, and `reloadData` returns
 * the list to placeholders. getItemViewType picks the tile kind from the position and the flags,
 * onCreateViewHolder inflates a layout per kind, and onBindViewHolder resets and refills the
 * reused view, handing each product type to its set...Data helper. Taps leave through Callback,
 * and each product's balance hide/show choice is kept in app preferences under its productId.
 */
package ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.supercharge.shimmerlayout.ShimmerLayout

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.B2PCard
import ru.taltavia.faktura.multibank.model.Card
import ru.taltavia.faktura.multibank.model.Currency
import ru.taltavia.faktura.multibank.model.Deposit
import ru.taltavia.faktura.multibank.model.Loan
import ru.taltavia.faktura.multibank.model.LoyaltySettings
import ru.taltavia.faktura.multibank.model.MyInvesting
import ru.taltavia.faktura.multibank.model.Product
import ru.taltavia.faktura.multibank.ui.view.HideEmptyImageView
import ru.taltavia.faktura.multibank.ui.view.SumTextView
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.NumberUtils
import ru.taltavia.faktura.multibank.util.TimeUtils
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.util.image.ImageWorker

/**
 * allowShowProductShowcaseFragment reserves position 0 for the new-product tile and makes the
 * no-finance tile clickable.
 */
class FinanceAdapter(
    private val callback: Callback,
    private val allowShowProductShowcaseFragment: Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Length of the balance's Double string at which the balance switches to a smaller text
         * style. The point and fraction digits count, so 123456.78901 (12 chars) switches while
         * 1500000.55 (10 chars) does not.
         */
        private const val SUM_MAX_LENGTH = 12
        /**
         * A multi-currency deposit with more than this many contract accounts gets a third
         * placeholder when its sums are hidden.
         */
        private const val MULTI_DEPOSIT_NUMBER = 2

        /**
         * Cap on rows shown; once it is reached, the last row (position 4) becomes the
         * more-products tile instead of a product.
         */
        const val MAX_ITEMS_NUMBER = 5
        /**
         * Rows shown while no data has arrived yet.
         */
        const val STUB_ITEMS_NUMBER = 3
        /**
         * View types returned by getItemViewType. INVEST_PRODUCT has no layout of its own and is
         * inflated through the default item_finance branch.
         */
        const val NEW_PRODUCT = 0
        const val FINANCE = 1
        const val NO_FINANCE = 2
        const val MORE_PRODUCT = 3
        const val INVEST_PRODUCT_START = 4
        const val INVEST_PRODUCT = 5
    }

    /**
     * Returned by ImageWorker.loadBankLogo and passed back into the next call, so one worker is
     * reused across B2P card tiles.
     */
    private var imageWorker: ImageWorker? = null
    /**
     * Set when an empty list arrives; it makes every position not claimed by an earlier rule in
     * getItemViewType a no-finance tile.
     */
    private var isNoFinance = false
    /**
     * True until items is first assigned and again after reloadData. While it is true the adapter
     * shows shimmer placeholders and never reads items.
     */
    private var isStub = true
    /**
     * Assigned lists are kept by reference, so the dummy entries the setter adds go into the
     * caller's own list.
     */
    var items: ArrayList<Product> = ArrayList()
        set(data) {
            isStub = false
            field = data
            // An empty result still needs a row for the no-finance tile, so a dummy Card fills it.
            // That Card is never bound as a product, because its position is typed NO_FINANCE or
            // NEW_PRODUCT. Example: an empty list with the showcase allowed becomes [Card(),
            // Card()], giving a new-product tile at 0 and a no-finance tile at 1.
            if (data.isEmpty()) {
                isNoFinance = true
                items.add(0, Card())
            }
            // Shifts the real products down by one so items[position] still matches the row when
            // position 0 shows the new-product tile; three products then give four rows.
            if (allowShowProductShowcaseFragment) {
                items.add(0, Card())
            }
            notifyDataSetChanged()
        }

    /**
     * Empties the list without touching isStub or isNoFinance, so after real data it leaves zero
     * rows rather than placeholders. reloadData pairs it with a flag reset.
     */
    fun clear() {
        items.clear()
        this.notifyDataSetChanged()
    }

    /**
     * Setting it refreshes all rows, because it decides whether position 3 is a start-investing
     * tile (non-investor) or a finance tile filled from this object (investor).
     */
    var myInvesting: MyInvesting? = null
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    /**
     * Returns to the three-row placeholder state. isNoFinance is cleared because it outranks
     * FINANCE in getItemViewType.
     */
    fun reloadData() {
        isStub = true
        isNoFinance = false
        clear()
    }



    /**
     * Plain holders: every bind looks its views up again, and onBindViewHolder chooses its branch
     * by view type rather than by holder class.
     */
    class FinanceHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class NewProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class NoFinanceHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class InvestProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * MORE_PRODUCT reuses NoFinanceHolder with its own layout. INVEST_PRODUCT reaches the else
     * branch, so investor tiles share the finance layout and its binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            FINANCE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_finance, parent, false)
                FinanceHolder(view)
            }
            NEW_PRODUCT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_new_product, parent, false)
                NewProductHolder(view)
            }
            NO_FINANCE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_no_finance, parent, false)
                NoFinanceHolder(view)
            }
            MORE_PRODUCT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_more_product, parent, false)
                NoFinanceHolder(view)
            }
            INVEST_PRODUCT_START -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_invest_product, parent, false)
                InvestProductHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_finance, parent, false)
                FinanceHolder(view)
            }
        }



    /**
     * Rules are checked in order, and earlier ones win. With the showcase allowed and five or more
     * items, 0 is NEW_PRODUCT, 4 is MORE_PRODUCT, 3 is an invest tile when myInvesting is set, and
     * the rest are FINANCE. Position 4 exists only once the count reaches MAX_ITEMS_NUMBER, so
     * with exactly five items, items[4] is covered by the more-products tile. In the no-finance
     * state at most two rows exist, so positions 3 and 4 never occur there.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 && allowShowProductShowcaseFragment -> NEW_PRODUCT
        position == 4 -> MORE_PRODUCT
        isNoFinance -> NO_FINANCE
        // The myInvesting != null test here ensures that the myInvesting!! reads done while
        // binding either invest type find a value.
        myInvesting != null && myInvesting?.isInvestor == false && position == 3 -> INVEST_PRODUCT_START
        myInvesting != null && myInvesting?.isInvestor == true && position == 3 -> INVEST_PRODUCT
        else -> FINANCE
    }


    /**
     * Stub mode always shows three rows; otherwise the count is min(items.size, 5). Example: 7
     * products plus the showcase slot give 8 entries but only 5 rows.
     */
    override fun getItemCount(): Int {
        return  when {
            isStub -> STUB_ITEMS_NUMBER
            items.size < MAX_ITEMS_NUMBER -> items.size
            else -> MAX_ITEMS_NUMBER
        }
    }

    /**
     * Views are reused, so each branch first resets the optional parts of the tile and then shows
     * only what the current row needs.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // INVEST_PRODUCT first runs the full finance binding for items[position], then
            // overwrites the name, balance, extras and click with myInvesting data.
            FINANCE, INVEST_PRODUCT -> {
                val itemView = holder.itemView

                // Hidden in stub rows; for real rows it is set again further down according to
                // product type.
                itemView.findViewById<CardView>(R.id.icon_product_card)
                    .setVisibility(!isStub)

                // Placeholder row: every value view is hidden, a flat grey background is set, and
                // the shimmer runs until real data is bound.
                if (isStub) {
                    itemView.findViewById<SumTextView>(R.id.productBalance).setVisibility(false)
                    itemView.findViewById<TextView>(R.id.cardTail).setVisibility(false)
                    itemView.findViewById<SumTextView>(R.id.additional_amount).setVisibility(false)
                    itemView.findViewById<TextView>(R.id.additional_hint).setVisibility(false)
                    itemView.findViewById<TextView>(R.id.additional_extra).setVisibility(false)
                    itemView.findViewById<ImageView>(R.id.status_icon).setVisibility(false)
                    itemView.findViewById<CardView>(R.id.card_status).setVisibility(false)
                    itemView.findViewById<ConstraintLayout>(R.id.itemFinanceBackground)
                        .setBackgroundColor(itemView.context.resources.getColor(R.color.new_app_F8F8F8))
                    itemView.findViewById<ShimmerLayout>(R.id.shimmer_text).startShimmerAnimation()
                } else {
                    // In range: outside stub mode getItemCount never exceeds items.size.
                    val item: Product = items[position]

                    // Everything optional is hidden first; the helpers below turn back on only the
                    // parts their product type uses.
                    itemView.findViewById<SumTextView>(R.id.productBalance).setVisibility(false)
                    itemView.findViewById<TextView>(R.id.cardTail).setVisibility(false)
                    itemView.findViewById<SumTextView>(R.id.additional_amount).setVisibility(false)
                    itemView.findViewById<TextView>(R.id.additional_hint).setVisibility(false)
                    itemView.findViewById<TextView>(R.id.additional_extra).setVisibility(false)
                    itemView.findViewById<ImageView>(R.id.status_icon).setVisibility(false)
                    itemView.findViewById<CardView>(R.id.card_status).setVisibility(false)
                    itemView.findViewById<ShimmerLayout>(R.id.shimmer_text).stopShimmerAnimation()
                    itemView.findViewById<CardView>(R.id.card_bonus).setVisibility(false)

                    setImageProduct(item, itemView)
                    setBackgroundColorItem(item, itemView)

                    itemView.setOnClickListener {
                        callback.selectItem(item)
                    }

                    itemView.findViewById<TextView>(R.id.productName).setText(item.productName)

                    itemView.findViewById<SumTextView>(R.id.productBalance)
                        .setSum(item.getListSum(0), item.getCurrency(0))

                    // Long balances (see SUM_MAX_LENGTH) get a smaller text style, and the text
                    // color is set explicitly right after the style is applied.
                    if (item.getListSum(0) != null && item.getListSum(0).toDouble().toString().length >= SUM_MAX_LENGTH) {
                        itemView.findViewById<SumTextView>(R.id.productBalance).setTextAppearance(
                            itemView.context,
                            R.style.balance_android_title_3_medium
                        )
                        itemView.findViewById<SumTextView>(R.id.productBalance).setTextColor(
                            itemView.resources.getColor(R.color.item_finance_text_primary_color)
                        )
                    }

                    // An empty balance text after setSum counts as no sum. The sum stub image is
                    // then shown, except for B2P cards, and the hide/show toggle is hidden.
                    val isSumZero = itemView.findViewById<SumTextView>(R.id.productBalance).text.isEmpty()
                    val isb2bCard = item is B2PCard
                    isSumZero(itemView, isSumZero, isb2bCard)
                    // productId is the preference key for this product's hide/show choice; the
                    // default true means the balance is shown.
                    val key = item.productId
                    getHideSum(itemView, key, item)
                    // Each tap flips the stored flag and reapplies the visibility at once, without
                    // rebinding the row.
                    itemView.findViewById<ImageView>(R.id.image_hide_product).setOnClickListener {
                        setHideSum(item.productId)
                        getHideSum(itemView, item.productId, item)
                    }

                    if (item is Card) {
                        itemView.findViewById<TextView>(R.id.cardTail).setVisibility(true)
                        setCardData(item, itemView) // карта
                    }

                    // B2P cards show their number field in the card tail.
                    if (isb2bCard) {
                        itemView.findViewById<TextView>(R.id.cardTail).setVisibility(true)
                        itemView.findViewById<TextView>(R.id.cardTail).text = (item as B2PCard).number
                    }

                    val isLoan = item is Loan
                    if (isLoan) {
                        setLoanData(item as Loan, itemView) // кредит
                    }

                    val isDeposit = item is Deposit
                    if (isDeposit) {
                        setDepositData(item as Deposit, itemView) // вклад
                        // setDepositData shows the extra currency sums again after getHideSum has
                        // hidden them, so a hidden balance must hide them here once more.
                        if (!FakturaApp.getPrefs().getBoolean(key, true)) {
                            itemView.findViewById<SumTextView>(R.id.multi_deposit_sum_two).setVisibility(false)
                            itemView.findViewById<SumTextView>(R.id.multi_deposit_sum_three).setVisibility(false)
                        }
                    }

                    if (item is Account) {
                        setAccountData(item, itemView) // счёт
                    }
                    // Loans and deposits show no product icon card, and the loan comment line is
                    // visible only for loans.
                    itemView.findViewById<CardView>(R.id.icon_product_card)
                        .setVisibility(!isLoan && !isDeposit)
                    itemView.findViewById<TextView>(R.id.comment_loan)
                        .setVisibility(isLoan)

                    if (getItemViewType(position) == INVEST_PRODUCT){

                        itemView.findViewById<TextView>(R.id.productName).text =
                            myInvesting?.productName
                        itemView.findViewById<SumTextView>(R.id.productBalance)
                            .setSum(myInvesting?.balance, Currency.RUB)
                        // myInvesting is non-null here because INVEST_PRODUCT is returned only
                        // when it is set. The line is the formatted profit with the RUB symbol,
                        // followed by the formatted percent in parentheses.
                        val profitOthers = "${NumberUtils.formatSum(myInvesting!!.profit)} ${Currency.RUB.currencySymbol}" +
                                        " (${NumberUtils.formatSum(myInvesting!!.profitPercent)} %)"

                        itemView.findViewById<SumTextView>(R.id.additional_amount).setVisibility(true)
                        itemView.findViewById<SumTextView>(R.id.additional_amount).text =
                            profitOthers

                        itemView.findViewById<TextView>(R.id.cardTail).setVisibility(false)
                        itemView.findViewById<ImageView>(R.id.status_icon).setVisibility(false)
                        itemView.findViewById<CardView>(R.id.card_status).setVisibility(false)
                        itemView.findViewById<ImageView>(R.id.logo_card_type).setVisibility(false)
                        itemView.findViewById<TextView>(R.id.additional_hint).setVisibility(false)
                        itemView.findViewById<TextView>(R.id.additional_extra).setVisibility(false)


                        // Replaces the selectItem listener set above, so investor tiles report
                        // clickInvestProduct(true, false) instead of the underlying product.
                        itemView.setOnClickListener {
                            callback.clickInvestProduct(true, false)
                        }
                    }

                }

                // Runs for both stub and real rows; the stub image and the product name are never
                // shown together.
                itemView.findViewById<ImageView>(R.id.image_card_stub).setVisibility(isStub)
                itemView.findViewById<TextView>(R.id.productName)
                    .setVisibility(!isStub)
            }

            // During placeholders the tile is drawn disabled (grey, flat, disabled cross tint) and
            // gets no click listener. With data it turns white, is raised to elevation 24, and
            // opens the new-product flow.
            NEW_PRODUCT -> {
                val itemView = holder.itemView

                if (isStub) {
                    itemView.findViewById<CardView>(R.id.card_new_product)
                        .setCardBackgroundColor(itemView.resources.getColor(R.color.new_app_E7EAED))
                    itemView.findViewById<CardView>(R.id.card_new_product).setCardElevation(0f)
                    itemView.findViewById<ImageView>(R.id.newProductCrossIcon)
                        .setColorFilter(itemView.resources.getColor(R.color.new_product_cross_disable_color))
                } else {
                    itemView.findViewById<CardView>(R.id.card_new_product)
                        .setCardBackgroundColor(itemView.resources.getColor(R.color.white))
                    itemView.findViewById<CardView>(R.id.card_new_product).setCardElevation(24f)
                    itemView.findViewById<ImageView>(R.id.newProductCrossIcon)
                        .setColorFilter(itemView.resources.getColor(R.color.transparent_color))
                    itemView.setOnClickListener {  callback.clickNewProduct() }
                }
            }

            // The no-finance tile leads to the new-product flow only when the showcase is allowed;
            // otherwise no listener is set.
            NO_FINANCE -> if(allowShowProductShowcaseFragment) {
                holder.itemView.setOnClickListener {
                    callback.clickNewProduct()
                }
            }

            MORE_PRODUCT -> { holder.itemView.setOnClickListener { callback.clickMoreProduct() } }

            // Shown to non-investors at position 3. Title, description, button text and picture
            // switch between promo and regular variants by promoEnabled, and a tap passes
            // isInvestor = false with the same promo flag.
            INVEST_PRODUCT_START -> {
                val itemView = holder.itemView
                itemView.setOnClickListener {
                    callback.clickInvestProduct(false, myInvesting?.promoEnabled ?: false) }

                itemView.findViewById<TextView>(R.id.investProductTitle).setText(
                    getTitleStartInvestProduct(myInvesting!!.promoEnabled))
                itemView.findViewById<TextView>(R.id.investProductDescription).setText(
                    getDescriptionStartInvestProduct(myInvesting!!.promoEnabled))
                itemView.findViewById<TextView>(R.id.investProductStart).setText(
                    getButtonTextStartInvestProduct(myInvesting!!.promoEnabled))
                itemView.findViewById<ImageView>(R.id.investProductImage).setImageDrawable(
                    getDrawableStartInvestProduct(myInvesting!!.promoEnabled)
                )
            }
        }
    }

    /**
     * Cards whose iconName carries a color and resolves to a known image get that color as
     * background. Everything else uses a color resource looked up by name at run time, falling
     * back to accent_color when getIdentifier returns 0, meaning no such resource exists in the
     * package.
     */
    private fun setBackgroundColorItem(
        item: Product,
        itemView: View
    ) {
        if (item is Card && item.isIconNameHaveColor && getCardImage(item as Card) != 0) {
            setItemFinanceBackgroundForCard(item as Card, itemView)
        } else {
            val idd = FakturaApp.getContext().resources.getIdentifier("background_color_for_product", "color", FakturaApp.getContext().packageName)
            if (idd == 0) {
                itemView.findViewById<ConstraintLayout>(R.id.itemFinanceBackground)
                    .setBackgroundColor(itemView.resources.getColor(R.color.accent_color))
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.itemFinanceBackground)
                    .setBackgroundColor(itemView.resources.getColor(idd))
            }
        }
    }

    /**
     * color and text are resource ids. A null icon hides the status icon, so closed loans,
     * deposits and accounts show text only. The caller decides whether card_status itself is
     * visible.
     */
    private fun setStatusBlock(icon: Int?, color: Int, text: Int, itemView: View) {
        icon?.let(itemView.findViewById<ImageView>(R.id.status_icon)::setImageResource)
        itemView.findViewById<TextView>(R.id.text_card_status).setTextColor(ContextCompat.getColor(itemView.context, color))
        itemView.findViewById<TextView>(R.id.text_card_status).setText(text)
        itemView.findViewById<ImageView>(R.id.status_icon).setVisibility(icon != null)
    }

    /**
     * Fills the loan-specific parts: the comment when it is non-empty, the next payment amount and
     * date when nextPayment exists, and a closed badge.
     */
    private fun setLoanData(item: Loan, itemView: View) {
        if (!TextUtils.isEmpty(item.comment)) {
            itemView.findViewById<TextView>(R.id.comment_loan).text = item.comment
        }
        item.nextPayment?.let {
            itemView.findViewById<SumTextView>(R.id.additional_amount).setVisibility(true)
            itemView.findViewById<TextView>(R.id.additional_hint).setVisibility(true)
            itemView.findViewById<TextView>(R.id.additional_extra).setVisibility(true)
            itemView.findViewById<SumTextView>(R.id.additional_amount)
                .setSum(it.amount, item.currency)
            itemView.findViewById<TextView>(R.id.additional_hint)
                .setText(R.string.loans_for_payment_simple)
            itemView.findViewById<TextView>(R.id.additional_extra)
                .text = TimeUtils.formatHistoryDate(it.date, itemView.context)
        }
        if (item.isClose) {
            val color: Int = R.color.status_error_color
            setStatusBlock(null, color, R.string.closed, itemView)
        }
        // The badge shows for closed loans and is hidden otherwise, which also clears any badge
        // left on a reused view.
        itemView.findViewById<CardView>(R.id.card_status).setVisibility(item.isClose)
    }

    /**
     * Both extra sums start hidden so a reused view does not carry another deposit's currencies.
     */
    private fun setDepositData(item: Deposit, itemView: View) {
        itemView.findViewById<SumTextView>(R.id.multi_deposit_sum_two).setVisibility(false)
        itemView.findViewById<SumTextView>(R.id.multi_deposit_sum_three).setVisibility(false)

        // Each contract account in a currency other than the deposit's first one takes the first
        // slot that is still GONE, slot two before slot three; any further currencies are dropped.
        // Example: accounts in RUB, USD and EUR with RUB first put USD in slot two and EUR in slot
        // three.
        if (item.isMultiCurrency) {
            for (i in item.contractAccounts) {
                if (i.creditAmountsCurrency != item.getCurrency(0)) {
                    if (itemView.findViewById<SumTextView>(R.id.multi_deposit_sum_two).getVisibility() == View.GONE) {
                        itemView.findViewById<SumTextView>(R.id.multi_deposit_sum_two).setVisibility(true)
                        itemView.findViewById<SumTextView>(R.id.multi_deposit_sum_two)
                            .setSum(i.currentAmount, i.creditAmountsCurrency)
                        itemView.findViewById<TextView>(R.id.multi_deposit_hide_text_two).text =
                            i.creditAmountsCurrency.getCode()
                    } else if (itemView.findViewById<SumTextView>(R.id.multi_deposit_sum_three).getVisibility() == View.GONE) {
                        itemView.findViewById<SumTextView>(R.id.multi_deposit_sum_three).setVisibility(true)
                        itemView.findViewById<SumTextView>(R.id.multi_deposit_sum_three)
                            .setSum(i.currentAmount, i.creditAmountsCurrency)
                        itemView.findViewById<TextView>(R.id.multi_deposit_hide_text_three).text =
                            i.creditAmountsCurrency.getCode()
                    }
                }
            }
            // When there are extra sums on the tile, the payout amount and hint are re-anchored to
            // the parent's end edge.
            changeParamsAdditionalView(itemView.findViewById<SumTextView>(R.id.additional_amount))
            changeParamsAdditionalView(itemView.findViewById<TextView>(R.id.additional_hint))
        }

        // contractAccounts must have an element whenever the first sum exists. The next interest
        // payout is taken from the first contract account, and the amount, hint and date appear
        // only when getNextDateShot yields a date.
        if (item.getListSum(0) != null) {
            val i = item.contractAccounts[0]
            itemView.findViewById<SumTextView>(R.id.additional_amount)
                .setSum(i.nextInterestAmount, i.currency)
            val date = item.getNextDateShot(i.nextInterestAmount)
            itemView.findViewById<SumTextView>(R.id.additional_amount).setVisibility(date != null)
            itemView.findViewById<TextView>(R.id.additional_hint).setVisibility(date != null)
            itemView.findViewById<TextView>(R.id.additional_extra).setVisibility(date != null)
            itemView.findViewById<TextView>(R.id.additional_hint)
                .setText(R.string.deposit_payout_shorter)
            itemView.findViewById<TextView>(R.id.additional_extra)
                .text = TimeUtils.formatHistoryDate(date, itemView.context)
        }

        if (item.isClose) {
            val color: Int = R.color.status_error_color
            setStatusBlock(null, color, R.string.closed_deposit, itemView)
        }
        itemView.findViewById<CardView>(R.id.card_status).setVisibility(item.isClose)
    }


    /**
     * Accounts get only the closed badge, which is hidden for open accounts.
     */
    private fun setAccountData(item: Account, view: View) {
        if (item.isClose) {
            val color: Int = R.color.status_error_color
            setStatusBlock(null, color, R.string.accound_closed, view)
        }
        view.findViewById<CardView>(R.id.card_status).setVisibility(item.isClose)
    }

    /**
     * Anchors the view's end to the parent's end, drops its start constraint and applies
     * padding_medium as the end margin. Assigning the params back makes the view lay out again
     * with the new constraints.
     */
    private fun changeParamsAdditionalView(text: View) {
        val params = text.getLayoutParams() as ConstraintLayout.LayoutParams
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        params.startToStart = ConstraintLayout.LayoutParams.UNSET
        params.setMarginEnd(text.context.resources.getDimension(R.dimen.padding_medium).toInt())
        text.layoutParams = params
    }

    /**
     * The card tail shows last4Pan through the pan_mask string.
     */
    private fun setCardData(item: Card, itemView: View) {
        val pan = itemView.resources.getString(R.string.pan_mask, item.last4Pan)
        itemView.findViewById<TextView>(R.id.cardTail).text = pan
        val loyaltySettings: LoyaltySettings?
        loyaltySettings = item.getLoyaltySettings(BanksHelper.getSelectedBankId())
        val bonusAmount = item.actualBonusBalance
        // The bonus badge needs both loyalty settings for the currently selected bank and a bonus
        // balance. The icon is tinted white with SRC_IN before the loyalty icon is loaded into it.
        if (loyaltySettings != null && bonusAmount != null) {
            itemView.findViewById<CardView>(R.id.card_bonus).setVisibility(true)
            itemView.findViewById<SumTextView>(R.id.bonus_amount).setSum(bonusAmount, null)
            itemView.findViewById<ImageView>(R.id.bonus_image)
                .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            val icon = loyaltySettings.listIcon
            ImageWorker.loadLoyaltyIcon(null, icon, itemView.findViewById(R.id.bonus_image))
        }
        val status = item.status
        // Cards not in WORK status show their status's icon, color and hint in the badge.
        if (status != Card.Status.WORK) {
            setStatusBlock(status.icon, status.color, status.hint, itemView)
        }
        itemView.findViewById<CardView>(R.id.card_status)
            .setVisibility(status != Card.Status.WORK)
    }

    /**
     * Chooses between the sum stub image and the hide/show toggle for the balance.
     */
    private fun isSumZero(
        itemView: View,
        isSumZero: Boolean,
        isb2bCard: Boolean
    ) {
        itemView.findViewById<ImageView>(R.id.image_sum_stub)
            .setVisibility(isSumZero && !isb2bCard)
        itemView.findViewById<ImageView>(R.id.image_hide_product).setVisibility(!isSumZero)
    }

    /**
     * Reads the flag under key, where the default true means visible, and applies it. When true,
     * the balance and the extra deposit sums are shown. When false, the hidden-sum image and
     * currency symbol are shown, plus per-slot placeholders for multi-currency deposits.
     */
    fun getHideSum(itemView: View, key: String?, item: Product) {
        val value = FakturaApp.getPrefs().getBoolean(key, true)
        val isMultiDeposit = item is Deposit && (item as Deposit).isMultiCurrency
        itemView.findViewById<SumTextView>(R.id.productBalance).setVisibility(value, false)
        itemView.findViewById<ImageView>(R.id.image_hide_product)
            .setImageResource(if (value) R.drawable.ic_close_product else R.drawable.ic_open_product)
        itemView.findViewById<ImageView>(R.id.image_hide_sum).setVisibility(!value)
        itemView.findViewById<TextView>(R.id.currency_hide_sum).setVisibility(!value)
        itemView.findViewById<SumTextView>(R.id.multi_deposit_sum_two)
            .setVisibility(value && isMultiDeposit)
        itemView.findViewById<SumTextView>(R.id.multi_deposit_sum_three)
            .setVisibility(value && isMultiDeposit)
        itemView.findViewById<ImageView>(R.id.multi_deposit_hide_image_two)
            .setVisibility(!value && isMultiDeposit)
        itemView.findViewById<TextView>(R.id.multi_deposit_hide_text_two)
            .setVisibility(!value && isMultiDeposit)
        // The third placeholder needs more than MULTI_DEPOSIT_NUMBER contract accounts: with 3
        // accounts it shows, with 2 it stays hidden. The cast to Deposit is reached only when
        // isMultiDeposit is true, since && stops at the first false operand.
        itemView.findViewById<ImageView>(R.id.multi_deposit_hide_image_three)
            .setVisibility(!value && isMultiDeposit && (item as Deposit).contractAccounts.size > MULTI_DEPOSIT_NUMBER)
        itemView.findViewById<TextView>(R.id.multi_deposit_hide_text_three)
            .setVisibility(!value && isMultiDeposit && (item as Deposit).contractAccounts.size > MULTI_DEPOSIT_NUMBER)
        // The currency symbol under a hidden sum is set only when the product has a first
        // currency; a null symbol becomes empty text.
        if (item.getCurrency(0) != null) itemView.findViewById<TextView>(R.id.currency_hide_sum)
            .setText(
                item.getCurrency(0).getCurrencySymbol() ?: ""
            )
    }

    /**
     * Flips the stored flag for key, treating a missing entry as true, so the first tap stores
     * false (hidden). apply() writes to disk in the background but updates the in-memory value at
     * once, so the getHideSum call that follows already sees the change.
     */
    fun setHideSum(key: String?) {
        val hideSum: Boolean = !FakturaApp.getPrefs().getBoolean(key, true)
        FakturaApp.getPrefs().edit().putBoolean(key, hideSum).apply()
    }

    /**
     * B2P cards are tested before Card and load a bank logo through imageWorker. Cards go through
     * setCardLogo, while accounts, loans and deposits get fixed main-page drawables. Any other
     * product uses its own icon resource.
     */
    private fun setImageProduct(item: Product, itemView: View) {

        if (item is B2PCard) {
            imageWorker = ImageWorker.loadBankLogo(
                imageWorker,
                itemView.findViewById<HideEmptyImageView>(R.id.logo),
                item.bankIcon,
                item.payLogo
            )
        } else if (item is Card) {
            setCardLogo(item, itemView)
        } else if (item is Account) {
            itemView.findViewById<HideEmptyImageView>(R.id.logo)
                .setImageDrawable(itemView.findViewById<HideEmptyImageView>(R.id.logo).context.resources.getDrawable(R.drawable.ic_account_for_main_page))
        } else if (item is Loan) {
            itemView.findViewById<HideEmptyImageView>(R.id.logo)
                .setImageDrawable(itemView.findViewById<HideEmptyImageView>(R.id.logo).context.resources.getDrawable(R.drawable.ic_loan_for_main_page))
        } else if (item is Deposit) {
            itemView.findViewById<HideEmptyImageView>(R.id.logo)
                .setImageDrawable(itemView.findViewById<HideEmptyImageView>(R.id.logo).context.resources.getDrawable(R.drawable.ic_deposit_for_main_page))
        } else {
            itemView.findViewById<HideEmptyImageView>(R.id.logo).setImageResource(item.icon)
        }
        // The payment-system badge shows only for cards whose isHaveCardLogo is false.
        itemView.findViewById<ImageView>(R.id.logo_card_type)
            .setVisibility(item is Card && !(item as Card).isHaveCardLogo)
    }

    /**
     * Logo priority is the image resolved from iconName, then the virtual stub for digital or
     * virtual cards, then the generic card stub. A result of 0 from getCardImage counts as no
     * image.
     */
    private fun setCardLogo(item: Card, itemView: View) {
        itemView.findViewById<ImageView>(R.id.logo_card_type).setImageResource(item.payLogo)
        if (getCardImage(item) != 0) {
            itemView.findViewById<ImageView>(R.id.logo).setImageResource(
                getCardImage(item)
            )
        } else if (item.isDigitalCard || item.isVirtual) {
            itemView.findViewById<ImageView>(R.id.logo)
                .setImageResource(R.drawable.ic_virtual_stub_detali)
        } else {
            itemView.findViewById<ImageView>(R.id.logo)
                .setImageResource(R.drawable.ic_stub_logo_card)
        }
    }

    /**
     * iconName carries the color in parentheses, so "icon(#C0A060)" yields "#C0A060". The
     * extracted text must be a form Color.parseColor accepts, or the call throws
     * IllegalArgumentException.
     */
    private fun setItemFinanceBackgroundForCard(item: Card, itemView: View) {
        val rgbColor = item.iconName?.substringAfter("(")?.substringBefore(")")
        val parseColor = Color.parseColor(rgbColor)
        itemView.findViewById<ConstraintLayout>(R.id.itemFinanceBackground)
            .setBackgroundColor(parseColor)
    }

    /**
     * For names that carry a color, only the part before "(" names the image, so "icon(#C0A060)"
     * is looked up as "icon"; other names are used whole.
     */
    private fun getCardImage(item: Card): Int {
        val image: Int = if (item.isIconNameHaveColor) {
            UiUtils.getImage(
                item.iconName?.substringBefore("(")
            )
        } else {
            UiUtils.getImage(item.iconName)
        }
        return image
    }

    /**
     * Promo and regular variants for the start-investing tile are picked by promoEnabled, here and
     * in the next three helpers.
     */
    private fun getButtonTextStartInvestProduct(isPromo: Boolean): Int{
        return if (isPromo) R.string.invest_product_button_text_promo
               else R.string.invest_product_button_text

    }

    private fun getDescriptionStartInvestProduct(isPromo: Boolean): Int{
        return if (isPromo) R.string.invest_product_description_promo
               else R.string.invest_product_description

    }

    private fun getTitleStartInvestProduct(isPromo: Boolean): Int{
        return if (isPromo) R.string.invest_product_title_promo
        else R.string.invest_product_title

    }

    /**
     * Drawables are loaded through the application context rather than the tile's context.
     */
    private fun getDrawableStartInvestProduct(isPromo: Boolean): Drawable{
        return if (isPromo) FakturaApp.getContext().resources.getDrawable(R.drawable.ic_invest_promo)
        else FakturaApp.getContext().resources.getDrawable(R.drawable.ic_invest)
    }

    /**
     * Receives taps from the tiles. selectItem comes from product tiles, and clickNewProduct from
     * the new-product tile and, when allowed, the no-finance tile. clickMoreProduct comes from
     * position 4. clickInvestProduct gets isInvestor true from investor tiles, or false plus the
     * promo flag from the start tile.
     */
    interface Callback {
        fun selectItem(item: Product)
        fun clickNewProduct()
        fun clickMoreProduct()
        fun clickInvestProduct(isInvestor: Boolean, isPromo: Boolean)
    }
}
