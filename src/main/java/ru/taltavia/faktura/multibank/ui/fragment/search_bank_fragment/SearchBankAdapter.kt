/*
 * Shows a list of SelectItem entries as rows from item_with_logo, each with a name and a logo, and
 * reports taps to a Callback. When multiplySelect is on, a select icon shows whether the row's
 * item is in selectedItems. The owner toggles that list through the callback while the row flips
 * its own icon, so the two agree until the next bind reads the list again.
 */
package ru.taltavia.faktura.multibank.ui.fragment.search_bank_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.BankSelectItem
import ru.taltavia.faktura.multibank.model.forms.SelectItem
import ru.taltavia.faktura.multibank.util.image.ImageWorker

class SearchBankAdapter(
        private val callback: Callback,
        private val multiplySelect: Boolean
) : RecyclerView.Adapter<SearchBankAdapter.SearchHolder>() {
    /**
     * Replacing the list redraws every row, while clear() empties the current list in place and
     * then redraws.
     */
    var items: ArrayList<SelectItem> = ArrayList()
    set(value) {
        field = value
        notifyDataSetChanged()
    }
    /**
     * Matching uses contains, so it depends on SelectItem equality; if the owner hands in its own
     * list, later changes to it show up on the next bind.
     */
    var selectedItems: ArrayList<SelectItem> = ArrayList()
    /**
     * Each logo load is given the instance returned by the previous load and keeps the new one, so
     * one worker is shared across all rows.
     */
    private var imageWorker: ImageWorker? = null

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_with_logo, parent, false)
        return SearchHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SearchHolder, position: Int) {
        val item = items[position]
        holder.itemView.setOnClickListener {
            callback.selectItem(item)
            if (multiplySelect) {
                // The icon is flipped in place without a rebind, which keeps it in step with the
                // owner's toggle of selectedItems in the callback above.
                if (holder.selectIcon.visibility == View.VISIBLE) holder.selectIcon.visibility = View.GONE
                else holder.selectIcon.visibility = View.VISIBLE
            }
        }
        if (multiplySelect) {
            holder.divider.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.item_bg))
            if (selectedItems.contains(item)) {
                holder.selectIcon.visibility = View.VISIBLE
            } else {
                holder.selectIcon.visibility = View.GONE
            }
        }
        holder.logoCardView.visibility = View.VISIBLE
        holder.name.text = item.name
        // Only a BankSelectItem carries an icon to load, with ic_another_bank as the fallback; any
        // other item always shows that fallback.
        if (item is BankSelectItem) {
            imageWorker = ImageWorker.loadBankLogo(imageWorker, holder.image, item.icon, R.drawable.ic_another_bank)
        } else {
            holder.image.setImageResource(R.drawable.ic_another_bank)
        }
    }

    class SearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoCardView: CardView = itemView.findViewById(R.id.logo_cardView)
        val image: ImageView = itemView.findViewById(R.id.logo)
        val name: TextView = itemView.findViewById(android.R.id.text1)
        val selectIcon: ImageView = itemView.findViewById(R.id.selectIcon)
        val divider: View = itemView.findViewById(R.id.divider)
    }

    interface Callback {
        fun selectItem(selectItem: SelectItem)
    }

}
