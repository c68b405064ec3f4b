/*
 * Three LiveData lists from the view model (documents, pending operations and history) feed one
 * adapter, and after each update the screen shows content or the empty state. Opening a document
 * or operation stores it in the view model and pushes SignDocumentFragment with this fragment as
 * its callback. The operation lists need a signing user: the first one the DSS SDK has stored, or
 * one registered through the register button. The documents list is requested again on every
 * resume.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.java.standalone.KoinJavaComponent
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.sign_document_fragment.SignDocumentFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.zaltevio.mydss.sdk.v2.DSSOperation
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.DSSUsersManager
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback

/**
 * The documents the bank asks the client to sign, the signing operations waiting for confirmation
 * and the history of signed ones. A document opens its signing screen.
 */
class DocumentsForSignFragment : DataDroidFragment(), DocumentsForSignAdapter.OperationCallback,
    DocumentsForSignAdapter.DocumentToSignCallback, SignDocumentFragment.Callback {

    private val viewModel: IDocumentsForSignFragmentViewModel =
        KoinJavaComponent.get(IDocumentsForSignFragmentViewModel::class.java)
    private var viewState: ViewState? = null
    /**
     * One adapter serves both callback roles, so this fragment receives operation and document
     * taps.
     */
    private val adapter = DocumentsForSignAdapter(this, this)

    /** The document a link names (0: none); its signing screen opens once the list has come. */
    var docId: Long = 0

    /** The login the client signed in with (unknown after a PIN sign-in); it names the signing user. */
    private var login: String? = null

    override fun getViewState(): ViewStateInterface? = viewState

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_list_ui, container, false)
        // ViewState switches the root between progress, error, empty and content.
        viewState = ViewState(view, savedInstanceState, true, 0)
        view.findViewById<RecyclerView>(R.id.content).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@DocumentsForSignFragment.adapter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.documentsToSignData().observe(viewLifecycleOwner, Observer {
            adapter.listDocumentsToSign = it
            showContentOrEmpty()
            // Example: with docId 17 and a list holding document 17, the document opens once.
            // docId is reset before selecting, so a redelivered list does not open it again. With
            // docId 0 nothing opens.
            it?.firstOrNull { doc -> docId != 0L && doc.docId == docId }?.let { doc ->
                docId = 0
                selectDocument(doc)
            }
        })
        viewModel.dssOperationsData().observe(viewLifecycleOwner, Observer {
            adapter.listOperations = it
            showContentOrEmpty()
        })
        viewModel.dssOperationsHistoryData().observe(viewLifecycleOwner, Observer {
            adapter.listHistory = it
            showContentOrEmpty()
        })
        // A null progress value counts as finished.
        viewModel.progressData().observe(viewLifecycleOwner, Observer { inProgress ->
            if (inProgress == true) viewState?.setProgressShow() else showContentOrEmpty()
        })
        // Any error replaces the content with its message.
        viewModel.customErrorData().observe(viewLifecycleOwner, Observer {
            viewState?.setErrorShow(it.message)
        })
        // The list is asked for when its answer is observed.
        viewModel.documentsListResponse().observe(viewLifecycleOwner, Observer { showContentOrEmpty() })
        // The signing operations are those of the user registered with the signing service: the one
        // stored on the device, else the client registers one (named by the login) with the code the
        // bank gave, which the SDK's scanner reads.
        viewModel.loginData().observe(viewLifecycleOwner, Observer { login = it })
        val registerButton = view.findViewById<View>(R.id.dss_register)
        registerButton.setOnClickListener { registerSigningUser() }
        // Without an initialised SDK, no user lookup happens and the register button is not shown.
        if (FakturaApp.isMyDssInit) {
            // Only the first stored user is used.
            val user = DSSUsersManager.listStorage().firstOrNull()
            if (user != null) useSigningUser(user) else registerButton.visibility = View.VISIBLE
        }
    }

    private fun useSigningUser(user: DSSUser) {
        // Stores the user first, then asks for the operation data.
        viewModel.updateDssUser(user)
        viewModel.updateDssData()
    }

    private fun registerSigningUser() {
        // signed in by PIN the login is not known: the device's name names the user on it
        val name = login ?: android.os.Build.MODEL
        // One name fills the first three arguments and the device model the fourth.
        DSSUsersManager.createDSSUserWithInitQR(name, name, name, android.os.Build.MODEL, null, false,
            // the SDK answers on the scanner's thread as well as on the main one
            object : DSSUserCallback {
                override fun success(user: DSSUser?) {
                    // Posted to the view's thread; if the view is already gone, view is null and
                    // the result is dropped.
                    view?.post {
                        // A null user leaves the register button visible.
                        if (user != null) {
                            view?.findViewById<View>(R.id.dss_register)?.visibility = View.GONE
                            useSigningUser(user)
                        }
                    }
                }

                // Both error kinds end in the same toast.
                override fun error(error: DSSError?) = showDssError(error?.message)

                override fun error(error: DSSNetworkError?) = showDssError(error?.message)
            })
    }

    private fun showDssError(message: String?) {
        // The toast appears only while the fragment is attached and only for a non-empty message;
        // otherwise the error goes unseen.
        view?.post { if (isAdded && !message.isNullOrEmpty()) Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show() }
    }

    override fun onResume() {
        super.onResume()
        // Asked for once the answer's observer is active (a request before it would be lost), and
        // again on coming back from the signing screen.
        viewModel.getDocumentsForSignList()
    }

    private fun showContentOrEmpty() {
        // The empty text shows only when the adapter has no rows at all.
        if (adapter.itemCount == 0) {
            viewState?.setEmptyShow(R.string.no_documents_to_sign)
        } else {
            viewState?.setContentShow()
        }
    }

    override fun selectOperation(operation: DSSOperation) {
        // The operation goes into the view model before the signing screen opens.
        viewModel.updateDssOperation(operation)
        innerClick(SignDocumentFragment(this))
    }

    override fun selectDocument(docToSign: DocToSign) {
        // A document follows the same order: stored first, then the signing screen.
        viewModel.updateDocumentToSign(docToSign)
        innerClick(SignDocumentFragment(this))
    }

    override fun errorGetDocumentAfterSign() {
        // Reloads the list when the signing screen could not fetch the document after signing.
        viewModel.getDocumentsForSignList()
    }

    override fun setTitle() {
        setTitle(R.string.documents_for_sign_title)
    }

    override fun onScreenView() {
        Analytics.onScreenView("screen_documents_for_sign", null)
    }
}
