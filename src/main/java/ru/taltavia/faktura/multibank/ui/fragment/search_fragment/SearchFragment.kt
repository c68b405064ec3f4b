/*
 * Implements a payment search screen: text typed into the search field, a voice recognition
 * result, or the query passed to newInstance is forwarded to an injected view model through
 * searchChange, and the fragment renders that view model's LiveData streams. The echoed query
 * keeps the EditText in step, toggles the clear button and chooses between the search-background
 * placeholder and the results list. Result lists fill a SearchAdapter, whose callback opens the
 * chosen item's fragment. Progress, network and custom-error streams switch ViewState panels or
 * open dialogs. initUi runs from onViewCreated because it dereferences view!!, and the
 * forever-registered response observer is detached both there and in onDestroy.
 */
package ru.taltavia.faktura.multibank.ui.fragment.search_fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.request.SearchPaymentsRequest
import ru.taltavia.faktura.multibank.ext.addTextWatcher
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.Overlap
import ru.taltavia.faktura.multibank.model.PaymentItem
import ru.taltavia.faktura.multibank.ui.activity.MainActivity
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.PermissionUtils
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.util.deeplink.DeepLinkUtils
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.request.Request
import ru.taltavia.faktura.utils.FakturaLog

class SearchFragment : DataDroidFragment() {

    /**
     * Created in onCreateView, so it is null until then, which is why every use goes through a
     * safe call.
     */
    private var viewState: ViewState? = null
    private lateinit var searchAdapter: SearchAdapter

    /**
     * Observed with observeForever rather than a lifecycle owner, so the observer stays attached
     * until removeObserver is called explicitly.
     */
    private lateinit var responseLiveData: LiveData<Unit>
    private val responseObserver = Observer<Unit> {
        FakturaLog.d("OkHttp", "response was received")
    }

