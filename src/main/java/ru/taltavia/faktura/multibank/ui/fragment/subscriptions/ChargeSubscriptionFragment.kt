/*
 * Screen listing the charges for the subscription already selected in the view model.
 * onViewCreated attaches a ChargeSubscriptionAdapter to the recycler. It sends a ChargesRequest
 * only when the selected bank's settings allow subscription notifications. ChargesListener
 * receives the result Bundle, converts its parcelable list through the view model and pushes the
 * notes into that adapter. Tapping a row stores the note in the view model and then opens
 * ChargePaymentFragment. The title and the listener both depend on a subscription having been
 * selected before this screen opens.
 */
package ru.taltavia.faktura.multibank.ui.fragment.subscriptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.koin.java.standalone.KoinJavaComponent

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.FragmentNotVisibleRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.ChargesRequest
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.model.SubscriptionNotes
import ru.taltavia.faktura.multibank.ui.fragment.ChargePaymentFragment
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface

class ChargeSubscriptionFragment : DataDroidFragment() {

    private var viewState: ViewState? = null
    /**
     * Resolved through Koin when the fragment is constructed. The selected subscription it holds
     * must already be set, because setTitle reads it and ChargesListener requires it to be
     * non-null.
     */
    private val viewModel: IChargeSubscriptionViewModel = KoinJavaComponent.get(IChargeSubscriptionViewModel::class.java)

    /**
     * Both texts are taken from the selected subscription. If none is selected, both are set to
     * null.
     */
    override fun setTitle() {
        val itleTextView: TextView = requireView().findViewById(R.id.title_pay)
        itleTextView.text = viewModel.getSelectedSubscription()?.abonentName
        val textView: TextView = requireView().findViewById(R.id.sub_title_pay)
        textView.text = viewModel.getSelectedSubscription()?.formatAbonent()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_charge_subscription, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        viewState = ViewState(view, savedInstanceState, true)
        super.onViewCreated(view, savedInstanceState)

        val chargesRecycler: RecyclerView = requireView().findViewById(R.id.charge_recycler)
        val layoutManager = LinearLayoutManager(context)
        chargesRecycler.layoutManager = layoutManager
        val adapter = ChargeSubscriptionAdapter(this::clickCharge)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.charge_recycler)
        recyclerView.adapter = adapter

        val selectedBankSettings = BanksHelper.getSelectedBankSettings()
        // If the settings are missing or do not allow notifications, no request is sent and the
        // list stays empty.
        if (selectedBankSettings != null && selectedBankSettings.isAllowSubscriptionNotifications) {
            sendRequest(ChargesRequest().addListener(ChargesListener(this)), true)
        }

        val button: ImageButton = requireView().findViewById(R.id.payBackButton)
        button.setOnClickListener {
            onBackPressed()
        }

    }

    /**
     * The note is stored before navigating, so the view model already holds the tapped charge when
     * ChargePaymentFragment is created.
     */
    private fun clickCharge(subscriptionNotes: SubscriptionNotes) {
        viewModel.setSelectedSubscriptionNotes(subscriptionNotes)
        innerClick(ChargePaymentFragment())
    }

    override fun getViewState(): ViewStateInterface? = null

    /**
     * Runs after ChargesRequest completes. It reaches the fragment through the base listener
     * class.
     */
    private class ChargesListener(fragment: ChargeSubscriptionFragment) :
        FragmentNotVisibleRequestListener<ChargeSubscriptionFragment>(fragment) {

        override fun setBundle(resultData: Bundle) {

            // Asserted non-null. If no subscription is selected, this callback throws.
            val subscription = fragment!!.viewModel.getSelectedSubscription()
            // The "chargesList" key must match the key the request result uses. A missing key
            // makes getParcelableArrayList return null, and that null is passed on to the
            // interactor unchanged.
            val chargeList = fragment!!.viewModel
                .getChargeList(
                    subscription!!,
                    resultData.getParcelableArrayList(
                            "chargesList"))

            // The adapter is looked up from the recycler instead of a field, so it is the one
            // installed in onViewCreated.
            val recyclerView: RecyclerView = fragment.requireView().findViewById(R.id.charge_recycler)
            val adapter = recyclerView.adapter as ChargeSubscriptionAdapter?
            adapter!!.setChargeSubscriptionsList(chargeList)
            val viewState = fragment.viewState
            // The progress indicator is hidden only after the list has been set. Nothing happens
            // if viewState is null.
            viewState?.progressHide()
        }
    }
}
