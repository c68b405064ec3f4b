package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.koin.android.ext.android.inject
import ru.zaltevio.mydss.sdk.v2.DSSOperation
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.SignedDocumentsViewModel
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.sign_document_fragment.SignDocumentFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics

/**
 * Documents the bank has sent to sign, with the signing SDK's pending operations and its history
 * above them; a document or an operation opens the signing screen. Pull to refresh asks again.
 */
class DocumentsForSignFragment : DataDroidFragment(), DocumentsForSignAdapter.OperationCallback,
    DocumentsForSignAdapter.DocumentToSignCallback, SignDocumentFragment.Callback,
    SwipeRefreshLayout.OnRefreshListener {

    private val documentsForSignViewModel: IDocumentsForSignFragmentViewModel by inject()
    private lateinit var signedDocumentsViewModel: SignedDocumentsViewModel
    private var viewState: ViewState? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private val adapter = DocumentsForSignAdapter(this, this)

    override fun getViewState(): ViewStateInterface? = viewState

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        signedDocumentsViewModel = ViewModelProviders.of(requireActivity()).get(SignedDocumentsViewModel::class.java)
        return inflater.inflate(R.layout.frag_swipe_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewState = ViewState(view, savedInstanceState, true, R.drawable.ic_nothing_found)
        swipeLayout = UiUtils.settingSwipeRefreshLayout(view, R.id.content, this)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter

        // The request runs only while its response is observed.
        documentsForSignViewModel.documentsListResponse().observe(viewLifecycleOwner, { })
        documentsForSignViewModel.progressData().observe(viewLifecycleOwner, { inProgress ->
            if (!inProgress) {
                swipeLayout?.isRefreshing = false
                showContentOrEmpty()
            }
        })
        documentsForSignViewModel.customErrorData().observe(viewLifecycleOwner, {
            swipeLayout?.isRefreshing = false
            viewState?.setErrorShow(it.message ?: getString(R.string.server_error_code_1))
        })
        documentsForSignViewModel.documentsToSignData().observe(viewLifecycleOwner, {
            adapter.listDocumentsToSign = it
            showContentOrEmpty()
        })
        documentsForSignViewModel.dssOperationsData().observe(viewLifecycleOwner, {
            adapter.listOperations = it
            showContentOrEmpty()
        })
        documentsForSignViewModel.dssOperationsHistoryData().observe(viewLifecycleOwner, {
            adapter.listHistory = it
            showContentOrEmpty()
        })
        viewState?.repeatBtn?.setOnClickListener { onRefresh() }
        onRefresh()
    }

    private fun showContentOrEmpty() {
        if (adapter.itemCount == 0) {
            viewState?.setEmptyShow(R.string.documents_for_sign_empty)
        } else {
            viewState?.setContentShow()
        }
    }

    override fun onRefresh() {
        documentsForSignViewModel.getDocumentsForSignList()
        documentsForSignViewModel.updateDssData()
    }

    override fun selectDocument(docToSign: DocToSign) {
        documentsForSignViewModel.updateDocumentToSign(docToSign)
        innerClick(SignDocumentFragment(this))
    }

    override fun selectOperation(operation: DSSOperation) {
        signedDocumentsViewModel.dssOperation = operation
        documentsForSignViewModel.updateDssOperation(operation)
        innerClick(SignDocumentFragment(this))
    }

    override fun errorGetDocumentAfterSign() {
        documentsForSignViewModel.getDocumentsForSignList()
    }

    override fun setTitle() {
        setTitle(R.string.documents_to_sign_text)
    }

    override fun onScreenView() {
        Analytics.onScreenView("screen_documents_for_sign", null)
    }
}
