/*
 * Shows NotificationsCategory items as rows whose title colour and background colour follow each
 * item's isSelected flag. Assigning items or calling clear redraws every row. A row click first
 * hands the item to the callback, then flips the item's flag in place and recolours only that
 * row's views directly, without notifying the adapter. Other rows keep their colours until they
 * are bound again, and a rebind repaints from the flag, so the flag and the shown colours stay in
 * step.
 */
package ru.taltavia.faktura.multibank.ui.fragment.notifications_fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R

class NotificationsCategoryAdapter(private val callback: Callback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: ArrayList<NotificationsCategory> = arrayListOf()
        set(value) {
            // The adapter keeps a reference to the given list, not a copy, so later outside
            // changes to that list show only after the next notify.
            field = value
            // Only assigning a new list refreshes the rows; adding to or removing from the current
            // list in place does not.
            notifyDataSetChanged()
        }

    fun clear() {
        // Empties the held list object itself, so a list that a caller assigned earlier is emptied
        // for that caller too.
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        return NotificationsCategoryHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_notifications_category, parent, false)
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // position must be below items.size, which holds as long as every change to items is
        // followed by a notify.
        val item = items[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.itemNotificationsCategoryTitle).text =
            item.categoryName
        // Binding applies colours from isSelected; a click toggles them.
        itemView.findViewById<TextView>(R.id.itemNotificationsCategoryTitle).setTextColor(
            itemView.resources.getColor(if (item.isSelected) R.color.white else R.color.text_9397A1)
        )
        itemView.findViewById<ConstraintLayout>(R.id.itemNotificationsCategoryBackground)
            .setBackgroundColor(
                itemView.resources.getColor(
                    if (item.isSelected) R.color.top_fragment else R.color.new_app_E7EAED
                )
            )
        // The listener captures this item; when the holder is rebound to another position,
        // setOnClickListener replaces it, so a click never acts on a stale item.
        itemView.setOnClickListener {
            // The callback runs before the flip, so isSelected read inside selectItem still holds
            // the old value: a row shown unselected reports false.
            callback.selectItem(item)
            item.isSelected = !item.isSelected
            // These colours match the bind-time choice above: selected gives white text on
            // top_fragment, unselected gives text_9397A1 on new_app_E7EAED.
            if (item.isSelected) {
                itemView.findViewById<TextView>(R.id.itemNotificationsCategoryTitle).setTextColor(
                    itemView.resources.getColor(R.color.white)
                )
                itemView.findViewById<ConstraintLayout>(R.id.itemNotificationsCategoryBackground)
                    .setBackgroundColor(itemView.resources.getColor(R.color.top_fragment))
            } else {
                itemView.findViewById<TextView>(R.id.itemNotificationsCategoryTitle).setTextColor(
                    itemView.resources.getColor(R.color.text_9397A1)
                )
                itemView.findViewById<ConstraintLayout>(R.id.itemNotificationsCategoryBackground)
                    .setBackgroundColor(itemView.resources.getColor(R.color.new_app_E7EAED))
            }
        }
    }

    class NotificationsCategoryHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    interface Callback {
        fun selectItem(item: NotificationsCategory)
    }
}
