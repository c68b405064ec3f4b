/*
 * Shows the variants of one credit application in a list and turns the list's callbacks into
 * screen changes or network requests. onViewCreated reads the parcelable variants and a position
 * from the arguments and gives the adapter one application. takeCredit picks one of five paths
 * from pprId, isMainVariant and the card flag. When a variant that is not the main one must first
 * be made main, a SetMainVariantRequest is sent and MainVariantListener continues on success,
 * either by calling increaseLimit again as a main variant or by sending the delivery form for the
 * stored idVariant.
 */
package ru.taltavia.faktura.multibank.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.ConfirmationRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.CreditApplicationActonRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.DeliveryCreditApplicationRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.SetMainVariantRequest
import ru.taltavia.faktura.multibank.model.creditvariants.CreditApplicationVariantTO
import ru.taltavia.faktura.multibank.model.creditvariants.CreditVariantsTO
import ru.taltavia.faktura.multibank.ui.adapter.CreditVariantsAdapter
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.NumberUtils

class CreditVariantsFragment : DataDroidFragment(), CreditVariantsListener {

    private var viewState: ViewState? = null

    /**
     * Set by takeCredit; MainVariantListener later reads idVariant through sendRequestUserForm, so
     * takeCredit must run before that listener's success path, or the lateinit access throws.
     */
    private var isCard: Boolean = false
    private lateinit var idVariant: String
    private var isIncreaseLimit: Boolean = false
    private lateinit var variant: CreditApplicationVariantTO

    override fun getViewState(): ViewStateInterface? = viewState

