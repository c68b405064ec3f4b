/*
 * Shows transfers, then payment services, then extra categories as one list of tiles, with each
 * position mapped to its source list by offsets. While collapsed, at most six tiles are shown. If
 * there are more than six items, the sixth tile becomes a "more" tile; clicking it expands the
 * list instead of reporting a click. Clicks on other tiles pass the clicked view and the combined
 * position to the listener. Both setters replace the stored data and redraw the whole list.
 * Service icons go through an ImageWorker, which is carried from one bind to the next.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.CategoryType
import ru.taltavia.faktura.multibank.model.Service
import ru.taltavia.faktura.multibank.util.image.ImageWorker

/**
 * The listener gets the clicked item view and its combined position, counting transfers first,
 * then services, then extra categories.
 */
class TransferAndServiceAdapter(private val listener: (View, Int) -> Unit) :
    RecyclerView.Adapter<TransferAndServiceAdapter.ViewHolder>() {
    companion object {
        /**
         * This is the one-based position of the "more" tile and also the item cap while collapsed.
         */
        private const val ITEM_MORE_ITEM = 6
    }

    /**
     * Starts null and is replaced by whatever loadCategoryIcon returns, so each service bind
     * reuses the previous worker.
     */
    private var pfmImageWorker: ImageWorker? = null
    private val transferList: ArrayList<CategoryType> = ArrayList()
    private val paymentList: ArrayList<Service> = ArrayList()
    private val extraCategories: ArrayList<CategoryType> = ArrayList()

    /**
     * Only the "more" tile click sets this to false, and nothing in the adapter sets it back to
     * true.
     */
    private var isSixItems: Boolean = true

    fun setTransferList(transferList: ArrayList<CategoryType>) {
        this.transferList.clear()
        this.transferList.addAll(transferList)
        notifyDataSetChanged()
    }

    /**
     * A null or empty argument leaves the matching stored list untouched, so these calls can never
     * clear earlier data, yet the list is still redrawn.
     */
    fun setCategoriesAndService(extraCategories: ArrayList<CategoryType>?,
                                services: ArrayList<Service>?) {

        extraCategories?.let {
            if (it.size != 0) {
                this.extraCategories.clear()
                this.extraCategories.addAll(it)
            }
        }
        services?.let {
            if (it.size != 0) {
                this.paymentList.clear()
                this.paymentList.addAll(it)
            }
        }
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_template, parent, false)
        return ViewHolder(inflate)
    }

    /**
     * Example: 4 transfers, 3 services and 2 extras make 9, shown as 6 while collapsed and as 9
     * once expanded; exactly 6 items show 6 tiles with no "more" tile.
     */
    override fun getItemCount() = if (isSixItems && transferList.size + paymentList.size + extraCategories.size > 6) {
        6
    } else
        transferList.size + paymentList.size + extraCategories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener captures this bind's position and is set again on every bind, so a recycled
        // holder never reports a stale position.
        holder.itemView.setOnClickListener {
            // While collapsed, the last visible item expands the full list (a list of six has no "more" tile)
            if (isSixItems && position + 1 == ITEM_MORE_ITEM && transferList.size + paymentList.size + extraCategories.size != ITEM_MORE_ITEM) {
                isSixItems = false
                notifyDataSetChanged()
            } else {
                listener.invoke(holder.itemView, position)
            }
        }
        when {
            // Example with 2 transfers and 3 services: position 3 reads paymentList[1] and
            // position 5 reads extraCategories[0].
            position < transferList.size -> {
                // setImageColor must run before setCategoryType, so that FPS types can replace the
                // tinted background with a transparent one.
                holder.setImageColor(getColor(position))
                holder.setCategoryType(transferList[position])
            }
            position < transferList.size + paymentList.size ->
                pfmImageWorker = holder.setCategoryType(paymentList[position - transferList.size], pfmImageWorker)
            else -> {
                holder.setCategoryType(extraCategories[position - transferList.size - paymentList.size])
                // Extra categories always use colour index 3 for both the background and the tint.
                holder.backgroundImage.setBackgroundColor(CategoryType.getColor(3))
                holder.setImageColor(CategoryType.getColor(3))
            }
        }

        val isListMoreThenMax = transferList.size + paymentList.size + extraCategories.size
        // This uses the same test as the click handler: collapsed, sixth slot, and a total other
        // than six.
        holder.iconMoreItems.setVisibility(isSixItems && position + 1 == ITEM_MORE_ITEM && isListMoreThenMax != ITEM_MORE_ITEM)


        if (holder.iconMoreItems.visibility == View.VISIBLE && transferList.isNotEmpty()) {
            // Tint uses the last transfer's colour, which needs at least one transfer; with an
            // empty transfer list the tint is left as it is.
            holder.iconMoreItems.setColorFilter(
                ContextCompat.getColor(holder.backgroundImage.context, getColor(transferList.lastIndex)), PorterDuff.Mode.SRC_IN)

        }

        // The name and card image get the inverse of the "more" tile test, so they are switched
        // off exactly on that tile.
        holder.name.setVisibility(!(isSixItems && position + 1 == ITEM_MORE_ITEM && isListMoreThenMax != ITEM_MORE_ITEM), false)
        holder.cardImage.setVisibility(!(isSixItems && position + 1 == ITEM_MORE_ITEM && isListMoreThenMax != ITEM_MORE_ITEM), false)


    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image)
        val name: TextView = itemView.findViewById(R.id.name)
        val backgroundImage: ConstraintLayout = itemView.findViewById(R.id.image_background)
        val iconMoreItems: ImageView = itemView.findViewById(R.id.more_item_icon)
        val cardImage: CardView = itemView.findViewById(R.id.card_image_background)

        fun setImageColor(color: Int) {
            // The argument is a colour resource id, resolved here. The "more" icon gets the same
            // tint, so a "more" tile on a transfer keeps that transfer's colour.
            backgroundImage.setBackgroundColor(backgroundImage.context.resources.getColor(color))
            iconMoreItems.setColorFilter(backgroundImage.context.resources.getColor(color), PorterDuff.Mode.SRC_IN)
        }

        fun setCategoryType(type: CategoryType) {
            if (type == CategoryType.FPS || type == CategoryType.FPS_ME2ME) {
                backgroundImage.setBackgroundColor(backgroundImage.context.resources.getColor(R.color.transparent_color))
            }
            image.setImageResource(type.icon)
            name.setText(type.getName())
        }

        /**
         * Returns the worker from loadCategoryIcon so the caller can hand it to the next bind.
         */
        fun setCategoryType(service: Service, imageWorker: ImageWorker?): ImageWorker? =
            ImageWorker.loadCategoryIcon(imageWorker, service.pfmIcon?.icon, image).also {
                name.text = service.name
            }

    }

    private fun getColor(position: Int): Int {
        val item = transferList[position]
        // The colour index comes from the transfer's subCategory; the result is a resource id for
        // setImageColor and ContextCompat.getColor.
        return CategoryType.getColor(if (item is CategoryType) item.subCategory else 1)
    }

}
