/*
 * Lets the user revoke an operation or document, optionally with a typed reason. When the view is
 * created it loads the revoke form for ID and TYPE. The form reply sets the info text and whether
 * a reason is shown and required, and only then wires the revoke button. A successful revoke
 * starts a second request that reloads the item's state. From that reply, the canRevoke flag and
 * any RevokeInfo go into the view model before the screen closes. The view model also supplies
 * pfmOperation, which the reload for operations needs.
 */
package ru.taltavia.faktura.multibank.ui.fragment.revoke_reason_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import kotlin.jvm.JvmStatic

import org.koin.android.ext.android.inject

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.DocViewRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.PaymentStatesRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.RevokeFormRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.RevokeRequest
import ru.taltavia.faktura.multibank.model.Document
import ru.taltavia.faktura.multibank.model.LoanEarlyRepaymentDocView
import ru.taltavia.faktura.multibank.model.PfmOperation
import ru.taltavia.faktura.multibank.model.RevokeInfo
import ru.taltavia.faktura.multibank.model.RevokeType
import ru.taltavia.faktura.multibank.model.VCardIssueDocView
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.HideEmptyTextView
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.setVisibility

/**
 * Фрагмент отзыва операции или документа
 */
class RevokeReasonFragment : DataDroidFragment() {

    /**
     * Injected by Koin; supplies the operation and receives the refreshed revoke state.
     */
    private val revokeReasonViewModel: IRevokeReasonViewModel by inject()

    /**
     * Last non-null operation published by the view model; read only when reloading an OPERATION.
     */
    private var pfmOperation: PfmOperation? = null

    /**
     * Both flags stay false until the form reply arrives; they are read only by initDynamicUi and
     * the revoke button handler.
     */
    private var isRequired = false

    private var isShowReason = false

    private var viewState: ViewState? = null