    override fun setTitle() {
        setTitle(R.string.one_application_for_loan)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_credit_options, container, false
        )
    }

    @SuppressLint("WrongConstant")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewState =
            ViewState(
                view,
                savedInstanceState,
                false
            )

        // A missing arguments bundle or a missing key both give null here, and the empty image is
        // shown instead of the list.
        val creditVariantsTO =
            if (arguments != null) arguments!!.getParcelable<CreditVariantsTO>(VARIANTS_CREDIT)
            else null
        if (creditVariantsTO == null) {
            view.findViewById<ImageView>(R.id.imageViewEmpty).visibility = View.VISIBLE
            view.findViewById<RecyclerView>(R.id.recyclerVariantsCredit).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.imageViewEmpty).visibility = View.GONE
            // getInt falls back to 0 when POSITION_VARIANT is absent; a null list or null entry
            // fails on !!, and an index past the end throws.
            view.findViewById<RecyclerView>(R.id.recyclerVariantsCredit)
                .also {
                    it.layoutManager = LinearLayoutManager(lifecycleActivity)
                }
                .adapter =
                CreditVariantsAdapter(
                    creditVariantsTO.creditApplications!![arguments!!.getInt(POSITION_VARIANT)]!!, this
                )
        }

    }

    override fun showDetail(
        creditApplicationVariantTO: CreditApplicationVariantTO,
        position: Int
    ) {
        innerClick(
            CreditDetailApplicationFragment.newInstance(
                creditApplicationVariantTO,
                position
            )
        )
    }

    override fun takeCredit(
        id: String,
        variantId: String,
        period: String,
        isMainVariant: Boolean,
        creditApplicationVariantTO: CreditApplicationVariantTO,
        credit_by_card: Boolean,
        isRequestTypeIncreaseLimit: Boolean
    ) {
        variant = creditApplicationVariantTO
        isCard = credit_by_card
        idVariant = id


        // With pprId 0, the two flags give four branches. For example, an empty PPR_ID string,
        // isMainVariant false and credit_by_card false take this first branch. Any non-zero pprId
        // goes to the last branch whatever the flags are.
        if (pprId == 0L && !isMainVariant && !credit_by_card) {
            // Cleared after an earlier limit attempt; this listener has no limit parameters, so
            // it sends the delivery form rather than re-entering increaseLimit.
            isIncreaseLimit = false
            sendRequest(
                SetMainVariantRequest(
                    NumberUtils.parseLong(
                        id,
                        0
                    ), NumberUtils.parseLong(variantId, 0)
                ).addListener(MainVariantListener(this))
            )
        } else if (pprId == 0L && !isMainVariant && credit_by_card) {
            // A card variant that is not main goes straight to the delivery screen with both ids,
            // without a SetMainVariantRequest; an id that does not parse is passed as 0.
            innerClick(
                CreditDeliveryApplicationFragment.newInstanceFromVariants(
                    CreditApplicationsFragment.convertToCreditApplication(
                        variant
                    ), true,
                    NumberUtils.parseLong(id, 0),
                    NumberUtils.parseLong(variantId, 0)
                )
            )
        } else if (pprId == 0L && isMainVariant && credit_by_card) {
            innerClick(
                CreditDeliveryApplicationFragment.newInstance(
                    CreditApplicationsFragment.convertToCreditApplication(
                        creditApplicationVariantTO
                    )
                )
            )
        } else if (pprId == 0L && isMainVariant && !credit_by_card) {
            // This sends the same request as sendRequestUserForm, but it uses the id parameter
            // rather than the stored idVariant.
            sendRequest(
                DeliveryCreditApplicationRequest(id, false, null, null)
                    .addListener(ConfirmationRequestListener(this))
            )
        } else {
            // All the parameters, including pprId, are handed on to the products screen, and no
            // request is sent from here.
            innerClick(
                CreditProductsFragment.newInstanceSetMainVariantCredit(
                    id,
                    variantId,
                    period,
                    isMainVariant,
                    pprId,
                    isRequestTypeIncreaseLimit
                )
            )
        }
    }

    /**
     * A main variant is signed at once with requestType. Otherwise the listener keeps
     * applicationId and requestType and, once the variant is main, calls this method again with
     * isMainVariant true and an empty variantId, which the signing branch does not use.
     */
    override fun increaseLimit(
        applicationId: String,
        variantId: String,
        isMainVariant: Boolean,
        requestType: Int
    ) {
        if (isMainVariant) {
            sendRequest(
                CreditApplicationActonRequest.sign(applicationId, requestType)
                    .addListener(ConfirmationRequestListener(this))
            )
        } else {
            // The variant has to become the main one before the limit request can be signed
            isIncreaseLimit = true
            val mainVariantListener = MainVariantListener(this)
            mainVariantListener.setLimitRequestParam(applicationId, requestType)
            sendRequest(
                SetMainVariantRequest(
                    NumberUtils.parseLong(applicationId, 0),
                    NumberUtils.parseLong(variantId, 0)
                ).addListener(mainVariantListener)
            )
        }
    }

    /**
     * Uses idVariant from the most recent takeCredit call, not an argument.
     */
    private fun sendRequestUserForm() {
        sendRequest(
            DeliveryCreditApplicationRequest(idVariant, false, null, null)
                .addListener(ConfirmationRequestListener(this))
        )
    }

    /**
     * Parsed from the string argument on every read: "42" gives 42, and a missing or empty value
     * gives 0. Text that is not a number makes toLong throw NumberFormatException.
     */
    private val pprId: Long
        get() {
            val s = arguments?.getString(PPR_ID)
            return if (!s.isNullOrEmpty()) s.toLong() else 0L
        }

    override fun cancelRequest(id: String) {
        sendRequest(
            CreditApplicationActonRequest.cancel(id)
                .addListener(CancelRequestListener(this))
        )
    }

    /**
     * On a successful cancel it shows a confirmation dialog whose positive button opens
     * MainPageFragment.
     */
    private class CancelRequestListener
        (fr: CreditVariantsFragment) : ConfirmationRequestListener(fr) {

        override fun setBundle(resultData: Bundle?) {
            // The !! throws if the fragment is no longer attached to an activity when the result
            // arrives.
            val builder = AlertDialog.Builder(fragment.lifecycleActivity!!)
            builder.setTitle(R.string.ab_title)
            val view = View.inflate(fragment.lifecycleActivity, R.layout.dialog_confirmed, null)
            (view.findViewById<View>(R.id.message) as TextView).setText(R.string.loan_cancel_application_success)
            builder.setPositiveButton(R.string.positive) { di, i -> fragment.innerClick(MainPageFragment()) }
            builder.setView(view)
            builder.create()
            builder.show()
        }
    }

    /**
     * Runs after the selected variant has been made main. Each instance belongs to one request, so
     * the limit parameters set on it cannot leak into another call.
     */
    private class MainVariantListener
        (fragment: CreditVariantsFragment) :
        InsteadOfContentRequestListener<CreditVariantsFragment>(fragment, null) {

        private var applicationId: String? = null
        private var requestType: Int? = null

        override fun setBundle(resultData: Bundle) {
            if (applicationId != null && requestType != null)
                // Only a listener prepared with setLimitRequestParam has these values.
                fragment.increaseLimit(applicationId!!, "", true, requestType!!)
            else
                fragment.sendRequestUserForm()
        }

        fun setLimitRequestParam(applicationId: String, requestType: Int) {
            this.applicationId = applicationId
            this.requestType = requestType
        }
    }

    companion object {

        /**
         * PPR_ID is stored as a string by newInstance and turned into a Long by pprId.
         */
        const val PPR_ID = "pprId"
        const val VARIANTS_CREDIT = "variantsCredit"
        const val POSITION_VARIANT = "position_ variant"
        private const val IS_ONE_APPLICATION = "is_one_appl"

        /**
         * Packs every value into the arguments bundle, so the fragment can read them back after
         * the system recreates it.
         */
        @JvmStatic
        fun newInstance(
            creditVariantsTO: CreditVariantsTO,
            position: Int,
            isOneApplication: Boolean,
            pprId: String
        ): CreditVariantsFragment {

            val fragment = CreditVariantsFragment()
            val args = Bundle()

            args.putParcelable(VARIANTS_CREDIT, creditVariantsTO)
            args.putInt(POSITION_VARIANT, position)
            args.putBoolean(IS_ONE_APPLICATION, isOneApplication)
            args.putString(PPR_ID, pprId)

            fragment.arguments = args
            return fragment
        }
    }
}
