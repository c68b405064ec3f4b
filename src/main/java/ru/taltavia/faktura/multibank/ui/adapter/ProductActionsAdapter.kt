/*
 * Binds a list of product actions into RecyclerView rows. Each row can show a hint title, a name
 * text and an icon, and any part whose resource id is null is hidden. A row with neither text nor
 * icon is hidden as a whole. A tap on any other row sends the item's idForClick to the listener
 * lambda. updateData swaps in a new list and rebinds every row.
 */
package ru.taltavia.faktura.multibank.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel

class ProductActionsAdapter(
    private var listItem: ArrayList<SimpleImgAndTextRecourseModel>,
    private val listener: (Int) -> Unit
) : RecyclerView.Adapter<ProductActionsAdapter.ViewHolder>() {

    /**
     * The new list replaces the old reference. notifyDataSetChanged redraws all rows because no
     * diff is computed.
     */
    fun updateData(newData: ArrayList<SimpleImgAndTextRecourseModel>) {
        listItem = newData
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_product_action, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = listItem.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = listItem[position]
        with(holder) {
            // Every part gets its visibility set in both branches because holders are recycled, so
            // a view hidden for one item must be shown again for the next.
            title.setVisibility(item.hintId != null)
            item.hintId?.let {
                title.setText(it)
            }
            if (item.nameId != null) {
                actionText.setText(item.nameId)
                actionText.setVisibility(true)
            } else {
                actionText.setVisibility(false)
            }
            if (item.logoId != null) {
                actionsIcon.setImageResource(item.logoId)
                actionsIcon.setVisibility(true)
            } else {
                actionsIcon.setVisibility(false)
            }

            // The choice uses the visibility values set just above. A row with only hintId set,
            // and with nameId and logoId null, counts as empty.
            if (actionsIcon.visibility == View.GONE && actionText.visibility == View.GONE) {
                this.item.setVisibility(false)
            } else {
                // The click handler is attached again on each bind, so a recycled row never sends
                // the previous item's idForClick.
                this.item.setOnClickListener { listener(item.idForClick) }
                this.item.setVisibility(true)
            }
        }
    }


    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val actionText: TextView = itemView.findViewById(R.id.amount)
        val title: TextView = itemView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.text_title)
        val actionsIcon: ImageView = itemView.findViewById(R.id.icon)
        val item: ConstraintLayout = itemView.findViewById(R.id.actionBlock)
    }

}
