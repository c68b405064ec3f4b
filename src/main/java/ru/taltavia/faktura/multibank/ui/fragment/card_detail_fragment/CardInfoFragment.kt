/*
 * Shows a card's info entries in a list, read from a ProductDetailViewModelGoogle taken from the
 * target fragment's ViewModel scope. The caller must set a target fragment before the view is
 * created, and must fill cardInfoList through setInfoList before then. newInstanceWithTitle puts
 * an optional header title into the arguments. When the list is empty, the ViewState error view
 * shows no_objects instead.
 */
package ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface

class CardInfoFragment : DataDroidFragment() {
    /**
     * Returns null until onViewCreated has built the ViewState.
     */
    override fun getViewState(): ViewStateInterface? {
        return viewState
    }

    private lateinit var viewModelGoogle: ProductDetailViewModelGoogle
    private var viewState: ViewState? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // the view model is shared with the target fragment
        viewModelGoogle = ViewModelProviders.of(targetFragment!!).get(ProductDetailViewModelGoogle::class.java)

        return inflater.inflate(R.layout.fragment_card_info, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.card_credit_info_back_button).setOnClickListener { onBackPressed() }
        if (arguments != null) {
            // A missing or empty title leaves the header text from the layout as it is.
            if (arguments!!.getString(TITLE)?.isNotEmpty() == true) {
                requireView().findViewById<TextView>(R.id.text_name).text = arguments!!.getString(TITLE)
            }
        }

        viewState = ViewState(view, savedInstanceState, false)

        // The list is read once, here. It is a plain ArrayList, not LiveData, so later changes to
        // it do not trigger a redraw.
        if (viewModelGoogle.cardInfoList.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recycler_card_credit_info).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.recycler_card_credit_info).adapter = CardInfoAdapter(viewModelGoogle.cardInfoList)

        } else {
            viewState!!.setErrorShow(R.string.no_objects)
        }
    }


    companion object {
        const val TARGET_FRAGMENT_CODE: Int = 44
        private const val TITLE = "title"

        @JvmStatic
        fun newInstanceWithTitle(title: String): CardInfoFragment {

            val args = Bundle()
            args.putString(TITLE, title)

            val fragment = CardInfoFragment()
            fragment.arguments = args
            return fragment
        }


    }

}
