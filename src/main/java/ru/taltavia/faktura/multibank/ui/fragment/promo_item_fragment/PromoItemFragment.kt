package ru.taltavia.faktura.multibank.ui.fragment.promo_item_fragment

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.squareup.picasso.Picasso
import org.koin.android.ext.android.inject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.PropsHelper
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment
import ru.taltavia.faktura.multibank.util.NumberUtils
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics

/**
 * The invest promo offered on the main page: the security, its price, and the button that signs
 * the client up once the terms are accepted.
 */
class PromoItemFragment : BaseFragment() {

    private val promoItemFragmentViewModel: IPromoItemFragmentViewModel by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_product_action, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val props = view.findViewById<LinearLayout>(R.id.props)
        val button = view.findViewById<TextView>(R.id.frag_action_button)
        val agreement = view.findViewById<CheckBox>(R.id.frag_action_check)
        view.findViewById<TextView>(R.id.frag_action_description).setText(R.string.promo_item_description)
        agreement.visibility = View.VISIBLE
        agreement.text = UiUtils.getHtmlFromString(getString(R.string.promo_item_agreement_text))
        agreement.movementMethod = LinkMovementMethod.getInstance()
        button.setText(R.string.promo_item_button)
        // Signing up needs the terms accepted.
        button.isEnabled = false
        agreement.setOnCheckedChangeListener { _, isChecked -> button.isEnabled = isChecked }

        promoItemFragmentViewModel.promoItemData().observe(viewLifecycleOwner, Observer { item ->
            props.removeAllViews()
            if (item.icon.isNotEmpty()) {
                val icon = ImageView(requireContext())
                props.addView(icon)
                Picasso.with(requireContext()).load(item.icon).into(icon)
            }
            val helper = PropsHelper(props)
            helper.addPropsView(R.string.promo_item_name, item.shortName)
            helper.addPropsView(R.string.promo_item_price, NumberUtils.formatSum(item.price))
        })

        button.setOnClickListener {
            promoItemFragmentViewModel.register()
            Toast.makeText(context, R.string.promo_item_registered, Toast.LENGTH_LONG).show()
            onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        promoItemFragmentViewModel.onDestroy()
    }

    override fun setTitle() {
        setTitle(R.string.promo_item_screen_title)
    }

    override fun onScreenView() {
        Analytics.onScreenView("screen_promo_item", null)
    }
}
