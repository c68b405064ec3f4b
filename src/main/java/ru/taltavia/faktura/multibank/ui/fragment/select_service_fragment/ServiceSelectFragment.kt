/*
 * Shows a screen listing found services and alternative order form types, and on a tap builds the
 * matching payment or form fragment and navigates to it. newInstance stores the lists and the
 * isFromPaymentForServices flag in the companion object rather than in the fragment's arguments,
 * so they must be set before the view is created and are shared by every instance. onViewCreated
 * binds both lists to adapters. Their callbacks copy this fragment's back-stack flags into the
 * target's arguments and hand the target to clickItem. When exactly one option exists in total,
 * selectIfNeed opens it without a tap.
 */
package ru.taltavia.faktura.multibank.ui.fragment.select_service_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.FoundService
import ru.taltavia.faktura.multibank.model.Order
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface

class ServiceSelectFragment : DataDroidFragment() {

    private var viewState: ViewState? = null

    private lateinit var foundServiceAdapter: FoundServiceAdapter

    private lateinit var alternativeTypeAdapter: AlternativeTypeAdapter

    /**
     * Handles a tap on an alternative type. Types whose formFragment is null are ignored.
     */
    private val alternativeTypeCallback = object : AlternativeTypeAdapter.Callback {
        override fun selectItem(item: Order.Type) {
            val f = item.formFragment
            if (f != null) {
                // The QR flag is written into existing arguments first, and a new Bundle is made
                // only when there were none, so either way the key ends up true.
                f.arguments?.putBoolean("service_payment_fragment_from_qr_key", true)
                if (f.arguments == null) {
                    val bundle = Bundle()
                    bundle.putBoolean("service_payment_fragment_from_qr_key", true)
                    f.arguments = bundle
                }
                // Both back-stack flags are read from this fragment's own arguments, so the target
                // receives the same back-navigation settings this screen was given.
                f.arguments?.putBoolean("one_more_back_stack", isNeedCustomBackStack())
                f.arguments?.putBoolean("one_more_back_stack_confirm", isNeedOneMoreBackStackConfirm())
                clickItem(f)
            }
        }
    }

    /**
     * With isFromPaymentForServices the target opens through innerClick, otherwise through
     * replaceLastFragment.
     */
    private fun clickItem(fragment: Fragment) {
        if (isFromPaymentForServices) innerClick(fragment) else replaceLastFragment(fragment)
    }

    private fun isNeedCustomBackStack(): Boolean {
        // Comparing with true turns a missing arguments bundle into false.
        return arguments?.getBoolean("one_more_back_stack", false) == true
    }

    /**
     * Handles a tap on a found service by building a ServicePaymentFragment from its serviceId and
     * elsFormId.
     */
    private val foundServiceCallback = object : FoundServiceAdapter.Callback {
        override fun selectItem(item: FoundService) {
            val serviceFragment = ServicePaymentFragment.newInstanceFromService(
                    null,
                    item.serviceId.toString(),
                    null,
                    true,
                    item.elsFormId,
                    isFromPaymentForServices
            )
            // Falls back to a new Bundle when newInstanceFromService leaves arguments null, so the
            // two flags are still passed on.
            val args = serviceFragment.arguments ?: Bundle()
            args.putBoolean("one_more_back_stack", isNeedCustomBackStack())
            args.putBoolean("one_more_back_stack_confirm", isNeedOneMoreBackStackConfirm())
            serviceFragment.arguments = args
            clickItem(serviceFragment)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_select_service, container, false)
    }

    override fun getViewState(): ViewStateInterface? {
        return viewState as ViewStateInterface?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    private fun initUi() {
        requireView().findViewById<ImageButton>(R.id.selectServiceBackButton).setOnClickListener {
            onBackPressed()
        }
        initRecyclerViews()

        // Runs after the adapters are set so that going back from an auto-opened form finds the
        // lists populated; posted, as the form replaces this screen, which cannot happen while
        // the transaction that shows it still runs.
        requireView().post { if (isAdded) selectIfNeed() }
    }

    private fun initRecyclerViews() {
        foundServiceAdapter = FoundServiceAdapter(foundServiceCallback)
        requireView().findViewById<RecyclerView>(R.id.select_service_list).adapter = foundServiceAdapter
        context?.let { requireView().findViewById<RecyclerView>(R.id.select_service_list).layoutManager = LinearLayoutManager(it) }
        requireView().findViewById<RecyclerView>(R.id.select_service_list).isNestedScrollingEnabled = false
        // A copy is passed, as the list set in newInstance may not be an ArrayList, such as
        // the default listOf().
        foundServiceAdapter.items = ArrayList(serviceList)

        alternativeTypeAdapter = AlternativeTypeAdapter(alternativeTypeCallback)
        requireView().findViewById<RecyclerView>(R.id.alternative_list).adapter = alternativeTypeAdapter
        context?.let { requireView().findViewById<RecyclerView>(R.id.alternative_list).layoutManager = LinearLayoutManager(it) }
        requireView().findViewById<RecyclerView>(R.id.alternative_list).isNestedScrollingEnabled = false
        // An empty type list leaves the adapter's items untouched.
        if (alternativeOrderFormTypesList.isNotEmpty())
            alternativeTypeAdapter.items = alternativeOrderFormTypesList
    }

    // Opens the only available option right away, skipping the selection list
    private fun selectIfNeed() {
        // The two checks exclude each other, since each needs the other list empty. For example,
        // no services and one type opens that form, one service and no types opens its payment
        // screen, and two options in total opens nothing.
        if (serviceList.isEmpty() && alternativeOrderFormTypesList.size == 1)
            alternativeTypeCallback.selectItem(alternativeOrderFormTypesList[0])
        if (alternativeOrderFormTypesList.isEmpty() && serviceList.size == 1)
            foundServiceCallback.selectItem(serviceList[0])
    }

    companion object {
        /**
         * These fields outlive any single instance, so a fragment recreated without a fresh
         * newInstance call sees whatever the last call stored.
         */
        private var isFromPaymentForServices = false
        var serviceList : List<FoundService> = listOf()
        private var alternativeOrderFormTypesList: ArrayList<Order.Type> = ArrayList()

        @JvmStatic
        @JvmOverloads
        fun newInstance(
                services: List<FoundService>,
                alternativeOrderFormTypes: List<Order.Type>?,
                isFromPaymentForServices: Boolean = false
        ): ServiceSelectFragment {
            // Assigned before the fragment is constructed, so the new instance reads these values
            // when its view is created.
            serviceList = services
            this.isFromPaymentForServices = isFromPaymentForServices
            if (alternativeOrderFormTypes != null) {
                alternativeOrderFormTypesList = alternativeOrderFormTypes as ArrayList<Order.Type>
            } else {
                // A null argument leaves the type list empty, so types from an earlier call are
                // not shown.
                alternativeOrderFormTypesList.clear()
            }
            return ServiceSelectFragment()
        }
    }
}
