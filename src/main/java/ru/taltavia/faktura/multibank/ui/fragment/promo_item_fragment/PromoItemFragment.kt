/*
 * Reuses the generic props layout: it inserts an image above the existing content and a price
 * below it, then fills them, with the title, from the view model's PromoItem LiveData. The
 * register button logs an event, asks the view model to register and closes the screen.
 */
package ru.taltavia.faktura.multibank.ui.fragment.promo_item_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import org.koin.java.standalone.KoinJavaComponent
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Currency
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment
import ru.taltavia.faktura.multibank.ui.view.SumTextView
import ru.taltavia.faktura.multibank.util.NumberUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics

/**
 * A promotional offer shown over the main page: its picture, name and price; the client can take it
 * (register) or close it.
 */
class PromoItemFragment : BaseFragment() {

    /**
     * Fetched from Koin at construction, not from a ViewModelProvider; onDestroy releases it
     * explicitly.
     */
    private val viewModel: IPromoItemFragmentViewModel =
        KoinJavaComponent.get(IPromoItemFragmentViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_props_ui, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = view.findViewById<TextView>(R.id.title)
        val image = ImageView(requireContext())
        // Index 0 puts the image first in the container, at a fixed height from
        // promo_item_image_height.
        view.findViewById<ViewGroup>(R.id.props_container).addView(image, 0,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.promo_item_image_height)))
        val price = TextView(requireContext())
        // The text size is set in scaled pixels, the TextView default unit.
        price.textSize = 20f
        view.findViewById<ViewGroup>(R.id.props_container).addView(price)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed.
        viewModel.promoItemData().observe(viewLifecycleOwner, Observer { item ->
            title.text = item.shortName
            // The currency is always roubles, whatever the item.
            price.text = NumberUtils.formatSum(item.price) + " " + SumTextView.formatCurrency(Currency.RUB, false)
            Glide.with(image).load(item.icon).into(image)
        })
        view.findViewById<Button>(R.id.btn).apply {
            visibility = View.VISIBLE
            setText(R.string.promo_item_register)
            // Logs, registers, then closes this screen.
            setOnClickListener {
                Analytics.logEvent("promo_item_register")
                viewModel.register()
                onBackPressed()
            }
        }
    }

    /**
     * Tells the view model the screen is gone before the fragment's own teardown.
     */
    override fun onDestroy() {
        viewModel.onDestroy()
        super.onDestroy()
    }

    override fun setTitle() {
        setTitle(R.string.promo_item_title)
    }

    override fun onScreenView() {
        Analytics.onScreenView("screen_promo_item", null)
    }
}
