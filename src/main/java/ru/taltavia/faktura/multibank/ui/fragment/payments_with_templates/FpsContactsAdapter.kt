/*
 * Shows a RecyclerView list of fast payment targets: two fixed entries followed by the contacts
 * passed to setItems. The first row uses a separate layout. A contact shows its own bitmap, while
 * the fixed entries show a tinted circle with an icon on top. A tap on any row hands that item's
 * number and name to the FpsListener.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.FpsItem
import ru.taltavia.faktura.multibank.util.FakturaApp

class FpsContactsAdapter(private val fpsListener: FpsListener) :
        RecyclerView.Adapter<FpsContactsAdapter.ViewHolder>() {
    /**
     * Serves both as the view type and as the position that gets it, so only position 0 uses the
     * first layout.
     */
    private var FIRST_TYPE = 0
    private val OTHER_TYPE = 1
    private val fpsList = ArrayList<FpsItem>()

    fun setItems(items: ArrayList<FpsItem>) {
        fpsList.clear()
        // The two fixed entries always come first, so the list holds at least two rows after any
        // call.
        fpsList.addAll(getConstantItem())
        fpsList.addAll(items)
        notifyDataSetChanged()
    }

    interface FpsListener {
        fun clickFpsItem(number: String, name: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        if (viewType == FIRST_TYPE) {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_fps_first, parent, false)
            holder = ViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_fps, parent, false)
            holder = ViewHolder(itemView)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // Compares the position with FIRST_TYPE, which is 0: position 0 gets the first layout and
        // every other position gets the shared layout.
        return if (position == FIRST_TYPE) FIRST_TYPE else OTHER_TYPE
    }

    override fun getItemCount() = fpsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val element = fpsList[position]
        val view = holder.itemView

        view.findViewById<TextView>(R.id.name).text = element.name

        // Items without an icon resource show the contact's bitmap instead
        val condition = element.img == 0

        if (condition) {
            // Rows are recycled, so the tint left by an icon row must be removed or it would
            // colour the contact's bitmap.
            view.findViewById<ImageView>(R.id.image).colorFilter = null
            view.findViewById<ImageView>(R.id.image).setImageBitmap(element.bitmap)
        } else {
            view.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.green_circle)
            // The green circle is recoloured with SRC_IN to the item's colour, and the logo drawn
            // on top holds the icon.
            view.findViewById<ImageView>(R.id.image).setColorFilter(
                    view.resources.getColor(element.color),
                    PorterDuff.Mode.SRC_IN)
            view.findViewById<ImageView>(R.id.logo).setImageDrawable(
                    view.resources.getDrawable(element.img))
        }

        // The logo view is hidden for bitmap rows, so a recycled row shows no stale icon.
        view.findViewById<ImageView>(R.id.logo).setVisibility(!condition)
        view.setOnClickListener { fpsListener.clickFpsItem(element.number, element.name) }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun getConstantItem(): ArrayList<FpsItem> {
        /**
         * Application resources are used because the adapter has no view to read them from.
         */
        val context = FakturaApp.getContext()
        val res = context.resources
        val contactFps = res.getString(R.string.by_fps_wrap)
        val myselfInOtherBank = res.getString(R.string.myself_in_anoter_bank)

        /**
         * Each fixed entry carries an FpsPaymentsViewModel constant, an icon, a tint colour and no
         * bitmap, so it always takes the icon branch in onBindViewHolder.
         */
        return arrayListOf(FpsItem(contactFps, FpsPaymentsViewModel.FPS_ENTER_NUMBER,
                R.drawable.ic_call, R.color.transfer_icon_background_color, null),

                FpsItem(myselfInOtherBank, FpsPaymentsViewModel.FPS_ANOTHER_BANK,
                        R.drawable.ic_transfer_myself, R.color.transfer_icon_background_color, null))
    }
}
