/*
 * Shows a bank contacts screen in which a spinner of head banks decides which bank's contact list,
 * callback button and mini map appear. Social links, site, email and tariff entries are shown or
 * hidden by whether their string resources or settings are non-empty. onAttach loads the bank list
 * and mode flag, onCreateView binds the spinner, and onViewCreated does all other wiring, so that
 * call order must hold. A selection stores lastBankPosition and asks the activity-scoped
 * MapViewModel to refresh; its needUpdateMapFragment event then places the map for that bank, and
 * a DataDroid request fills the currency rates.
 */
package ru.taltavia.faktura.multibank.ui.fragment.more_fragment.about_bank_fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCoursesRequest
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.ext.setDrawableColor
import ru.taltavia.faktura.multibank.map.AddressesMapFragment
import ru.taltavia.faktura.multibank.map.MapViewModel
import ru.taltavia.faktura.multibank.model.BankContact
import ru.taltavia.faktura.multibank.model.BankInfo
import ru.taltavia.faktura.multibank.model.BankSettings
import ru.taltavia.faktura.multibank.model.CurrencyRate
import ru.taltavia.faktura.multibank.ui.activity.MainActivity
import ru.taltavia.faktura.multibank.ui.adapter.BanksSpinnerAdapter
import ru.taltavia.faktura.multibank.ui.adapter.CoursesAboutBankAdapter
import ru.taltavia.faktura.multibank.ui.fragment.CallbackFragment
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.courses_fragment.CoursesFragment
import ru.taltavia.faktura.multibank.ui.fragment.courses_fragment.CoursesViewModel
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.ActionUtils
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.setVisibility
import ru.taltavia.faktura.multibank.util.analytics.Analytics

/**
 * Acts as spinner host, phone-click receiver and the single click listener for every link view;
 * onClick tells the views apart by id.
 */
