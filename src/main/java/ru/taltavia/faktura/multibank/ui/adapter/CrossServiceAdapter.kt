/*
 * Lists cross services in rows sorted by switchMinSum. Each row shows a description, an optional
 * details link that opens a WebViewFragment through baseFragment.innerClick, an offer link that
 * opens offerFile, a toggle, an icon, card data, a term, an amount and a licence. At most one item
 * stays selected, because checking a toggle first clears every item and then redraws the list.
 * getSelectedPosition picks the first item whose threshold the current sum meets, unless the user
 * has already touched a toggle. The toggle listener posts its redraw through the RecyclerView
 * captured in onAttachedToRecyclerView.
 */
package ru.taltavia.faktura.multibank.ui.adapter

import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.CardType
import ru.taltavia.faktura.multibank.model.CrossService
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment
import ru.taltavia.faktura.multibank.util.ActionUtils
import ru.taltavia.faktura.multibank.util.NumberUtils

class CrossServiceAdapter(private val baseFragment: BaseFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = ArrayList<CrossService>()
    /**
     * Becomes true once a toggle changes while pressed. getSelectedPosition then leaves the
     * selection alone, and only setNewItems resets this flag.
     */
    private var isUserTouchControl = false
    /**
     * The toggle listener posts to this field, so the adapter must be attached before any toggle
     * changes.
     */
    private lateinit var mRecyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        mRecyclerView = recyclerView
    }

    /**
     * Setting the sum only redraws the rows; it does not reselect. getSelectedPosition treats null
     * the same as zero.
     */
    var sum: Double? = 0.0
        set(data) {
            field = data
            notifyDataSetChanged()
        }

    fun setNewItems(newList: ArrayList<CrossService>) {
        items.clear()
        isUserTouchControl = false
        // Kotlin's sortedBy puts null keys first and keeps equal keys in their input order.
        val sorted = newList.sortedBy { it.switchMinSum }
        items.addAll(sorted)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cross_service, parent, false)
        return CrossServiceHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val itemView = holder.itemView
        val description = item.description
        val detailsLink = item.detailsLink
        val cardName = itemView.findViewById<TextView>(R.id.crossServicesName)
        cardName.text = item.name
        if (!TextUtils.isEmpty(detailsLink)) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    // The visible link text is detailsLink, but the page that opens is built from
                    // item.detailsText.
                    val f = WebViewFragment.newInstance(
                        item.detailsText, R.string.ab_title, false
                    )
                    f.setClientWithPDFAndRedirect(true)
                    baseFragment.innerClick(f)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Убираем нижнее подчреркивание для ссылок
                    ds.isUnderlineText = false
                }
            }
            val s = "$description $detailsLink"
            val spannableString = SpannableString(s)
            // The search starts at description.length, so it skips any copy of the link text
            // inside the description. For example, "Terms here" with the link "here" gets a span
            // from 6 to 10.
            spannableString.setSpan(clickableSpan, s.indexOf(detailsLink, description.length), s.length, 33)
            val textView = itemView.findViewById<TextView>(R.id.crossServicesDescription)
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.text = spannableString
        } else {
            itemView.findViewById<TextView>(R.id.crossServicesDescription).text = description
        }
        val offerLink = item.offerLink
        val makeLinkClickable = SpannableString(offerLink)
        makeLinkClickable.setSpan(UnderlineSpan(), 0, makeLinkClickable.length, 0)
        itemView.findViewById<TextView>(R.id.crossServiceOfferLink).text = makeLinkClickable
        itemView.findViewById<TextView>(R.id.crossServiceOfferLink).setOnClickListener {
            ActionUtils
                .actionView(baseFragment.lifecycleActivity, item.offerFile)
        }
        itemView.findViewById<CheckBox>(R.id.crossServiceToggle).tag = position
        // This listener is installed before isChecked is set below. A state change made during
        // binding therefore also runs it, but that change does not count as a user touch.
        itemView.findViewById<CheckBox>(R.id.crossServiceToggle)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    isUserTouchControl = true
                }
                // only one service can be selected at a time
                if (isChecked) {
                    // This clears every item, including the current one; the next line sets the
                    // current item again.
                    unCheckAllItems()
                }
                item.isSelected = isChecked
                setCrossServicesImage(itemView, item)
                // The redraw is posted so that it does not run while the RecyclerView may be
                // binding or laying out.
                mRecyclerView.post { notifyDataSetChanged() }
            }

        itemView.findViewById<CheckBox>(R.id.crossServiceToggle).isChecked = item.isSelected

        setCrossServicesImage(itemView, item)
        setCardInfo(itemView, item)

        item.periodToMonth?.let { payments ->
            val months = payments.toInt()
            // The same month count picks the plural form and fills the placeholder; for 12 this is
            // getQuantityString(id, 12, 12).
            itemView.findViewById<TextView>(R.id.crossServicesTerm).text =
                itemView.resources.getQuantityString(R.plurals.month_placeholder, months, months)
        }
        item.serviceAmount?.let { serviceAmount ->
            val serviceAmountDouble = serviceAmount.toDouble()
            itemView.findViewById<TextView>(R.id.crossServicesSum).text =
                itemView.context.getString(R.string.rub_sum_placeholder, NumberUtils.formatSum(serviceAmount))
        }
        itemView.findViewById<TextView>(R.id.crossServicesLicence).text = item.licence
    }

    /**
     * This does not notify the adapter, so callers must trigger a redraw themselves.
     */
    internal fun unCheckAllItems() {
        for (item in items) {
            item.isSelected = false
        }
    }

    /**
     * This clears all selections, then returns the index of the first matching item or
     * NO_ONE_SELECTED. With a nonzero sum, an item matches when sum is at least its switchMinSum.
     * When switchMinSum is null, the threshold is 0 if wayPay is "Y" and Double.MAX_VALUE
     * otherwise. For example, with sum 5000 and items in the order A (null, "N"), B (3000, "N"), C
     * (10000, "Y"), it picks B. With a null or zero sum, only an item with null or zero
     * switchMinSum and wayPay "Y" matches.
     */
    fun getSelectedPosition(): Int {
        if (isUserTouchControl) {
            return NO_ONE_SELECTED
        }
        for (item in items) {
            item.isSelected = false
        }
        val sum = sum
        val selected: CrossService? = if (sum != null && sum != 0.0) {
            items.firstOrNull { (this.sum ?: 0.0) >= if (it.wayPay == "Y") it.switchMinSum ?: 0.0 else it.switchMinSum ?: Double.MAX_VALUE }
        } else {
            items.firstOrNull { if (it.switchMinSum == null || it.switchMinSum == 0.0) it.wayPay == "Y" else false }
        }
        var result = NO_ONE_SELECTED
        if (selected != null) {
            result = items.indexOf(selected)
            items[result].isSelected = true
            notifyDataSetChanged()
        }
        return result
    }

    class CrossServiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * This does nothing when cardInfo is null. The DEFAULT card type hides the logo and number
     * with INVISIBLE, which keeps their layout space.
     */
    private fun setCardInfo(itemView: View, item: CrossService) {
        val cardInfo = item.cardInfo
        cardInfo?.let {
            itemView.findViewById<ImageView>(R.id.crossServicesPaySystemImage)
                .setImageResource(cardInfo.cardType.icon)
            if (cardInfo.cardType == CardType.DEFAULT) {
                itemView.findViewById<ImageView>(R.id.crossServicesPaySystemImage).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.crossServicesCard).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.crossServicesPaySystemImage).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.crossServicesCard).visibility = View.VISIBLE
            }
            // определяем номер карты. последние 6
            val cardNum = cardInfo.num.takeLast(LAST_PART_LENGTH).toString()
            itemView.findViewById<TextView>(R.id.crossServicesCard).text = cardNum
        }
    }

    /**
     * The icon comes from substrings of item.icon, checked in the order card, life, realty. It
     * uses the active drawable when the row's checkbox is checked and the "_off" drawable
     * otherwise. It reads the checkbox state rather than item.isSelected.
     */
    internal fun setCrossServicesImage(itemView: View, item: CrossService) {
        var imageID: Int
        val itemIcon = item.icon
        imageID = R.drawable.ic_umbrella
        // Visibility is reset first because recycled rows may still be hidden from an earlier
        // bind.
        itemView.findViewById<ImageView>(R.id.crossServicesImage).visibility = View.VISIBLE
        if (itemIcon == null || itemIcon.isEmpty()) {
            // For a hidden view, imageID is still ic_umbrella and is set below anyway.
            itemView.findViewById<ImageView>(R.id.crossServicesImage).visibility = View.INVISIBLE
            // если выбрана услуга
        } else if (itemView.findViewById<CheckBox>(R.id.crossServiceToggle).isChecked) {
            if (itemIcon.contains(CARD)) {
                imageID = R.drawable.ic_umbrella
            } else if (itemIcon.contains(LIFE)) {
                imageID = R.drawable.ic_health
            } else if (itemIcon.contains(REALTY)) {
                imageID = R.drawable.ic_safety_keyhole
            } else {
                itemView.findViewById<ImageView>(R.id.crossServicesImage).visibility = View.INVISIBLE
            }
        } else if (itemIcon.contains(CARD)) {
            imageID = R.drawable.ic_umbrella_off
        } else if (itemIcon.contains(LIFE)) {
            imageID = R.drawable.ic_health_off
        } else if (itemIcon.contains(REALTY)) {
            imageID = R.drawable.ic_safety_keyhole_off
        } else {
            itemView.findViewById<ImageView>(R.id.crossServicesImage).visibility = View.INVISIBLE
        }
        itemView.findViewById<ImageView>(R.id.crossServicesImage).setImageResource(imageID)
    }

    companion object {
        /**
         * Returned by getSelectedPosition when no item is chosen or the user has already made the
         * choice.
         */
        const val NO_ONE_SELECTED = -1
        const val CARD = "card"
        const val LIFE = "life"
        const val REALTY = "realty"
        const val LAST_PART_LENGTH = 6
    }
}