    companion object {
        /**
         * Lives in the companion object, so every instance shares it: newInstance overwrites it,
         * and initUi reads it each time a view is created.
         */
        private var initSearch: String = ""
        fun newInstance(search: String): SearchFragment {
            initSearch = search
            return SearchFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        viewState = ViewState(R.id.my_content, R.id.search_progress, R.id.search_empty, R.id.empty_text, view, savedInstanceState, false, R.drawable.ic_nothing_found)

        createToolbar(view)
        // The contacts permission prompt runs only on first creation, not when the fragment is
        // restored from saved state.
        if (savedInstanceState == null) {
            PermissionUtils.softCheckPermissionWithIgnoringResult(this, Manifest.permission.READ_CONTACTS)
        }
        return view
    }

    override fun createToolbar(view: View) {
        super.createToolbar(view)
        val profileBtn = view.findViewById<ImageButton>(R.id.profileOrBackButton)
        profileBtn?.setImageResource(R.drawable.ic_arrow_back)
        profileBtn?.setOnClickListener {
            UiUtils.hideKeyboard(getLifecycleActivity() as Activity?)
            onBackPressed()
        }
    }

    override fun getViewState(): ViewStateInterface? = viewState

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    override fun createSearchCallback(search: EditText) {
        // Every edit goes to the view model, which echoes it back through searchData; that
        // observer skips setText when the text already matches, so the echo does not trigger this
        // watcher again.
        search.addTextWatcher { text, _, _, _ ->
            getSearchFragmentViewModel().searchChange(text.toString())
        }
    }

    override fun onResultVoiceRecognize(data: Intent) {
        val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
        // A null or empty result list is ignored, and only the first recognition hypothesis is
        // used.
        if (result != null && !result.isEmpty()) {
            getSearchFragmentViewModel().searchChange(result[0])
        }
    }

    private val callback = object : SearchAdapter.Callback {
        override fun selectItem(item: PaymentItem) {
            UiUtils.hideKeyboard(getLifecycleActivity() as Activity?)
            // Overlap items navigate through their deep link. Other items need both a formFragment
            // and a MainActivity host, otherwise the click does nothing.
            if (item is Overlap) {
                replaceLastFragment(DeepLinkUtils.getFragmentByLink(item.link, context))
            } else {
                val formFragment = item.formFragment
                val mainActivity = getLifecycleActivity() as MainActivity?
                if (formFragment != null && mainActivity != null) {
                    mainActivity.replaceLastFragment(formFragment)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // responseLiveData is assigned only in initUi; if the view was never created there is
        // nothing to remove.
        if (::responseLiveData.isInitialized) responseLiveData.removeObserver(responseObserver)
    }

    private fun initUi() {

        view!!.findViewById<EditText>(R.id.search).requestFocus()
        UiUtils.showKeyboard(getLifecycleActivity() as Activity?, view!!.findViewById<EditText>(R.id.search))

        view!!.findViewById<ImageButton>(R.id.clear_button).setOnClickListener {
            getSearchFragmentViewModel().clickClearSearchButton()
        }

        getSearchFragmentViewModel().searchData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // setText is called only for changes that did not come from the keyboard, such as
                // voice input, the clear button or the initial query. The cursor is then moved to
                // the end of the new text.
                if (it != view!!.findViewById<EditText>(R.id.search).text.toString()) {
                    view!!.findViewById<EditText>(R.id.search).setText(it)
                    view!!.findViewById<EditText>(R.id.search).setSelection(view!!.findViewById<EditText>(R.id.search).text.length)
                }
                if (it.isNotEmpty())
                    view!!.findViewById<ImageButton>(R.id.clear_button).visibility = View.VISIBLE
                else
                    view!!.findViewById<ImageButton>(R.id.clear_button).visibility = View.GONE
                // A query counts as searchable when it is longer than 3 characters, or exactly 3
                // characters whose last one is not a space. For example, "abc" hides the
                // placeholder, while "ab " and "ab" fall into the else branch, which fades out the
                // results list and fades in the placeholder.
                if (it.length > 3 || it.length == 3 && !Character.isSpaceChar(it.last())) {
                    view!!.findViewById<ConstraintLayout>(R.id.search_background).setVisibility(false)
                } else {
                    viewState?.emptyHide()
                    viewState?.contentShow()
                    if (view!!.findViewById<RecyclerView>(R.id.search_result_list).visibility == View.VISIBLE) {
                        if (!FakturaApp.NEED_DISABLE_FADE_ANIMATION) {
                            view!!.findViewById<RecyclerView>(R.id.search_result_list).startAnimation(ViewState.fadeOut)
                        }
                        view!!.findViewById<RecyclerView>(R.id.search_result_list).visibility = View.GONE
                    }
                    if (view!!.findViewById<ConstraintLayout>(R.id.search_background).visibility != View.VISIBLE) {
                        if (!FakturaApp.NEED_DISABLE_FADE_ANIMATION) {
                            view!!.findViewById<ConstraintLayout>(R.id.search_background).startAnimation(ViewState.fadeIn)
                        }
                        view!!.findViewById<ConstraintLayout>(R.id.search_background).visibility = View.VISIBLE
                    }
                }
            }
        })

        // Pushed after the searchData observer is attached, so the echoed initial query fills the
        // EditText and applies the threshold logic.
        getSearchFragmentViewModel().searchChange(initSearch)
        getSearchFragmentViewModel().searchResultVisibility().observe(viewLifecycleOwner, Observer {

        })
        // The observers from here on are bound to viewLifecycleOwner, so they are removed together
        // with the view.
        getSearchFragmentViewModel().progressData().observe(viewLifecycleOwner, Observer {
            // While a request is in progress the content panel is hidden behind the progress view,
            // and both are swapped back when it finishes.
            if (it) {
                viewState?.contentHide()
                viewState?.setProgressAdd()
            } else {
                viewState?.progressHide()
                viewState?.contentShow()
            }
        })
        getSearchFragmentViewModel().networkData().observe(viewLifecycleOwner, Observer {
            if (it) {
                showRequestErrorDialog(getString(R.string.error_no_network), 1)
            }
        })
        getSearchFragmentViewModel().selectItemsData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                showData(it)
            }
        })
        getSearchFragmentViewModel().customErrorData().observe(viewLifecycleOwner, Observer {
            // Builds a SearchPaymentsRequest from the field's current text and passes it along
            // with the error to the dialog.
            showCustomErrorDialog(it, SearchPaymentsRequest(view!!.findViewById<EditText>(R.id.search).text.toString()), 0)
        })

        // On a repeated initUi call, for example after the view is recreated, this detaches the
        // observer from the previously stored LiveData before the new one is stored and observed.
        if (::responseLiveData.isInitialized) responseLiveData.removeObserver(responseObserver)
        responseLiveData = getSearchFragmentViewModel().response()
        responseLiveData.observeForever(responseObserver)

        initRecyclerView()
    }

    /**
     * Koin resolves the view model lazily, on the first call to getSearchFragmentViewModel.
     */
    private val searchFragmentViewModel = inject<ISearchFragmentViewModel>()

    private fun getSearchFragmentViewModel() = searchFragmentViewModel.value

    private fun initRecyclerView() {
        // A new adapter is built on every view creation, but it reuses the same callback object.
        searchAdapter = SearchAdapter(callback)
        view!!.findViewById<RecyclerView>(R.id.search_result_list).adapter = searchAdapter
        val ctx = context
        // The layout manager is attached only when the fragment still has a context.
        if (ctx != null)
            view!!.findViewById<RecyclerView>(R.id.search_result_list).layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
    }

    private fun showData(selectedItemsData: List<PaymentItem>) {
        view!!.findViewById<ConstraintLayout>(R.id.search_background).setVisibility(false)

        // The items are copied into a new ArrayList, so the adapter holds its own list rather than
        // the one emitted by the view model.
        searchAdapter.items = ArrayList(selectedItemsData)

        // An empty result list shows the empty panel, configured in onCreateView with the
        // nothing-found drawable, instead of the list.
        if (selectedItemsData.isEmpty()) {
            viewState?.contentHide()
            viewState?.emptyShow()
        } else {
            viewState?.emptyHide()
            viewState?.contentShow()
            view!!.findViewById<RecyclerView>(R.id.search_result_list).setVisibility(true)
        }
    }
}
