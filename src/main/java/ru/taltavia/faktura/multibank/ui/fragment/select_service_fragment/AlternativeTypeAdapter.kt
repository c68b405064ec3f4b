/*
 * Shows alternative Order.Type values as rows with a name and an icon, and reports the tapped type
 * through Callback. Assigning items replaces the whole list and redraws every row. clear empties
 * the list currently held. getIcon maps two specific types to their own icons and gives every
 * other type one default icon.
 */
package ru.taltavia.faktura.multibank.ui.fragment.select_service_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.CategoryType
import ru.taltavia.faktura.multibank.model.Order

class AlternativeTypeAdapter(private val callback: Callback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The setter stores the caller's list itself, not a copy, so clear() also empties the list the
     * caller passed in.
     */
    var items = ArrayList<Order.Type>()
        set(data) {
            field = data
            // Redraws all rows, since no difference between the old and new lists is computed.
            notifyDataSetChanged()
        }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            AlternativeTypeHolder(LayoutInflater.from(parent.context).inflate(R.layout.alternative_type_item,
                    parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = items[position]
        holder.itemView.run {
            // The listener is set again on each bind and captures this position's type, so a
            // recycled row reports its current item.
            setOnClickListener { callback.selectItem(type) }
            findViewById<TextView>(R.id.alternative_type_describe).text = type.getTypeName(type, "")
            findViewById<ImageView>(R.id.alternative_type_icon).setImageResource(getIcon(type))
        }
    }

    /**
     * Returns a drawable resource id: TRANSFER_ORG uses the ORGANIZATION category icon, BUDGET
     * uses the taxes drawable, and any other type gets the BILLING_ITEM10 category icon.
     */
    private fun getIcon(type: Order.Type): Int {
        return when (type) {
            Order.Type.TRANSFER_ORG -> CategoryType.ORGANIZATION.icon
            Order.Type.BUDGET       -> R.drawable.ic_payment_taxes
            else                    -> CategoryType.BILLING_ITEM10.icon
        }
    }

    class AlternativeTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface Callback {
        fun selectItem(item: Order.Type)
    }
}
