/*
 * Shows the bank's card products that can be ordered. It takes the list from the activity-scoped
 * ProductShowcaseViewModel, or requests it from the server when none is there, and then builds
 * OrderCardAdapter. Tapping a card stores it as chosenCard in the shared view model and opens
 * CardIssueProductsFragment. When the bank settings allow it, an add-card button opens
 * CardWebViewFragment.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_showcase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCardIssueProductsRequest
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.BankSettings
import ru.taltavia.faktura.multibank.model.CardProduct
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewFragment
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface

class OrderCardFragment : DataDroidFragment() {

    /**
     * Read once, when the fragment is constructed, so later changes to the selected bank are not
     * seen.
     */
    private val bankSettings: BankSettings?

    private var listProduct: ArrayList<CardProduct>? = null
    private lateinit var viewModel: ProductShowcaseViewModel

    init {
        this.bankSettings = BanksHelper.getSelectedBankSettings()
    }

    override fun getViewState(): ViewStateInterface? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the activity, so chosenCard set here stays in the same
        // instance after navigating to CardIssueProductsFragment.
        getLifecycleActivity()?.let { viewModel = ViewModelProviders.of(it).get(ProductShowcaseViewModel::class.java) }
        requireView().findViewById<RecyclerView>(R.id.recycler_order_card).layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A null result means no cached list, so a network request is sent. The adapter is then
        // built in ProductsRequestListener.setBundle.
        listProduct = viewModel.getCardsProductList()
        if (listProduct == null) {
            sendRequest(GetCardIssueProductsRequest()
                    .addListener(ProductsRequestListener(this)))
        } else {
            initAdapter()
        }
        // The add-card image and text are shown only when isEnableMpiSettings is true. With null
        // settings they keep their layout default and get no click listeners.
        bankSettings?.let {
            requireView().findViewById<ImageView>(R.id.image_add_card).setVisibility(it.isEnableMpiSettings)
            requireView().findViewById<TextView>(R.id.text_add_card).setVisibility(it.isEnableMpiSettings)
            requireView().findViewById<ImageView>(R.id.image_add_card).setOnClickListener { addCardClick() }
            requireView().findViewById<TextView>(R.id.text_add_card).setOnClickListener { addCardClick() }

        }
        requireView().findViewById<ImageButton>(R.id.orderCardBackButton).setOnClickListener { onBackPressed() }
    }

    /**
     * Does nothing while listProduct is null, so it is safe to call before data arrives.
     */
    private fun initAdapter() {
        listProduct?.let { list ->
            requireView().findViewById<RecyclerView>(R.id.recycler_order_card).adapter = OrderCardAdapter(list) { clickCard(it) }
        }
    }

    private fun clickCard(cardProduct: CardProduct) {
        // The choice is stored before navigating, so it sits in the shared view model when the
        // next fragment is created.
        viewModel.chosenCard = cardProduct
        this.innerClick(CardIssueProductsFragment())
    }

    private fun addCardClick() {
        // mpiSettings is cast to CardWebViewFragment.AddCardImpl. If it is any other type, the
        // cast throws.
        bankSettings?.let { nonNullBankSettings ->
            innerClick(CardWebViewFragment.newInstance(nonNullBankSettings.mpiSettings as CardWebViewFragment.AddCardImpl))
        }
    }

    private class ProductsRequestListener(fragment: OrderCardFragment) :
            OverContentRequestListener<OrderCardFragment>(fragment) {
        /**
         * Reads the product list stored under the key "json/getCardIssueProducts". If that key is
         * absent, listProduct stays null and the list stays empty.
         */
        override fun setBundle(resultData: Bundle) {
            val list = resultData.getParcelableArrayList<CardProduct>("json/getCardIssueProducts")
            if (list != null) {
                fragment.listProduct = list
                fragment.initAdapter()
            }
        }
    }
}
