/*
 * Shows a list of charge notes in a RecyclerView. Each row shows a name, a type name, an amount
 * formatted in rubles and an icon chosen by type. setChargeSubscriptionsList replaces the
 * adapter's own copy of the data and redraws every row. onCreateViewHolder inflates a row and
 * passes the shared click callback into it, and onBindViewHolder fills that row from the list
 * entry at its position. Tapping a row hands the note it shows to noticeListener.
 */
package ru.taltavia.faktura.multibank.ui.fragment.subscriptions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Currency
import ru.taltavia.faktura.multibank.model.SubscriptionNotes
import ru.taltavia.faktura.multibank.ui.view.SumTextView

class ChargeSubscriptionAdapter(
    val noticeListener: (SubscriptionNotes) -> Unit
) : RecyclerView.Adapter<ChargeSubscriptionAdapter.ViewHolder>() {

    /**
     * Owned by the adapter and changed only through setChargeSubscriptionsList, so getItemCount
     * and onBindViewHolder always read the same contents.
     */
    private val chargeSubscriptionList = ArrayList<SubscriptionNotes>()

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list do
     * not show until this is called again. notifyDataSetChanged rebinds every row because no
     * per-item diff is done.
     */
    fun setChargeSubscriptionsList(subscriptionsList: ArrayList<SubscriptionNotes>) {
        chargeSubscriptionList.clear()
        chargeSubscriptionList.addAll(subscriptionsList)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View, private val noticeListener: (SubscriptionNotes) -> Unit)
        : RecyclerView.ViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(R.id.icon_card_pay)
        val title: TextView = itemView.findViewById(R.id.text_notice)
        val textCategory: TextView = itemView.findViewById(R.id.text_category_notice)
        val amountText: SumTextView = itemView.findViewById(R.id.amount_notice)

        fun bindFine(subscriptionCharges: SubscriptionNotes) {

            title.text = subscriptionCharges.fio
            textCategory.text = subscriptionCharges.subscriptionTypeName
            amountText.setSum(subscriptionCharges.amount, Currency.RUB)
            // The listener is set again on every bind, so a recycled row reports the note it shows
            // now and not one it showed earlier.
            itemView.setOnClickListener { noticeListener(subscriptionCharges) }
            image.setImageResource(getImageSubscription(subscriptionCharges))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.item_charge_subscription, parent, false)
        return ViewHolder(view, noticeListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subscriptionCharges = chargeSubscriptionList[position]
        holder.bindFine(subscriptionCharges)
    }

    override fun getItemCount(): Int {
        return chargeSubscriptionList.size
    }

    companion object {

        private const val TAXES = "Налоги"

        @JvmStatic
        fun getImageSubscription(subscriptionCharges: SubscriptionNotes): Int {
            // Exact string match against TAXES. Any other type name gets the fines icon.
            return if (subscriptionCharges.subscriptionTypeName == TAXES) {
                R.drawable.ic_taxes_charge
            } else {
                R.drawable.ic_fines_charge
            }
        }
    }
}
