/*
 * Lists ChatOptions as tappable rows, each with an icon and a label. A tap only reports the row's
 * idForClick to the listener and does not change the selection itself. Whoever sets selectedItemId
 * triggers a full redraw. During that redraw the matching row gets an accent background with white
 * icon and text, while every other row gets a white background, an accent icon and dark text. A
 * null selection shows every row unhighlighted.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment

import android.content.res.Resources
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel

class ChoosePropsAdapter(
    val listItems: ArrayList<ChatOptions>,
    val listener: SelectPropListener
) :
    RecyclerView.Adapter<ChoosePropsAdapter.ViewHolder>() {

    /**
     * Matched against idForClick values, not list positions. Any rows sharing an idForClick are
     * highlighted together.
     */
    var selectedItemId: Int? = null
        set(value) {
            field = value
            // A full refresh is needed because both the previously selected row and the newly
            // selected row change colour.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.choose_props_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listItems[position].data)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(simpleImgAndTextRecourseModel: SimpleImgAndTextRecourseModel) {
            itemView.apply {
                findViewById<ImageView>(R.id.prop_image).setImageResource(simpleImgAndTextRecourseModel.logoId)
                findViewById<TextView>(R.id.prop_text).setText(simpleImgAndTextRecourseModel.nameId)
                // Captured for this bind. Rebinding a recycled view replaces the click listener,
                // so taps report the item currently shown.
                val idForClick = simpleImgAndTextRecourseModel.idForClick

                findViewById<ConstraintLayout>(R.id.prop_item).setOnClickListener {
                    listener.clickProp(idForClick)
                }

                // SRC_IN repaints the icon's opaque pixels in the chosen colour while keeping its
                // shape.
                findViewById<ImageView>(R.id.prop_image)
                    .setColorFilter(
                        getColorImage(
                            findViewById<ImageView>(R.id.prop_image).resources,
                            idForClick
                        ), android.graphics.PorterDuff.Mode.SRC_IN
                    )

                findViewById<TextView>(R.id.prop_text).setTextColor(
                    getColorText(
                        findViewById<TextView>(R.id.prop_text).resources,
                        idForClick
                    )
                )

                findViewById<ConstraintLayout>(R.id.prop_item).setBackgroundColor(
                    getColorBAckground(
                        findViewById<ConstraintLayout>(R.id.prop_item).resources,
                        idForClick
                    )
                )

            }
        }

        /**
         * Icon colour: white on the selected row, otherwise the accent colour, matching the accent
         * background set below.
         */
        private fun getColorImage(resources: Resources, idForClick: Int): Int {
            return selectedItemId?.let { id ->
                if (id == idForClick) {
                    resources.getColor(R.color.white)
                } else {
                    resources.getColor(R.color.accent_color)
                }
            } ?: run {
                resources.getColor(R.color.accent_color)
            }
        }

        /**
         * Text colour follows the same rule: white when selected, otherwise the dark text colour.
         */
        private fun getColorText(resources: Resources, idForClick: Int): Int {
            return selectedItemId?.let { id ->
                if (id == idForClick) {
                    resources.getColor(R.color.white)
                } else {
                    resources.getColor(R.color.text_3D4047)
                }
            } ?: run {
                resources.getColor(R.color.text_3D4047)
            }
        }

        /**
         * Background is the inverse of the icon colour: accent when selected, otherwise white.
         */
        private fun getColorBAckground(resources: Resources, idForClick: Int): Int {
            return selectedItemId?.let { id ->
                if (id == idForClick) {
                    resources.getColor(R.color.accent_color)
                } else {
                    resources.getColor(R.color.white)
                }
            } ?: run {
                resources.getColor(R.color.white)
            }
        }

    }
}
