/*
 * Shows services found by address as rows with a name, account, provider, debt and amount to pay
 * in rubles, plus an icon, and reports the tapped service through Callback. Assigning items
 * redraws every row, and clear empties the held list. One ImageWorker field is shared by all rows.
 * On each bind, the previous worker is passed to ImageWorker.loadPfmIcon and the one it returns is
 * stored, so icon loads for every row go through that single chained value.
 */
package ru.taltavia.faktura.multibank.ui.fragment.select_service_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.Currency
import ru.taltavia.faktura.multibank.model.FoundService
import ru.taltavia.faktura.multibank.ui.view.HideEmptyTextView
import ru.taltavia.faktura.multibank.ui.view.PfmImageView
import ru.taltavia.faktura.multibank.ui.view.SumTextView
import ru.taltavia.faktura.multibank.util.NumberUtils
import ru.taltavia.faktura.multibank.util.image.ImageWorker

class FoundServiceAdapter(private val callback: Callback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The same list object the caller assigned is kept, so clear() also empties the caller's list.
     */
    var items = ArrayList<FoundService>()
        set(data) {
            field = data
            notifyDataSetChanged()
        }
    /**
     * Shared by every row rather than kept per holder; it is null until the first bind.
     */
    private var pfmImageWorker: ImageWorker? = null

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            FoundServiceHolder(LayoutInflater.from(parent.context).inflate(R.layout.service_found_by_address,
                    parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val foundService = items[position]
        holder.itemView.run {
            // The listener is set again on each bind so a recycled row reports the service it now
            // shows.
            setOnClickListener { callback.selectItem(foundService) }
            findViewById<TextView>(R.id.name).text = foundService.name
            findViewById<HideEmptyTextView>(R.id.account).text = foundService.account
            findViewById<HideEmptyTextView>(R.id.provider).text = foundService.providerName

            (foundService.debtSum ?: 0.0).let {
                findViewById<SumTextView>(R.id.debt).setSum(it, Currency.RUB)
                findViewById<SumTextView>(R.id.debt).setVisibility(!NumberUtils.isZero(it))
                findViewById<TextView>(R.id.debt_description).setVisibility(!NumberUtils.isZero(it))
            }
            (foundService.orderSum ?: 0.0).let {
                findViewById<SumTextView>(R.id.to_payment).setSum(it, Currency.RUB)
                findViewById<SumTextView>(R.id.to_payment).setVisibility(!NumberUtils.isZero(it))
                findViewById<TextView>(R.id.to_payment_description).setVisibility(!NumberUtils.isZero(it))
            }
            // These states are set on every bind because holders are recycled, so a reused row
            // cannot keep an older row's visibility.
            findViewById<View>(R.id.divider).setVisibility(false)
            findViewById<PfmImageView>(R.id.pfm_image).setVisibility(true)
            (findViewById<PfmImageView>(R.id.pfm_image)).updateBg(foundService.icon)
            // The stored worker is replaced by whatever loadPfmIcon returns, so the next bind, for
            // any row, receives this one.
            pfmImageWorker = ImageWorker.loadPfmIcon(pfmImageWorker, foundService.icon?.icon, findViewById<PfmImageView>(R.id.pfm_image))
        }
    }

    class FoundServiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface Callback {
        fun selectItem(item: FoundService)
    }
}