class AboutBankFragment : DataDroidFragment(), BanksSpinnerAdapter.SpinnerHost, ContactsAdapter.ClickPhoneListener, View.OnClickListener {
    /**
     * Filled in onAttach from BanksHelper; every spinner position used in this class indexes into
     * this list.
     */
    private lateinit var banks: List<BankInfo>
    private lateinit var chooseBank: Spinner
    /**
     * True when MainActivity reports logged-and-lite mode; it picks the title string and is passed
     * to the spinner adapter.
     */
    private var inverse: Boolean = false
    private var viewState: ViewState? = null
    /**
     * Read once when the fragment is constructed; when null, the rate request is skipped and the
     * tariff entry stays hidden.
     */
    val selectedBankSettings: BankSettings? = BanksHelper.getSelectedBankSettings()
    /**
     * Scoped to the activity, so other fragments of the same activity share this instance; lazy,
     * so it is first created only after the fragment is attached.
     */
    private val mapViewModel: MapViewModel by lazy {
        ViewModelProviders.of(requireActivity())[MapViewModel::class.java]
    }
    /**
     * Kept so the needUpdateMapFragment observer places the map for the most recently selected
     * bank; the start value 0 matches the single-bank path, which shows banks[0].
     */
    private var lastBankPosition = 0

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Works only while the host is MainActivity; any other host fails the cast.
        inverse = (lifecycleActivity as MainActivity).loggedAndLiteMode()
        banks = BanksHelper.getHeadBankInfos()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // banks is already set by onAttach, so the spinner adapter can be built here; attachToRoot
        // is false because the fragment manager adds the view.
        return inflater.inflate(R.layout.fragment_about_bank_inside_else, container, false)?.apply {
            chooseBank = findViewById(R.id.choose_bank_spinner)
            chooseBank.adapter = BanksSpinnerAdapter(this@AboutBankFragment, banks, inverse)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewState = ViewState(view, savedInstanceState, false)
        // With no banks, the spinner and contact list are hidden and nothing else is wired: no
        // social links, map observers or rate request.
        if (banks.isEmpty()) {
            chooseBank.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.list_contact).visibility = View.GONE
        } else {
            chooseBank.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {}

                // Each selection rebuilds the contacts, records the position for the map and
                // triggers a map refresh.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                    setContactData(banks[position])
                    lastBankPosition = position
                    mapViewModel.needUpdateMap()
                }
            }
            // With a single bank the spinner is hidden, so that bank's data and map are set
            // directly instead of through a selection.
            if (banks.size == 1) {
                chooseBank.visibility = View.GONE
                setContactData(banks[0])
                mapViewModel.needUpdateMap()
            }
            checkVisibilitySocialBtn()
            // The social row is shown when at least one of the URL strings checked in
            // getVisibilitySocialViewGroup is non-empty.
            requireView().findViewById<FlexboxLayout>(R.id.flex_container).setVisibility(getVisibilitySocialViewGroup())
            createInformationBlock()
            requireView().findViewById<TextView>(R.id.atm_all).setOnClickListener {
                (innerClick(AddressesMapFragment()))
            }
            requireView().findViewById<TextView>(R.id.rate_all).setOnClickListener {
                (innerClick(CoursesFragment()))
            }
            // The ATM title, the "all" link and the map card are toggled together by whether the
            // map has points.
            val observer = Observer<Boolean> { b ->
                requireView().findViewById<TextView>(R.id.text_title_atm).setVisibility(b)
                requireView().findViewById<TextView>(R.id.atm_all).setVisibility(b)
                requireView().findViewById<CardView>(R.id.card_for_map_with_atm).setVisibility(b)
            }
            mapViewModel.hasPointsMap.observe(this, observer)

            // The rate request runs only when settings exist and either the CB rate or the courses
            // flag is set.
            if (selectedBankSettings != null && (selectedBankSettings.isShowCBRate || selectedBankSettings.isShowCourses)) {
                val banksNameForCourses = BanksHelper.getBanksNameForCourses()
                // The spinner's current position indexes the list of banks for courses, so that
                // list needs at least as many entries as the spinner.
                val bic = banksNameForCourses[chooseBank.selectedItemPosition].bic
                // The result comes back through CoursesRequestListener, which calls
                // setCoursesData.
                sendRequest(GetCoursesRequest(bic, false, true).addListener(CoursesRequestListener(this)))
            }

            // Each emission places the map for lastBankPosition, not for the value carried by the
            // event.
            mapViewModel.needUpdateMapFragment.observe(this, Observer {
                setMapFragmetn(lastBankPosition)
            })
        }
    }

    /**
     * Outside AppGallery, the map card's content is replaced with a MiniMapFragment for the bank's
     * name and bic; replace keeps repeated updates from stacking fragments. On AppGallery only
     * checkPoints(false) is called on the view model.
     */
    private fun setMapFragmetn(postion: Int) {
        if (!FakturaApp.isAppGallery) {
            val fm = childFragmentManager
            fm.beginTransaction().replace(R.id.card_for_map_with_atm, MiniMapFragment.newInstance(banks[postion].name, banks[postion].bic), null).commit()
        } else {
            mapViewModel.checkPoints(false)
        }
    }

    override fun getViewState(): ViewStateInterface? {
        return viewState
    }

    /**
     * The heading depends on the selected bank's own contacts (null counts as 0), while the list
     * is built from BanksHelper.getBankInfosWithPhones; a new layout manager is set on every
     * selection.
     */
    private fun setContactData(bankInfo: BankInfo) {
        val size = bankInfo.contacts?.size ?: 0
        val adapter = ContactsAdapter(this, createContactsList(BanksHelper.getBankInfosWithPhones(bankInfo)))
        requireView().findViewById<RecyclerView>(R.id.list_contact).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list_contact).adapter = adapter
        createContactsBlock(bankInfo)
        requireView().findViewById<TextView>(R.id.text_title_about_bank).setVisibility(size > 0)

    }

    /**
     * Заголовки добавляются как фейковые пары
     */
    private fun createContactsList(banks: List<BankInfo>): ArrayList<BankContact> {
        // Example: for banks [A, B] with different names, the result is A's contacts, then a copy
        // of B's first contact marked isTitle with bankName B, then B's contacts. A single bank,
        // or banks sharing the first bank's name, gets no heading entry. Each bank that gets a
        // heading needs at least one contact, because contacts[0] is read.
        val data = ArrayList<BankContact>()
        banks.forEach { bankInfo ->
            if (banks.size > 1 && bankInfo.name != banks[0].name) {
                data.add(bankInfo.contacts[0].copy(isTitle = true, bankName = bankInfo.name))
            }
            data.addAll(bankInfo.contacts)
        }

        return data
    }

    override fun setTitle() {
        // In inverse mode the title reads as contacting the bank; otherwise it reads as plain
        // contacts.
        setTitle(if (inverse) R.string.contact_the_bank else R.string.contacts)
    }

    override fun onPhoneClick(phone: String?) {
        // Dialing is handed to ActionUtils with the tapped number.
        ActionUtils.actionDial(context, phone)
    }

    /**
     * Gives the spinner adapter the current selection.
     */
    override fun getSelectedItemPosition(): Int {
        return chooseBank.selectedItemPosition
    }

    /**
     * Most branches open the URL stored in the view's tag, so every view registered with this
     * listener needs a tag holding its target.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.textView_site -> {
                ActionUtils.actionView(context, v.tag.toString())
            }
            R.id.textView_email -> {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email;
                // the tag holds the address.
                val uri = Uri.parse("mailto:${v.tag.toString()}")
                startActivity(Intent(Intent.ACTION_SENDTO).apply { data = uri })
            }
            R.id.twitter_link, R.id.twitter_link_back -> {
                ActionUtils.actionView(context, v.tag.toString())
            }
            R.id.vk_link, R.id.vk_link_back -> {
                ActionUtils.actionView(context, v.tag.toString())
            }
            R.id.facebook_link, R.id.facebook_link_back -> {
                // Facebook first tries the URI from facebook_id; if starting it throws, the
                // exception is sent to Crashlytics and the tag URL is opened instead. An empty
                // facebook_id goes straight to the tag URL.
                val str = getString(R.string.facebook_id)
                if (!TextUtils.isEmpty(str)) {
                    try {
                        val uri = Uri.parse(str)
                        val intent2 = Intent(Intent.ACTION_VIEW, uri)
                        // The intent is started once, so the target activity receives one launch
                        // for one tap.
                        startActivity(intent2)
                    } catch (e: Exception) {
                        FakturaApp.crashlytics.recordException(e)
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(v.tag.toString())))
                    }
                } else {
                    ActionUtils.actionView(context, v.tag.toString())
                }
            }
            R.id.instagram_link, R.id.instagram_link_back -> {
                ActionUtils.actionView(context, v.tag.toString())
            }
            R.id.telgramm_link, R.id.telgramm_link_back -> {
                ActionUtils.actionView(context, v.tag.toString())
            }
            R.id.viber_link, R.id.viber_link_back -> {
                ActionUtils.actionView(context, v.tag.toString())
            }
            R.id.whatsapp_link, R.id.whatsapp_link_back -> {
                ActionUtils.actionView(context, v.tag.toString())
            }
            R.id.textView_bank_rate -> {
                // A null settings object passes a null URL to ActionUtils.
                ActionUtils.actionView(context, selectedBankSettings?.getTariffInformationUrl())
            }
            R.id.textView_callback -> {
                // The callback screen receives the id of the bank currently selected in the
                // spinner.
                innerClick(CallbackFragment.newInstance(banks[chooseBank.selectedItemPosition].id))
            }
            else -> {
                // Any other view wired to this listener opens its tag as a URL.
                ActionUtils.actionView(context, v.tag.toString())
            }
        }
    }

    /**
     * For each network, the main icon and its _back twin share one visibility rule and this
     * fragment as click listener.
     */
    private fun checkVisibilitySocialBtn() {
        /*twitter*/
        requireView().findViewById<ImageView>(R.id.twitter_link).setVisibility(isHaveUrl(R.string.twitter_url))
        requireView().findViewById<ImageView>(R.id.twitter_link_back).setVisibility(isHaveUrl(R.string.twitter_url))
        requireView().findViewById<ImageView>(R.id.twitter_link).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.twitter_link_back).setOnClickListener(this)
        /*vk*/
        requireView().findViewById<ImageView>(R.id.vk_link).setVisibility(isHaveUrl(R.string.vk_url))
        requireView().findViewById<ImageView>(R.id.vk_link_back).setVisibility(isHaveUrl(R.string.vk_url))
        requireView().findViewById<ImageView>(R.id.vk_link).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.vk_link_back).setOnClickListener(this)
        /*fb*/
        requireView().findViewById<ImageView>(R.id.facebook_link).setVisibility(isHaveUrl(R.string.facebook_url))
        requireView().findViewById<ImageView>(R.id.facebook_link_back).setVisibility(isHaveUrl(R.string.facebook_url))
        requireView().findViewById<ImageView>(R.id.facebook_link).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.facebook_link_back).setOnClickListener(this)
        /*inst*/
        requireView().findViewById<ImageView>(R.id.instagram_link).setVisibility(isHaveUrl(R.string.instagram_url))
        requireView().findViewById<ImageView>(R.id.instagram_link_back).setVisibility(isHaveUrl(R.string.instagram_url))
        requireView().findViewById<ImageView>(R.id.instagram_link).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.instagram_link_back).setOnClickListener(this)
        /*telgram*/
        requireView().findViewById<ImageView>(R.id.telgramm_link).setVisibility(isHaveUrl(R.string.telegram_url))
        requireView().findViewById<ImageView>(R.id.telgramm_link_back).setVisibility(isHaveUrl(R.string.telegram_url))
        requireView().findViewById<ImageView>(R.id.telgramm_link).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.telgramm_link_back).setOnClickListener(this)
        /*viber*/
        requireView().findViewById<ImageView>(R.id.viber_link).setVisibility(isHaveUrl(R.string.viber_url))
        requireView().findViewById<ImageView>(R.id.viber_link_back).setVisibility(isHaveUrl(R.string.viber_url))
        requireView().findViewById<ImageView>(R.id.viber_link).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.viber_link_back).setOnClickListener(this)
        /*whatsApp*/
        requireView().findViewById<ImageView>(R.id.whatsapp_link).setVisibility(isHaveUrl(R.string.whatsapp_url))
        requireView().findViewById<ImageView>(R.id.whatsapp_link_back).setVisibility(isHaveUrl(R.string.whatsapp_url))
        requireView().findViewById<ImageView>(R.id.whatsapp_link).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.whatsapp_link_back).setOnClickListener(this)
    }

    private fun getVisibilitySocialViewGroup(): Boolean {
        return isHaveUrl(R.string.twitter_url) || isHaveUrl(R.string.vk_url) || isHaveUrl(R.string.facebook_url) || isHaveUrl(R.string.instagram_url) || isHaveUrl(R.string.telegram_url) || isHaveUrl(R.string.viber_url)
    }

    /**
     * The agreement entry is always hidden. The information title must be set last because it
     * reads the visibility just given to the site and tariff entries; it is shown if either is
     * visible.
     */
    private fun createInformationBlock() {
        requireView().findViewById<TextView>(R.id.textView_site).setVisibility(isHaveUrl(R.string.site_url))
        requireView().findViewById<TextView>(R.id.textView_site).setDrawableColor(R.color.accent_color)
        requireView().findViewById<TextView>(R.id.textView_site).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView_bank_rate).setVisibility(!selectedBankSettings?.getTariffInformationUrl().isNullOrEmpty())
        requireView().findViewById<TextView>(R.id.textView_bank_rate).setDrawableColor(R.color.accent_color)
        requireView().findViewById<TextView>(R.id.textView_bank_rate).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView_agreement_bank).setVisibility(false)
        requireView().findViewById<TextView>(R.id.textView_agreement_bank).setDrawableColor(R.color.accent_color)
        requireView().findViewById<TextView>(R.id.textView_agreement_bank).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.text_title_information).setVisibility((requireView().findViewById<TextView>(R.id.textView_site).visibility == View.VISIBLE) || (requireView().findViewById<TextView>(R.id.textView_bank_rate).visibility == View.VISIBLE))
    }

    /**
     * Takes a string resource id; an empty resource string turns the feature off.
     */
    private fun isHaveUrl(url: Int): Boolean {
        return resources.getString(url).isNotEmpty()
    }

    override fun onScreenView() {
        Analytics.onScreenView("screen_contact", null)
    }

    /**
     * A null or empty list hides the courses block. Otherwise the courses RecyclerView is found
     * through the activity's view tree, and the flag map comes from the activity-scoped
     * CoursesViewModel. If lifecycleActivity is null, nothing is bound.
     */
    private fun setCoursesData(rates: ArrayList<CurrencyRate>?) {
        val b = !rates.isNullOrEmpty()
        requireView().findViewById<ConstraintLayout>(R.id.constraint_courses).setVisibility(b)
        if (b) {
            lifecycleActivity?.apply {
                val viewModel = ViewModelProviders.of(this)[CoursesViewModel::class.java]
                findViewById<RecyclerView>(R.id.courses).layoutManager = LinearLayoutManager(context)
                findViewById<RecyclerView>(R.id.courses).adapter =
                        CoursesAboutBankAdapter(context, rates, viewModel.getFlagsMap())
            }
        }
    }

    /**
     * The callback button shows only when drawerMenu exists, the user is logged in and the bank's
     * settings enable callback orders; a null drawerMenu hides it.
     */
    private fun createContactsBlock(bankInfo: BankInfo) {
        requireView().findViewById<TextView>(R.id.textView_email).setVisibility(isHaveUrl(R.string.mail_url))
        requireView().findViewById<TextView>(R.id.textView_email).setOnClickListener(this)
        val visBtnCallBack = drawerMenu?.let { drawerMenu ->
            drawerMenu.isLogged && bankInfo.settings.isCallBackOrderEnabled
        } ?: false
        requireView().findViewById<TextView>(R.id.textView_callback).setVisibility(visBtnCallBack)
        requireView().findViewById<TextView>(R.id.textView_callback).setDrawableColor(R.color.accent_color)
        requireView().findViewById<TextView>(R.id.textView_callback).setOnClickListener(this)
    }

    /**
     * Holds the fragment so the rate response can be delivered back to it.
     */
    protected class CoursesRequestListener(fragment: AboutBankFragment) : InsteadOfContentRequestListener<AboutBankFragment>(fragment, null) {

        override fun setBundle(resultData: Bundle) {
            // Reads the rate list stored under the response key and passes it on; the fragment
            // must still be present, or !! throws.
            fragment!!.setCoursesData(resultData.getParcelableArrayList<CurrencyRate>("com.ftc.faktura.extra.CurrencyRateResponse"))
        }
    }
}
