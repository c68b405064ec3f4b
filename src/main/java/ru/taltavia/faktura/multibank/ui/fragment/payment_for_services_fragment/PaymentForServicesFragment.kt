/*
 * Runs a chat-style screen for finding a service to pay: the user taps an option in a horizontal
 * list or types a message, and replies from the activity-scoped PaymentForServicesViewModel are
 * appended to the chat list. Search parameters posted to the view model's LiveData start network
 * requests, and the two nested listeners pass their results to foundServices, which opens a
 * payment or selection fragment or writes a bot message. Flags in paymentForServicesEventState
 * record what has happened. A copy of the option list is shown at the top while the inline list is
 * scrolled away and the keyboard is closed.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.payment_for_services_fragment.*

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.FragmentNotVisibleRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.GetServicesByAddressRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.SearchServices
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.model.ChatBotMessage
import ru.taltavia.faktura.multibank.model.FoundServiceList
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment
import ru.taltavia.faktura.multibank.ui.fragment.select_service_fragment.ServiceSelectFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.util.ViewResizeUtils
import ru.taltavia.faktura.multibank.util.setVisibility
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.request.Request

class PaymentForServicesFragment : DataDroidFragment(), SelectPropListener, ViewResizeUtils.KeybordCallBack {

    private val DELAY_START = 300L                              // задержка, до истечения которой наблюдатели не отправляют запросы
    private val chatAdapter = ChatBotImitationAdapter()
    private lateinit var paymentForServicesViewModel: PaymentForServicesViewModel
    private var viewResize: ViewResizeUtils? = null
    private lateinit var viewState: ViewState

    override fun getViewState(): ViewStateInterface {
        return viewState
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.payment_for_services_fragment, container, false)
        // Must be assigned here, before any caller of getViewState runs.
        viewState = ViewState(view, savedInstanceState, false)
        // Scoped to the activity, so search parameters and event flags outlive this fragment and
        // are shared with the fragments it opens.
        paymentForServicesViewModel = ViewModelProviders.of(requireActivity()).get(PaymentForServicesViewModel::class.java)
        viewResize = ViewResizeUtils(lifecycle)
        // The keyboard listener calls changeKeybordState on this fragment, and onPause undoes its
        // view changes.
        viewResize?.addKeyboardLisner(requireActivity() as Activity, true, this)
        paymentForServicesViewModel.paymentForServicesEventState.hasEntered = true
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerViews()
        createRequestObservers()
        createVisibilityPropsListener()

        back_button_payment_for_services.setOnClickListener { onBackPressed() }

        // Set to false before observing, so input starts disabled until the view model enables it.
        paymentForServicesViewModel.enterTextEnabledLiveData.value = false
        paymentForServicesViewModel.enterTextEnabledLiveData.observe(this) { enabled -> send_message.isEnabled = enabled }

        // The empty check runs on the untrimmed text, so whitespace-only input still passes, while
        // the bot reply is computed from the trimmed text. A null reply adds nothing.
        img_chat_send_message.setOnClickListener {
            if (send_message.isEnabled && send_message.text != null && send_message.text.toString().isNotEmpty()) {
                chatAdapter.addMessage(ChatBotMessage(false, null, send_message.text.toString()))
                val botReply = paymentForServicesViewModel.replyToUserMessage(send_message.text.toString().trim())
                botReply?.let { chatAdapter.addMessage(it) }
                send_message.setText(R.string.empty)
                scrollBottomChat()
            }

        }
    }

    /**
     * Each adapter gets its own list from getPropsList. With no selected bank settings, neither
     * adapter is set.
     */
    private fun initRecyclerViews() {
        recycler_choose_props.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recycler_choose_props_top.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        BanksHelper.getSelectedBankSettings()?.let {
            recycler_choose_props.adapter = ChoosePropsAdapter(paymentForServicesViewModel.getPropsList(it.searchServiceSettings), this)
            recycler_choose_props_top.adapter = ChoosePropsAdapter(paymentForServicesViewModel.getPropsList(it.searchServiceSettings), this)
        }

        val layoutManager = LinearLayoutManager(context)
        // stackFromEnd pins the chat items to the bottom, so new messages appear next to the input
        // field.
        layoutManager.stackFromEnd = true
        recycler_chat.layoutManager = layoutManager
        recycler_chat.adapter = chatAdapter
    }


    private fun createRequestObservers() {
        // LiveData sends its stored value to a new observer at once. While this flag is true,
        // stored parameters from an earlier visit do not resend a request.
        var ifStart = true

        // The destructured triple must have at least one non-null part. An all-null triple is
        // ignored even after the start window.
        paymentForServicesViewModel.searchServicesParamsLiveData.observe(viewLifecycleOwner) { (city, street, description) ->
            if (city != null || street != null || description != null)
                if (!ifStart) {
                    paymentForServicesViewModel.paymentForServicesEventState.wasSearchServices = true
                    sendRequest(SearchServices(city, street, description).addListener(SearchServicesListener(this)))
                }
        }

        // The address request carries city, street, house and flat, and its result goes to
        // ServicesByAddressListener instead of SearchServicesListener.
        paymentForServicesViewModel.servicesByAddressParamsLiveData.observe(viewLifecycleOwner) { address ->
            if (address != null) {
                if (!ifStart) {
                    paymentForServicesViewModel.paymentForServicesEventState.wasSearchServices = true
                    sendRequest(GetServicesByAddressRequest(address.city, address.street, address.house, address.flat).addListener(ServicesByAddressListener(this)))
                }
            }

        }

        // Opens the request window on the main looper. A value posted 200 ms after onViewCreated
        // is dropped, and one posted at 400 ms is sent.
        Handler().postDelayed({ ifStart = false }, DELAY_START)
    }


    /**
     * One service opens ServicePaymentFragment directly with its id as a string. An empty list
     * only adds an error bubble. Any other case passes the whole list to ServiceSelectFragment.
     * The single-service path leaves hasFoundServices unchanged.
     */
    private fun foundServices(foundServiceList: FoundServiceList) {
        val services = foundServiceList.services
        UiUtils.hideKeyboard(lifecycleActivity as Activity)
        if (services?.size == 1) {
            val fragment = ServicePaymentFragment.newInstanceFromService(null, services[0].serviceId.toString(), null, true, services[0].elsFormId, true)
            setArgumentsForPayFragment(fragment)
            innerClick(fragment)
        } else if (services?.size == 0) {
            paymentForServicesViewModel.paymentForServicesEventState.hasFoundServices = false
            chatAdapter.addMessage(ChatBotMessage(true, R.string.bot_error, null))
        } else {
            paymentForServicesViewModel.paymentForServicesEventState.hasFoundServices = true
            val fragment = ServiceSelectFragment.newInstance(services!!, null, true)
            setArgumentsForPayFragment(fragment)
            innerClick(fragment)
        }
    }

    /**
     * Called before innerClick, while the new fragment is not yet attached, because its arguments
     * bundle can no longer be replaced after that. An existing bundle is kept and only gains the
     * flag.
     */
    private fun setArgumentsForPayFragment(payFragment: Fragment) {
        var arguments: Bundle? = payFragment.arguments
        if (arguments == null) {
            arguments = Bundle()
            payFragment.arguments = arguments
        }

        arguments.putBoolean("one_more_back_stack_confirm", true)
    }

    private fun createVisibilityPropsListener() {
        scroll.setOnScrollChangeListener { _: NestedScrollView, _: Int, _: Int, _: Int, _: Int ->
            checkVisibilityTopProps()
        }
    }

    /**
     * getHitRect fills r with the scroll view's bounds, then getLocalVisibleRect overwrites r and
     * returns true if any part of the inline list is on screen. The top copy is shown only when
     * the inline list is hidden and the keyboard is closed. It is also shown when viewResize is
     * null.
     */
    private fun checkVisibilityTopProps() {
        val r = Rect()
        scroll.getHitRect(r)
        val isVisible = if (recycler_choose_props.getLocalVisibleRect(r)) false else viewResize?.let { !it.isOpenKeybord } ?: true
        text_contact_props_top.setVisibility(isVisible)
        recycler_choose_props_top.setVisibility(isVisible)
    }


    /**
     * Every request from this screen first appends a bot bubble built with a fourth argument of
     * true. The result or error bubble is added after it.
     */
    override fun sendRequest(request: Request) {
        chatAdapter.addMessage(ChatBotMessage(true, R.string.empty, null, true))
        super.sendRequest(request)
    }


    /**
     * Both lists get the same selection so the top copy and the inline list stay in sync. If the
     * view model has no fragment for the id, the reply is shown in the chat instead.
     */
    override fun clickProp(idForClick: Int) {
        (recycler_choose_props.adapter as ChoosePropsAdapter).selectedItemId = idForClick
        (recycler_choose_props_top.adapter as ChoosePropsAdapter).selectedItemId = idForClick

        val nextFragment = paymentForServicesViewModel.getFragment(idForClick)
        if (nextFragment != null)
            innerClick(nextFragment)
        else {
            chatAdapter.addMessage(paymentForServicesViewModel.replyToProp(idForClick))
            scrollBottomChat()
        }
    }

    override fun onPause() {
        super.onPause()
        // Restores the view parameters changed by the keyboard listener when the screen leaves the
        // foreground.
        viewResize?.revertViewPartametr(requireActivity() as Activity)
    }

    /**
     * Both scrolls are posted, so they run after the layout pass that includes the newly added
     * message. The chat list scrolls inside the NestedScrollView, which then scrolls to its bottom
     * coordinate.
     */
    private fun scrollBottomChat() {

        requireView().findViewById<RecyclerView>(R.id.recycler_chat).post { requireView().findViewById<RecyclerView>(R.id.recycler_chat).smoothScrollToPosition(chatAdapter.itemCount) }


        requireView().findViewById<NestedScrollView>(R.id.scroll).post { requireView().findViewById<NestedScrollView>(R.id.scroll).smoothScrollTo(0, requireView().findViewById<NestedScrollView>(R.id.scroll).bottom) }

    }

    /**
     * A keyboard change alters the visibility rule in checkVisibilityTopProps even without
     * scrolling.
     */
    override fun changeKeybordState() {
        checkVisibilityTopProps()
    }

    /**
     * Reads the FoundServiceList stored under the key "json/searchServices". On a custom error it
     * shows the exception's message, or the generic bot_error text when there is none. In both
     * error cases hasFoundServices becomes false.
     */
    private class SearchServicesListener(fragment: PaymentForServicesFragment) : FragmentNotVisibleRequestListener<PaymentForServicesFragment>(fragment) {

        override fun setBundle(resultData: Bundle) {
            val result = resultData["json/searchServices"] as FoundServiceList
            fragment.foundServices(result)
        }

        override fun onRequestCustomError(request: Request?, ex: CustomRequestException?) {
            super.onRequestCustomError(request, ex)
            if (ex?.message != null) {
                fragment.chatAdapter.addMessage(ChatBotMessage(true, null, ex.message))
                fragment.paymentForServicesViewModel.paymentForServicesEventState.hasFoundServices = false
            } else {
                fragment.paymentForServicesViewModel.paymentForServicesEventState.hasFoundServices = false
                fragment.chatAdapter.addMessage(ChatBotMessage(true, R.string.bot_error, null))
            }
            fragment.scrollBottomChat()
        }
    }

    /**
     * A missing or empty result is handled here with a no_services_by_address message.
     * foundServices therefore gets only non-empty lists from this request.
     */
    private class ServicesByAddressListener(fragment: PaymentForServicesFragment) : OverContentRequestListener<PaymentForServicesFragment>(fragment) {

        override fun setBundle(resultData: Bundle) {
            val foundServiceList = resultData.getParcelable<Parcelable>("json/getServicesByAddress") as FoundServiceList?
            if (foundServiceList != null && !foundServiceList.isEmpty) {
                fragment.foundServices(foundServiceList)
            } else {
                fragment.paymentForServicesViewModel.paymentForServicesEventState.hasFoundServices = false
                fragment.chatAdapter.addMessage(ChatBotMessage(true, R.string.no_services_by_address, null))
                fragment.scrollBottomChat()
            }
        }
    }
}
