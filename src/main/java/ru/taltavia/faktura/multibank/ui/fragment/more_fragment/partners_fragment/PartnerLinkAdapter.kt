/*
 * Renders partner links as list rows and hands a tapped row's link to the given callback. Setting
 * items swaps in the whole list and redraws every row. Clear empties the current list in place.
 * Each row inflates item_partner_link and shows the link's icon and description.
 */
package ru.taltavia.faktura.multibank.ui.fragment.more_fragment.partners_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_partner_link.view.partner_link_describe
import kotlinx.android.synthetic.main.item_partner_link.view.partner_link_icon

import ru.taltavia.faktura.multibank.R

class PartnerLinkAdapter(
    private val callback: Callback
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // дополнительные услуги
    var items = ArrayList<PartnerLink>()
        set(data) {
            // A new list redraws all rows at once, with no per-item diff.
            field = data
            notifyDataSetChanged()
        }

    fun clear() {
        // This mutates the list that was last assigned, so any caller still holding that same
        // instance sees it emptied too.
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(@NonNull parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_partner_link, parent, false)
        return PartnerLinkHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(@NonNull holder: RecyclerView.ViewHolder,
                                  position: Int) {
        val item = items[position]

        with(holder.itemView) {
            // The listener is set again on every bind, so a recycled row always reports the link
            // now at its position.
            setOnClickListener { callback.selectItem(item)}
            partner_link_icon.setImageResource(item.icon)
            partner_link_describe.text = context.getString(item.description)
        }
    }

    class PartnerLinkHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface Callback {
        fun selectItem(link: PartnerLink)
    }
}
