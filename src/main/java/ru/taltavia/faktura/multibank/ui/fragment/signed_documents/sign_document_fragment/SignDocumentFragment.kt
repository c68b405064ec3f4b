/*
 * Shows one document awaiting signature, lets the user tick confirmation options and sends the
 * signature either through the DSS confirmation flow or as a SignDocRequest. The LiveData streams
 * of the injected view model, observed in onViewCreated, drive the screen. showDocument fills the
 * views and records the document id and status, and the option adapter's callback writes the
 * chosen options back to both the fragment and the view model. Success from the request listener,
 * the successData stream or an approved DSS operation replaces this screen with
 * SignDocumentSuccessFragment. documentId, documentStatus and selectedOptions are shared between
 * the observers and the click handlers, so they hold the values of the most recently shown
 * document.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.sign_document_fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import org.koin.android.ext.android.inject

import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.DownloadFile
import ru.taltavia.faktura.multibank.api.datadroid.request.SignDocRequest
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.SignedDocumentsViewModel
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.success_sign_document_fragment.SignDocumentSuccessFragment
import ru.taltavia.faktura.multibank.ui.view.HideEmptyTextView
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.ActionUtils
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.utils.FakturaLog

/**
 * The optional callback is told only when the custom-error stream fires after a signing attempt;
 * with null nothing is notified.
 */