    override fun getViewState(): ViewStateInterface? {
        return viewState
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_revoke_reason, container, false)
        // Created here so that getViewState already has a value when onViewCreated sends the first
        // request.
        viewState = ViewState(R.id.revoke_content,
                R.id.revoke_progress, R.id.revoke_empty,
                R.id.empty_text, view, savedInstanceState, true, 0)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form request is sent before the static UI is set up; the revoke button is wired only
        // when its reply comes back.
        createRequest()
        initStaticUi()
    }

    private fun createRequest() {
        val request = RevokeFormRequest(ID, TYPE)
        request.addListener(RevokeFormRequestListener(this))
        sendRequest(request)
    }

    private fun initStaticUi() {
        initToolbar()
        // OPERATION gets its own hint; every other type shares the document hint.
        val resTitleHint: Int = when (TYPE) {
            RevokeType.OPERATION -> R.string.revoke_reason_operation_hint
            else -> R.string.revoke_reason_document_hint
        }
        requireView().findViewById<TextInputLayout>(R.id.revokeReasonHint).hint = getString(resTitleHint)
        // Observed with the fragment as lifecycle owner; null emissions are ignored, so the last
        // operation is kept.
        revokeReasonViewModel.pfmOperationData().observe(this, Observer { operation ->
            operation?.also {
                pfmOperation = it
            }
        })
    }

    private fun initToolbar() {
        val resTitle: Int = when (TYPE) {
            RevokeType.OPERATION -> R.string.revoke_reason_operation_title
            else -> R.string.revoke_reason_document_title
        }
        ((lifecycleActivity ?: throw NullPointerException("null cannot be cast to non-null type androidx.appcompat.app.AppCompatActivity")) as AppCompatActivity).setTitle(getString(resTitle))
    }

    private fun initDynamicUi() {
        // Either the reason field or the confirmation text is visible, never both.
        requireView().findViewById<TextInputLayout>(R.id.revokeReasonHint).setVisibility(isShowReason)
        requireView().findViewById<TextView>(R.id.revokeReasonSureText).setVisibility(!isShowReason)
        requireView().findViewById<AppCompatButton>(R.id.revokeButton).setOnClickListener {
            // The empty check applies only when the field is both shown and required; otherwise
            // the field is sent with its current text.
            if (this.isShowReason && this.isRequired) {
                val reason = requireView().findViewById<TextInputEditText>(R.id.reason)
                if (reason.text.isNullOrEmpty()) {
                    // Shows the error on the layout and returns without sending.
                    requireView().findViewById<TextInputLayout>(R.id.revokeReasonHint).error = getString(R.string.empty_field)
                    return@setOnClickListener
                }
            }
            // Clears any earlier error before sending.
            requireView().findViewById<TextInputLayout>(R.id.revokeReasonHint).error = null
            // A whitespace-only reason passes the check above, since isNullOrEmpty does not trim.
            val request = RevokeRequest(ID, requireView().findViewById<TextInputEditText>(R.id.reason).text.toString(), TYPE)
            request.addListener(RevokeRequestListener(this))
            sendRequest(request)
        }
    }

    private fun updateInfoBlock(text: String?) {
        requireView().findViewById<HideEmptyTextView>(R.id.infoBlock).text = text
    }

    private fun setReasonRequired(required: Boolean) {
        isRequired = required
    }

    private fun setShowReason(showReason: Boolean) {
        isShowReason = showReason
    }

    /**
     * Reloads the item after a revoke. Document types go through DocViewRequest, which may return
     * null, and then nothing is sent. Operations use PaymentStatesRequest with the stored
     * pfmOperation. Any other type sends nothing, so the screen stays open.
     */
    private fun repeatRequest() {
        when (TYPE) {
            RevokeType.VCARD_ISSUE -> {
                DocViewRequest.requestDoc(Document.DocKind.VCARD_ISSUE, ID)
                        ?.also {
                            it.addListener(RepeatRequestListener(this))
                            sendRequest(it)
                        }

            }
            RevokeType.LOAN_EARLY_REPAY -> {
                DocViewRequest.requestDoc(Document.DocKind.LOAN_EARLY_REPAY, ID)
                        ?.also {
                            it.addListener(RepeatRequestListener(this))
                            sendRequest(it)
                        }
            }
            RevokeType.OPERATION -> {
                val request = PaymentStatesRequest(pfmOperation)
                request.addListener(RepeatRequestListener(this))
                sendRequest(request)
            }
            else -> {
            }
        }
    }

    private fun updateCanRevoke(canRevoke: Boolean) {
        revokeReasonViewModel.updateCanRevoke(canRevoke)
    }

    private fun updateRevokeInfo(revokeInfo: RevokeInfo) {
        revokeReasonViewModel.updateRevokeInfo(revokeInfo)
    }

    /**
     * Handles the form reply: reads topInfoBlock, reasonRequired and showReason (a missing boolean
     * reads as false), then builds the dynamic UI.
     */
    private class RevokeFormRequestListener(fragment: RevokeReasonFragment) : OverContentRequestListener<RevokeReasonFragment>(fragment) {

        override fun setBundle(resultData: Bundle) {
            fragment.updateInfoBlock(resultData.getString("topInfoBlock"))
            fragment.setReasonRequired(resultData.getBoolean("reasonRequired"))
            fragment.setShowReason(resultData.getBoolean("showReason"))
            fragment.initDynamicUi()
        }
    }

    /**
     * A successful revoke does not close the screen here; it only starts the reload.
     */
    private class RevokeRequestListener(fragment: RevokeReasonFragment) : OverContentRequestListener<RevokeReasonFragment>(fragment) {

        override fun setBundle(resultData: Bundle) {
            fragment.repeatRequest()
        }
    }

    private class RepeatRequestListener(fragment: RevokeReasonFragment) : OverContentRequestListener<RevokeReasonFragment>(fragment) {

        override fun setBundle(resultData: Bundle) {
            // Defaults stay in place, canRevoke false and no RevokeInfo, when the expected
            // parcelable is missing or the type is not handled.
            var canRevoke = false
            var revokeInfo: RevokeInfo? = null
            // Document types read a doc view parcelable under saved_bundle_data; operations read
            // the flag and the info directly from the bundle.
            when (fragment.TYPE) {
                RevokeType.VCARD_ISSUE -> {
                    resultData.getParcelable<VCardIssueDocView>("saved_bundle_data")?.apply {
                        canRevoke = this.isCanRevoke
                        revokeInfo = this.revokeInfo
                    }
                }
                RevokeType.LOAN_EARLY_REPAY -> {
                    resultData.getParcelable<LoanEarlyRepaymentDocView>("saved_bundle_data")?.apply {
                        canRevoke = this.isCanRevoke
                        revokeInfo = this.revokeInfo
                    }
                }
                RevokeType.OPERATION -> {
                    canRevoke = resultData.getBoolean("canRevoke")
                    revokeInfo = resultData.getParcelable<RevokeInfo>("revokeInfo")
                }
                else -> {
                }
            }

            // canRevoke is always pushed, RevokeInfo only when present, and then the screen
            // closes.
            fragment.updateCanRevoke(canRevoke)
            revokeInfo?.also {
                fragment.updateRevokeInfo(it)
            }
            fragment.onBackPressed()
        }
    }

    /**
     * TYPE and ID are kept in each instance's arguments, so a second instance does not change them
     * and a recreated one gets them back.
     */
    private val TYPE get() = requireArguments().getSerializable(TYPE_KEY) as RevokeType
    private val ID get() = requireArguments().getLong(ID_KEY)

    companion object {
        private const val TYPE_KEY = "type"
        private const val ID_KEY = "id"

        // Stores the type as a Serializable and the id as a long in the arguments, where TYPE and
        // ID read them back.
        @JvmStatic
        fun newInstance(type: RevokeType, id: Long): RevokeReasonFragment {
            val fragment = RevokeReasonFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(TYPE_KEY, type)
                putLong(ID_KEY, id)
            }
            return fragment
        }
    }
}
