/*
 * Shows a list of ProductToOpen items, each as an icon and a title row, and passes the tapped
 * row's item to the ApplicationListener. The list is kept in a private field, and the adapter
 * offers no way to replace it, so the row count is always its size.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_showcase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R

class NewApplicationAdapter(
    dataList: List<ProductToOpen>,
    val listener: ApplicationListener
) :
    RecyclerView.Adapter<NewApplicationAdapter.ViewHolder>() {

    private val dataList: List<ProductToOpen> = dataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewApplicationAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_new_product_application, parent, false)
        // The holder gets the adapter's listener so its click handler can report the item it is
        // bound to.
        return ViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataList[position]
        holder.bindView(data)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    class ViewHolder(itemView: View, val listener: ApplicationListener) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * The click listener is set again on every bind, so a recycled row reports the item it
         * shows now, not one it showed before.
         */
        fun bindView(data: ProductToOpen) {
            itemView.findViewById<ImageView>(R.id.icon_application).apply {
                setImageResource(data.image)
            }
            itemView.findViewById<TextView>(R.id.text_application).apply {
                setText(data.title)
            }
            itemView.findViewById<ConstraintLayout>(R.id.constrain_item).setOnClickListener {
                listener.clickItem(data)
            }
        }

    }
}