class SignDocumentFragment(private val getDocumentsCallback: SignDocumentFragment.Callback? = null) :
    DataDroidFragment() {

    companion object {
        private const val DELAY_COME_BACK = 200L
    }

    interface Callback {
        fun errorGetDocumentAfterSign()
    }

    /**
     * Stays 0 and null until showDocument runs, so a retry request built earlier would carry id 0.
     */
    private var documentId: Long = 0
    private var documentStatus: DocToSign.Status.DocToSignStatus? = null
    /**
     * Empty until the option adapter reports a selection; SignDocRequest is built from whatever
     * list is here at click time.
     */
    private var selectedOptions: List<DocToSign.OptionToConfirm> = listOf()
    private var viewState: ViewState? = null

    private val signDocumentFragmentViewModel: ISignDocumentFragmentViewModel by inject()

    private lateinit var signedDocumentsViewModel: SignedDocumentsViewModel

    /**
     * The option adapter calls this: selectItem toggles the sign button, and getSelectedOption
     * keeps the fragment's copy and the view model's copy of the selection in step.
     */
    private val callback = object : OptionAdapter.Callback {
        override fun selectItem(isButtonEnabled: Boolean) {
            requireView().findViewById<AppCompatButton>(R.id.sign_doc_button).isEnabled =
                isButtonEnabled
        }

        override fun getSelectedOption(options: List<DocToSign.OptionToConfirm>) {
            selectedOptions = options
            signDocumentFragmentViewModel.updateSelectedOption(options)
        }
    }

    override fun getViewState(): ViewStateInterface? {
        return viewState
    }

    private val responseObserver: Observer<Unit> = Observer {
        FakturaLog.d("OkHttp", "response was received")
    }

    private lateinit var responseLiveData: LiveData<Unit>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        signedDocumentsViewModel =
            ViewModelProviders.of(requireActivity()).get(SignedDocumentsViewModel::class.java)
        return inflater.inflate(R.layout.sign_document_view_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The third argument is false as it stands; progress is shown at once and hidden when
        // document data or the progress stream arrives.
        viewState = ViewState(view, savedInstanceState, false)
        signedDocumentsViewModel.dssOperation
        signedDocumentsViewModel.dssUser
        viewState?.progressShow()

        // Sets the sign button's click to confirmOperation only for unsigned documents.
        // showDocument later sets a different listener on the same button, so the handler in
        // effect is the one from whichever observer ran last.
        signDocumentFragmentViewModel.dssOperationData().observe(viewLifecycleOwner, {
            // когда получим данные можем показать UI и обрабатываем нажатие кнопки подтверждения
            if (documentStatus != DocToSign.Status.DocToSignStatus.SIGNED) {
                requireView().findViewById<AppCompatButton>(R.id.sign_doc_button).setVisibility(true)
                requireView().findViewById<AppCompatButton>(R.id.sign_doc_button).setOnClickListener {
                    signDocumentFragmentViewModel.confirmOperation()
                }
            }

            requireView().findViewById<TextView>(R.id.sign_doc_name).text =
                it.description.getCaption()
        })

        signDocumentFragmentViewModel.progressData().observe(viewLifecycleOwner, {
            if (it) {
                viewState?.setProgressAdd()
            } else {
                viewState?.progressHide()
            }
        })

        // Only a true value shows the no-network dialog; false is ignored.
        signDocumentFragmentViewModel.networkData().observe(viewLifecycleOwner, {
            if (it) {
                showRequestErrorDialog(getString(R.string.error_no_network), 1, R.string.close)
            }
        })

        // Builds a retry request from the current documentId and selectedOptions for the error
        // dialog, and then notifies the constructor callback if one was given.
        signDocumentFragmentViewModel.customErrorData().observe(viewLifecycleOwner, {
            val request = SignDocRequest(documentId, selectedOptions)
            showCustomErrorDialog(it as CustomRequestException, request, 0)
            getDocumentsCallback?.errorGetDocumentAfterSign()
        })

        signDocumentFragmentViewModel.successData().observe(viewLifecycleOwner, {
            replaceLastFragment(SignDocumentSuccessFragment())
        })

        requireView().findViewById<ImageView>(R.id.close_doc_view_fragment).setOnClickListener {
            onBackPressed()
        }


        // Null values are skipped; a non-null ApproveRequest is the result coming back from the
        // DSS confirmation UI.
        signDocumentFragmentViewModel.confirmOperationData().observe(viewLifecycleOwner, {
            if (it != null) {
                comeBackFromDssUi(it)
            }
        })

        // смотрим данные для того чтобы загрузить и показать документ
        signDocumentFragmentViewModel.documentToSignData().observe(viewLifecycleOwner, {
            // начинаем заполнять UI
            if (it != null) {
                showDocument(it)
            }
        })

        // observeForever is not tied to the view lifecycle, so the old registration is removed
        // before observing again; otherwise a recreated view would add a second observer.
        if (::responseLiveData.isInitialized) responseLiveData.removeObserver(responseObserver)
        responseLiveData = signDocumentFragmentViewModel.documentsListResponse()
        responseLiveData.observeForever(responseObserver)
    }


    override fun onDestroy() {
        super.onDestroy()
        // responseLiveData is lateinit and set only in onViewCreated; if the view was never
        // created there is nothing to remove.
        if (::responseLiveData.isInitialized) responseLiveData.removeObserver(responseObserver)
    }

    private fun showDocument(docToSign: DocToSign) {
        requireView().findViewById<ImageView>(R.id.sign_doc_img).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.close_doc_view_fragment).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.sign_doc_name).text = docToSign.docName
        requireView().findViewById<TextView>(R.id.sign_doc_link).text = docToSign.fileName
        requireView().findViewById<TextView>(R.id.sign_doc_link).visibility = View.VISIBLE
        requireView().findViewById<AppCompatButton>(R.id.sign_doc_button).setVisibility(true)
        requireView().findViewById<HideEmptyTextView>(R.id.signDocumentFragmentDetailInfo).text =
            docToSign.detailInfo

        // Stored here because the click handlers and the custom-error observer read these fields
        // later, not the DocToSign instance.
        documentId = docToSign.docId
        documentStatus = docToSign.status.code

        // The adapter is created only while the list has none, so later emissions of the same
        // document keep the user's ticks. Signed documents get no option list.
        docToSign.options?.let { optionsToConfirm ->
            if (requireView().findViewById<RecyclerView>(R.id.optionsList).adapter == null &&
                docToSign.status.code != DocToSign.Status.DocToSignStatus.SIGNED
            ) {
                val optionAdapter = OptionAdapter(callback)
                optionAdapter.items = optionsToConfirm
                requireView().findViewById<RecyclerView>(R.id.optionsList).adapter = optionAdapter
                requireView().findViewById<RecyclerView>(R.id.optionsList).visibility = View.VISIBLE
                // The initial enabled state comes from the adapter, so the button may start
                // disabled until required options are ticked.
                requireView().findViewById<AppCompatButton>(R.id.sign_doc_button).isEnabled =
                    optionAdapter.isButtonEnabled()
            }
        }

        // The download parameters use the document id as a string, such as "42" for docId 42.
        requireView().findViewById<TextView>(R.id.sign_doc_link).setOnClickListener {
            ActionUtils.downloadFile(
                lifecycleActivity,
                docToSign.fileName,
                DownloadFile.getParametersForDocumentToSignFile(
                    docToSign.docId.toString()
                )
            )
        }
        // Replaces any listener set by the dssOperationData observer; the request's result comes
        // back through SignDocumentRequestListener.
        requireView().findViewById<AppCompatButton>(R.id.sign_doc_button)
            .setOnClickListener {
                val request = SignDocRequest(documentId, selectedOptions)
                val listener = SignDocumentRequestListener(this)
                request.addListener(listener)
                sendRequest(request)
            }


        if (docToSign.status.code == DocToSign.Status.DocToSignStatus.SIGNED) {
            requireView().findViewById<AppCompatButton>(R.id.sign_doc_button).setVisibility(false)
        }
        viewState?.progressHide()
    }

    /** Обрабатываем результат подтверждения операции */
    private fun comeBackFromDssUi(approveRequest: DSSOperationsManager.ApproveRequest) {
        // Waits DELAY_COME_BACK (200 ms) before refreshing DSS data and navigating. A non-empty
        // confirmedDocuments list goes to the success screen and takes precedence over
        // declinedDocuments. Otherwise a non-empty declined list goes back, and when both lists
        // are empty or null the screen stays.
        Handler().postDelayed({
            signDocumentFragmentViewModel.updateDssData()
            approveRequest?.let {
                if (it.confirmedDocuments != null && !approveRequest.confirmedDocuments.isEmpty()) {
                    replaceLastFragment(SignDocumentSuccessFragment())
                } else if (it.declinedDocuments != null && !approveRequest.declinedDocuments.isEmpty()) {
                    onBackPressed()
                }
            }
        }, DELAY_COME_BACK)
    }

    /**
     * Reached only from SignDocumentRequestListener. It passes the result to the view model, and
     * navigation happens in the successData observer.
     */
    private fun success() {
        signDocumentFragmentViewModel.success()
    }

    /** Лисенер который реагирует на получение ответа */
    private class SignDocumentRequestListener(fragment: SignDocumentFragment): OverContentRequestListener<SignDocumentFragment>(fragment) {
        /** Ответ получен, продолжаем логику фрагмента */
        override fun setBundle(resultData: Bundle) {
            fragment.success()
        }
    }
}
