/*
 * Shows payment templates as cards in either a horizontal strip or a vertical grid, with shimmer
 * placeholders until data arrives. Two fields make up the state: the template list and the
 * isLoadedData flag. setTemplates switches the adapter to loaded and startLoadedData switches it
 * back to loading; both rebind everything. onBindViewHolder fills the shared card fields only when
 * loaded, then hands off to the orientation-specific binder. That binder toggles shimmer against
 * card and sets the auto-pay icon. Clicks pass the item view and bound position to the constructor
 * listener.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import io.supercharge.shimmerlayout.ShimmerLayout

import java.util.ArrayList
import java.util.Date

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.AutoPay
import ru.taltavia.faktura.multibank.model.Template
import ru.taltavia.faktura.multibank.model.TemplateSettings
import ru.taltavia.faktura.multibank.ui.view.PfmImageView
import ru.taltavia.faktura.multibank.ui.view.SumTextView
import ru.taltavia.faktura.multibank.util.Metrics
import ru.taltavia.faktura.multibank.util.TimeUtils

/**
 * isHorizontal picks the item layout, the counting rule and which binder runs. listener is called
 * with the whole item view and the position captured at bind time.
 */
class TemplatesAdapterRecycler(private val isHorizontal: Boolean = true,
                               private val listener: (view: View, position: Int) -> Unit) : RecyclerView.Adapter<TemplatesAdapterRecycler.ViewHolder>() {

    /**
     * Starts empty, so a vertical adapter shows nothing until setTemplates is called.
     */
    private var templates: List<Template> = ArrayList<Template>()
    /**
     * Starts false, so a fresh horizontal adapter shows DEFAULT_ITEM_COUNT shimmer placeholders.
     */
    private var isLoadedData: Boolean = false

    fun getTemplates(): List<Template> {
        return templates
    }

    fun setTemplates(data: List<Template>) {
        // Keeps the caller's list reference, so later changes the caller makes to that list show
        // up on the next rebind.
        this.templates = data
        isLoadedData = true
        notifyDataSetChanged()
    }

    fun startLoadedData() {
        // The old templates stay in place, so a vertical list keeps its old item count and shows
        // that many shimmer rows while reloading.
        isLoadedData = false
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both item layouts must contain this card, or the !! throws when a holder is created.
         */
        val cardBackground = itemView.findViewById<CardView>(R.id.card_template_image_background)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = if (isHorizontal) LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recent_operation_horizontal, parent, false)
        else LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recent_operation, parent, false)

        if (isHorizontal) {
            val constraintLayout: ConstraintLayout = view.findViewById(R.id.constrait_template)
            val params = constraintLayout.layoutParams
            // Each horizontal card is half the app screen width, so two fit on screen at once; on
            // a 1080-pixel-wide screen each card gets 540.
            params.width = Metrics.getAppScreenWidth(view.context) / 2
            view.layoutParams = params
        }

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The horizontal list shows shimmer placeholders while loading and is capped once loaded
        return if (!isHorizontal) {
            templates.size
        } else if (isLoadedData) {
            // For example, 12 loaded templates show 8 cards and 3 loaded templates show 3.
            if (templates.size < MAX_TEMPLATES_IN_SCREEN) templates.size
            else MAX_TEMPLATES_IN_SCREEN
        } else DEFAULT_ITEM_COUNT
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // While loading, the text, logo and click handler keep whatever a recycled holder last
        // showed; only the shimmer covers the card.
        if (isLoadedData) {
            val template = templates[position]
            val normalTitle = holder.itemView.findViewById<PfmImageView>(R.id.logo)
            normalTitle.setImageResource(template.iconId)
            val name = holder.itemView.findViewById<TextView>(R.id.recentOperationName)
            name.text = template.name
            val sum = holder.itemView.findViewById<SumTextView>(R.id.recentOperationSum)
            sum.setSum(template.sum, template.currency)

            holder.itemView.findViewById<ConstraintLayout>(R.id.constrResent).setOnClickListener {
                // Uses the position from this bind rather than the holder's current adapter
                // position.
                listener(holder.itemView, position)
            }
            holder.cardBackground.setCardBackgroundColor(template.color)
        }

        // This must run after the block above because it decides whether the filled card or the
        // shimmer is visible.
        if (isHorizontal) bindHorizontalHolder(holder, position)
        else bindVertikalHolder(holder, position)
    }

    private fun bindVertikalHolder(holder: ViewHolder, position: Int) {
        if (isLoadedData) {
            holder.itemView.findViewById<ShimmerLayout>(R.id.shimmer_recent_op).stopShimmerAnimation()
            val templateSettings = templates[position].settings
            // The icon image is only replaced for active auto-pay; otherwise the view is hidden
            // just below, so a stale image never shows.
            if (isNeedShowFeatureIcon(templateSettings)) {
                templateSettings?.autoPay?.let { autoPay ->
                    holder.itemView.findViewById<ImageView>(R.id.feature_icon_template)
                            .setImageResource(getFeatureIcon(autoPay))
                }
            }
            holder.itemView.findViewById<ImageView>(R.id.feature_icon_template)
                    .setVisibility(isNeedShowFeatureIcon(templateSettings))
        } else {
            holder.itemView.findViewById<ShimmerLayout>(R.id.shimmer_recent_op).startShimmerAnimation()
        }
        // The shimmer and the card are always shown in opposite states.
        holder.itemView.findViewById<ShimmerLayout>(R.id.shimmer_recent_op).setVisibility(!isLoadedData)
        holder.itemView.findViewById<CardView>(R.id.card_recent).setVisibility(isLoadedData)
    }

    private fun bindHorizontalHolder(holder: ViewHolder, position: Int) {
        if (isLoadedData) {
            holder.itemView.findViewById<ShimmerLayout>(R.id.shimmer_recent_horizont).stopShimmerAnimation()
            val templateSettings = templates[position].settings
            if (isNeedShowFeatureIcon(templateSettings)) {
                templateSettings?.autoPay?.let { autoPay ->
                    holder.itemView.findViewById<ImageView>(R.id.feature_icon_template_hor)
                            .setImageResource(getFeatureIcon(autoPay))
                }
            }
            holder.itemView.findViewById<ImageView>(R.id.feature_icon_template_hor)
                    .setVisibility(isNeedShowFeatureIcon(templateSettings))
        } else {
            holder.itemView.findViewById<ShimmerLayout>(R.id.shimmer_recent_horizont).startShimmerAnimation()
        }

        // The left spacer is visible only on the first card, so the strip gets a leading margin.
        holder.itemView.findViewById<View>(R.id.empty_view_left).setVisibility(position == 0)
        holder.itemView.findViewById<ShimmerLayout>(R.id.shimmer_recent_horizont).setVisibility(!isLoadedData)
        holder.itemView.findViewById<CardView>(R.id.card_recent_horizont).setVisibility(isLoadedData)
    }

    /**
     * True only when settings and autoPay are both non-null and isActive is exactly true.
     */
    private fun isNeedShowFeatureIcon(templateSettings: TemplateSettings?) = templateSettings?.autoPay?.isActive == true

    /**
     * Active auto-pay whose period end is already past gets the end icon; any other active
     * auto-pay gets the normal icon.
     */
    private fun getFeatureIcon(autoPay: AutoPay) = if (autoPay.isActive && isAutoPayPeriodEnd(
                    autoPay.periodEnd)) R.drawable.ic_template_auto_pay_end else R.drawable.ic_template_auto_pay

    /**
     * Compares the parsed end time with the current time in epoch milliseconds. An unparseable
     * date counts as not ended.
     */
    private fun isAutoPayPeriodEnd(endPeriod: String) = TimeUtils.parseDateFromServer(endPeriod)?.time?.let { it < Date().time }
            ?: false

    companion object {
        private const val MAX_TEMPLATES_IN_SCREEN = 8
        private const val DEFAULT_ITEM_COUNT = 5
    }
}
