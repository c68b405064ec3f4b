/*
 * Shows a titled list of strings taken from the fragment arguments, reports the tapped entry to a
 * listener and then goes back. newInstance puts the title and the list into the arguments Bundle.
 * onViewCreated reads the list and builds a SimpleRecyclerAdapter whose click lambda calls the
 * listener. setTitle reads the title back from the same arguments. The caller must set listener
 * before any tap; while it is null, taps do nothing and the screen stays open.
 */
package ru.taltavia.faktura.multibank.ui.fragment.select_item_simple_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface

/**
 * Фрагмент с элементами для выбора, которые имеют название
 */

class SelectItemSimpleFragment : DataDroidFragment() {

    /**
     * Set by the caller after newInstance; while it is null, item taps are ignored.
     */
    var listener: SelectItemSimpleListener? = null
    private var viewState: ViewState? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_recycler, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewState = ViewState(view, savedInstanceState, false)
        requireView().findViewById<RecyclerView>(R.id.content).layoutManager = LinearLayoutManager(context)
        // If the arguments hold no list, no adapter is attached, but the RecyclerView is still
        // made visible below.
        arguments?.getStringArrayList(LIST_VALUE)?.apply {
            requireView().findViewById<RecyclerView>(R.id.content).adapter = SimpleRecyclerAdapter(this) { position, text ->
                listener?.let {
                    it.selected(position, text)
                    // Back navigation runs only after the listener has received the choice, and
                    // only when a listener exists.
                    onBackPressed()
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.content).visibility = View.VISIBLE
    }

    override fun getViewState(): ViewStateInterface? = viewState

    override fun setTitle() {
        // Falls back to the R.string.empty resource when no title was stored, including when
        // newInstance was given null.
        val title = arguments?.getString(TITLE_TEXT) ?: getString(R.string.empty)
        setTitle(title)
    }

    interface SelectItemSimpleListener {
        fun selected(position: Int, text: String)
    }

    companion object {

        private const val TITLE_TEXT = "title_text"
        private const val LIST_VALUE = "list_value"

        /**
         * The keys written here must match the ones read in onViewCreated and setTitle.
         */
        @JvmStatic
        fun newInstance(titleText: String?, listValue: ArrayList<String>): SelectItemSimpleFragment {
            val fragment = SelectItemSimpleFragment()
            val args = Bundle()
            args.putString(TITLE_TEXT, titleText)
            args.putStringArrayList(LIST_VALUE, listValue)
            fragment.arguments = args
            return fragment
        }
    }
}
