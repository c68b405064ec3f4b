/*
 * Shows a searchable list of banks. In single-select mode a tap picks one bank and closes the
 * screen; in multi-select mode each tap toggles a bank in a list taken from the arguments. Text
 * typed into the filter goes to the view model, and the search value it sends back is shown in the
 * field and controls the clear button. The view model's list, with the already selected banks put
 * first in multi-select mode, is passed to SearchBankAdapter. Each tap is also logged to
 * Analytics, noting whether search was used.
 */
package ru.taltavia.faktura.multibank.ui.fragment.search_bank_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_filter.*
import kotlinx.android.synthetic.main.fragment_filter.view.*
import org.koin.android.ext.android.inject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ext.addTextWatcher
import ru.taltavia.faktura.multibank.model.forms.SelectItem
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment
import ru.taltavia.faktura.multibank.util.analytics.Analytics

class SearchBankFragment : BaseFragment() {
    /**
     * Becomes true on any change of the filter text, including text set from the view model, and
     * is never reset; it picks the search-type label logged on each tap.
     */
    private var isSearchUsed = false
    private lateinit var searchBankAdapter: SearchBankAdapter

    private val searchBankViewModel: ISearchBankViewModel by inject()

    /**
     * Read once from the arguments; a fragment built by the no-argument newInstance gets false
     * here and an empty list below.
     */
    private val multiplySelect: Boolean by lazy {
        arguments?.getBoolean(KEY_MULTIPLY_SELECT, false) ?: false
    }

    /**
     * The callback changes this same list, and it is also handed to the adapter as selectedItems,
     * so both see the same selections.
     */
    private val selectedItemsData: ArrayList<SelectItem> by lazy {
        arguments?.getParcelableArrayList<SelectItem>(KEY_SELECTED_ITEMS_DATA) ?: ArrayList<SelectItem>()
    }

    private val searchTypeString: String
        get() = if (isSearchUsed) WITH_SEARCH else WITHOUT_SEARCH

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUi()
        val sbpView: ImageView = view.fpsIcon
        sbpView.visibility = View.VISIBLE
        Analytics.logEventPushWithParameter("fps_choose_bank", "item_id", OPEN_SCREEN)
        fpsIcon.visibility = View.VISIBLE
    }

    private fun initUi() {
        filter.setHint(R.string.action_search)
        filter.requestFocus()
        initToolbar()
        clear_btn.setOnClickListener { searchBankViewModel.clickClearSearchButton() }
        filter.addTextWatcher { text, _, _, _ ->
            searchBankViewModel.searchChange(text.toString())
            isSearchUsed = true
        }
        // Observers tied to the fragment deliver values only once it is started, which is after
        // initRecyclerView below has set the lateinit adapter that showData uses.
        searchBankViewModel.searchData().observe(this, Observer { search ->
            if (search != null) {
                val searchIsEquals = search == filter.text.toString()
                // The text is set only when it differs, which avoids firing the text watcher
                // again, and so another searchChange, for the value it has just reported.
                if (!searchIsEquals) filter.setText(search)
                if (search.isNotEmpty()) clear_btn.visibility = View.VISIBLE
                else clear_btn.visibility = View.GONE
            }
        })
        if (multiplySelect) searchBankViewModel.selectableBanksList.observe(this, Observer { selectableBanks ->
            // Already selected banks go first, then the rest whose id is not among them
            val resultList = ArrayList<SelectItem>().apply { addAll(selectedItemsData) }
            // Example: selected [A id 1] and incoming [B id 2, A2 id 1] give [A, B]; any incoming
            // item whose id is already in the result, whether selected or repeated, is skipped.
            selectableBanks?.forEach { item ->
                if (resultList.firstOrNull { it.id == item.id } == null) resultList.add(item)
            }
            showData(resultList)
        })
        else searchBankViewModel.selectItemsData().observe(this, Observer { selectItemList ->
            if (selectItemList != null) showData(selectItemList)
        })
        initRecyclerView()
    }

    private val callback = object : SearchBankAdapter.Callback {
        override fun selectItem(selectItem: SelectItem) {
            Analytics.logEventPushWithParameter("fps_choose_bank", "item_id", searchTypeString)
            Analytics.logEventPushWithParameter("fps_choose_bank_name", "item_id", selectItem.name)
            if (multiplySelect) {
                // The item is toggled by equality, then the whole list is pushed to the view
                // model; the row icon is flipped by the adapter itself.
                if (selectedItemsData.contains(selectItem)) selectedItemsData.remove(selectItem)
                else selectedItemsData.add(selectItem)
                searchBankViewModel.setSelectedItems(selectedItemsData)
            } else {
                searchBankViewModel.clickSelectItem(selectItem)
                // Single-select leaves the screen right after reporting the choice.
                onBackPressed()
            }
        }
    }

    private fun initRecyclerView() {
        searchBankAdapter = SearchBankAdapter(callback, multiplySelect)
        content.adapter = searchBankAdapter
        context?.let {
            content.layoutManager = LinearLayoutManager(it, RecyclerView.VERTICAL, false)
        }
    }

    private fun showData(itemsData: List<SelectItem>) {
        // The adapter gets a reference to selectedItemsData, not a copy, so its contains checks
        // follow later toggles.
        if (multiplySelect) searchBankAdapter.selectedItems = selectedItemsData
        // A copy is passed so that the adapter's clear() cannot empty the caller's list.
        searchBankAdapter.items = ArrayList(itemsData)
    }

    private fun initToolbar() {
        if (multiplySelect) {
            fragment_filter_title.text = getString(R.string.select_banks)
            // Multi-select replaces the back arrow with a close icon; both modes leave through
            // onBackPressed.
            fragment_filter_BackButton.setImageResource(R.drawable.ic_close_dark)
        } else {
            fragment_filter_title.text = getString(R.string.cur_payee_bank)
        }
        fragment_filter_BackButton.setOnClickListener { onBackPressed() }
    }

    companion object {

        const val KEY_MULTIPLY_SELECT = "multiplySelect"
        const val KEY_SELECTED_ITEMS_DATA = "selectedItemsData"

        const val OPEN_SCREEN = "Открытие экрана \"Банк получателя\""
        const val WITH_SEARCH = "Выбор из списка с использованием поиска"
        const val WITHOUT_SEARCH = "Выбор из списка без использования поиска"

        fun newInstance(): SearchBankFragment {
            return SearchBankFragment()
        }

        /**
         * The selection is copied into an ArrayList because the Bundle stores parcelable lists
         * only as ArrayList.
         */
        fun newInstance(multiplySelect: Boolean, selectedItemsData: List<SelectItem>): SearchBankFragment {
            val fragment = SearchBankFragment()
            val args = Bundle()
            args.putBoolean(KEY_MULTIPLY_SELECT, multiplySelect)
            val list = ArrayList<SelectItem>()
            list.addAll(selectedItemsData)
            args.putParcelableArrayList(KEY_SELECTED_ITEMS_DATA, list)
            fragment.arguments = args
            return fragment
        }
    }
}
