/*
 * Shows one row per CrossServiceState once the flow is complete. When state is 0, the row shows
 * the error view and an error text with the service name; otherwise it shows the done image and a
 * text with the name and amount. Every row then gets an icon picked from its icon string.
 * Assigning items or calling clear redraws the whole list through notifyDataSetChanged, and rows
 * have no click handling.
 */
package ru.taltavia.faktura.multibank.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_cross_service_on_completed_screen.view.*
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.CrossServiceState

class CrossServiceAdapterOnCompletedScreen : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The setter keeps the caller's list object without copying it, so later changes to that list
     * are not announced to the view until another notify call.
     */
    var items: ArrayList<CrossServiceState> = ArrayList()
        set(data) {
            field = data
            notifyDataSetChanged()
        }

    /**
     * Clears the list in place, which also empties the list object the caller last assigned to
     * items.
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_cross_service_on_completed_screen,
                parent,
                false
            )
        return CrossServiceHolder(view)
    }

    override fun getItemCount() = items.size


    /**
     * Each branch sets the error view and the done image explicitly, because recycled rows would
     * otherwise keep the visibility left by the previous row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.apply {
            // State 0 means the service could not be connected
            when (item.state) {
                0 -> {
                    crossServicesError.visibility = View.VISIBLE
                    crossServicesText.apply {
                        text = resources.getString(
                            R.string.cross_service_on_completed_screen_text_placeholder_error,
                            item.name
                        )
                    }
                    crossServicesImageDone.visibility = View.GONE
                }

                else -> {
                    // A null amount is formatted as 0.00 in the placeholder text.
                    val serviceAmount = item.serviceAmount ?: 0.00
                    crossServicesText.apply {
                        text = resources.getString(
                            R.string.cross_service_on_completed_screen_text_placeholder,
                            item.name,
                            serviceAmount
                        )
                    }
                    crossServicesError.visibility = View.GONE
                    crossServicesImageDone.visibility = View.VISIBLE
                }
            }
            // The icon is set after either branch, so every row gets one.
            setCrossServicesImage(this, item)
        }
    }

    /**
     * An empty or null icon always gives ic_umbrella_off. For state 0, an icon containing "life"
     * gives ic_health_off and one containing "realty" gives ic_safety_keyhole_off. Otherwise
     * "card", "life" and "realty" are checked in that order, so an icon containing both "card" and
     * "life" shows ic_umbrella. Any other text, including a failed "card" service, falls back to
     * ic_umbrella_off.
     */
    private fun setCrossServicesImage(
        view: View,
        item: CrossServiceState
    ) {
        var imageRes = when {
            item.icon.isNullOrEmpty() -> R.drawable.ic_umbrella_off
            item.state == 0 -> {
                when {
                    item.icon?.contains("life") == true -> R.drawable.ic_health_off
                    item.icon?.contains("realty") == true -> R.drawable.ic_safety_keyhole_off
                    else -> {
                        R.drawable.ic_umbrella_off
                    }
                }
            }
            else -> {
                when {
                    item.icon?.contains("card") == true -> R.drawable.ic_umbrella
                    item.icon?.contains("life") == true -> R.drawable.ic_health
                    item.icon?.contains("realty") == true -> R.drawable.ic_safety_keyhole
                    else -> {
                        R.drawable.ic_umbrella_off
                    }
                }
            }
        }
        view.crossServicesImage.setImageResource(imageRes)
    }

    /**
     * A plain holder, since binding reads the views straight from itemView.
     */
    class CrossServiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
