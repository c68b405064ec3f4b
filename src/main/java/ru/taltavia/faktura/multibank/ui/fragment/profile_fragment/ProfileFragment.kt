/*
 * Builds the profile screen: a bank selector, the user's name and avatar, a toolbar and a list of
 * menu entries whose set depends on the selected bank's settings and on FakturaApp.isNskbl().
 * onViewCreated wires everything once the view exists, getData builds the menu list, and
 * onClickItem maps the code stored in each entry to an analytics event, a fragment opened through
 * innerClick, or logout. The count of documents to sign comes from an injected view model. It is
 * kept in documentsToSignNumber and triggers a rebuild of the list, so getData must read that
 * field each time it runs. Picking a bank in the drop-down list closes the list and, if the bank
 * changed, notifies the application.
 */
package ru.taltavia.faktura.multibank.ui.fragment.profile_fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import org.koin.android.ext.android.inject

import ru.taltavia.faktura.chat.ui.riv.RoundedImageView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel
import ru.taltavia.faktura.multibank.ui.activity.MainActivity
import ru.taltavia.faktura.multibank.ui.adapter.BanksMenuAdapter
import ru.taltavia.faktura.multibank.ui.dialog.PickAvatarDialog
import ru.taltavia.faktura.multibank.ui.fragment.AboutAppFragment
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.DocsFragment
import ru.taltavia.faktura.multibank.ui.fragment.InviteFriendFragment
import ru.taltavia.faktura.multibank.ui.fragment.NotificationsFragment
import ru.taltavia.faktura.multibank.ui.fragment.product_showcase.ProductShowcaseFragment
import ru.taltavia.faktura.multibank.ui.fragment.settings_profile_fragment.SettingsProfileFragment
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment.DocumentsForSignFragment
import ru.taltavia.faktura.multibank.ui.fragment.subscriptions.SubscriptionsFragment
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.self_employed.SelfEmployedWebViewFragment
import ru.taltavia.faktura.multibank.ui.view.DrawerMenuLayout
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.StringUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics

/**
 * Фрагмент, отображающий страницу "Профиль"
 */
class ProfileFragment : DataDroidFragment(), BanksMenuAdapter.ClickListener {

    /**
     * Last count of documents awaiting signature received from the view model. It stays 0 until
     * the first non-null value arrives, so the document entry first shows 0.
     */
    private var documentsToSignNumber = 0
    /**
     * Resolved lazily by Koin on first access, which happens in onViewCreated when the document
     * count is observed.
     */
    private val profileFragmentViewModel: IProfileFragmentViewModel by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_profile, container, false)

    /**
     * The bank selector is set up first, then the menu list, avatar, observers and toolbar. Every
     * lookup uses requireView(), so this work cannot run before the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        createBanksComboBox()

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_profile)
        with(recyclerView) {
            layoutManager = LinearLayoutManager(lifecycleActivity)
            // The adapter gets the list as it is now. Later changes to the count are pushed
            // through updateDataList rather than by creating a new adapter.
            adapter = ProfileAdapter(getData(), false) {
                onClickItem(it)
            }
        }

        // The cast assumes the hosting activity implements DrawerMenuLayout.Host. Otherwise
        // tapping the avatar throws ClassCastException.
        requireView().findViewById<RoundedImageView>(R.id.avatar).setOnClickListener {
            (lifecycleActivity as DrawerMenuLayout.Host).showDialog(PickAvatarDialog())
        }

        // The view model is scoped to the activity, so the name and avatar data are shared with
        // other screens of that activity rather than owned by this fragment.
        ViewModelProviders.of(lifecycleActivity!!).get(ProfileViewModel::class.java)
            .apply {
                userNameLiveData.observe(this@ProfileFragment) {
                    requireView().findViewById<TextView>(R.id.text_user_name).text = it
                }
                // The emitted value is ignored. Each change only re-reads the avatar file from
                // disk.
                userAvatarLiveData.observe(this@ProfileFragment) {
                    updateAvatar()
                }
            }

        // Draws the avatar straight away, so the view shows the stored file or the placeholder
        // even if the LiveData has not emitted yet.
        updateAvatar()

        createProfileToolBar()

        // A null value is skipped. Any other value replaces the stored count and rebuilds the
        // whole list, so optional entries also pick up the current bank settings.
        profileFragmentViewModel.numberDocumentsToSignData()
            .observe(viewLifecycleOwner) { integer ->
                integer?.let { int ->
                    documentsToSignNumber = int
                    val adapter = requireView().findViewById<RecyclerView>(R.id.recycler_profile)
                        .adapter as ProfileAdapter
                    adapter.updateDataList(getData())
                }
            }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * No view state object is supplied for this screen.
     */
    override fun getViewState(): ViewStateInterface? {
        return null
    }

    /**
     * Builds the menu in display order. Each entry carries an icon, a title and a click code from
     * the companion object. Optional entries are added only when the selected bank settings allow
     * them. Example: with settings that enable signing and subscriptions, isNskbl() false,
     * self-employment disabled and no referrer link, the list is documents, free docs,
     * subscriptions, about, settings, exit. With no selected settings, only free docs, tax
     * deduction (when isNskbl()), about, settings and exit remain.
     */
    private fun getData(): ArrayList<SimpleImgAndTextRecourseModel> {
        return ArrayList<SimpleImgAndTextRecourseModel>().apply {

            // The document entry appears if either signing option is enabled. It is the only entry
            // that shows a number, taken from documentsToSignNumber at build time.
            BanksHelper.getSelectedBankSettings()?.let {
                if (it.isSignKonturReestroEnabled || it.isSignOnlineAbsEnabled) {
                    add(
                        SimpleImgAndTextRecourseModel(
                            R.drawable.ic_document,
                            R.string.profile_item_doc,
                            DOC_CLICK
                        ).apply { number = documentsToSignNumber })
                }
            }

            // Always present, regardless of bank settings.
            add(
                SimpleImgAndTextRecourseModel(
                    R.drawable.ic_document,
                    R.string.free_docs,
                    NOTICE_CLICK
                )
            )

            BanksHelper.getSelectedBankSettings()
                ?.takeIf { it.isAllowSubscriptionNotifications }
                ?.let {
                    SimpleImgAndTextRecourseModel(
                        R.drawable.ic_subscriptions_accent_color,
                        R.string.subscriptions,
                        SUBS_CLICK
                    ).let { add(it) }
                }

            BanksHelper.getSelectedBankSettings()?.let {
                // Without braces, this if guards only the entry creation and add that follow it.
                if(it.isAllowShowProductShowcaseFragment)
                SimpleImgAndTextRecourseModel(
                    R.drawable.ic_new_product_profile,
                    R.string.open_new_product,
                    OPEN_CLICK
                ).let { add(it) }
            }

            //Налоговый вычет
            if (FakturaApp.isNskbl()) {
                // Depends only on isNskbl(), not on the bank settings, so it appears even when no
                // settings are selected.
                SimpleImgAndTextRecourseModel(
                    R.drawable.ic_tax_deduction,
                    R.string.profile_item_tax_deduction,
                    TAX_DEDUCTION
                )
                    .let { add(it) }
            }

            //Пенсионерам
            if (FakturaApp.isNskbl()) {
                // Needs both isNskbl() and the pensioner flag in the settings.
                BanksHelper.getSelectedBankSettings()?.let {
                    if (it.isShowSectionPensioner) {
                        add(
                            SimpleImgAndTextRecourseModel(
                                R.drawable.ic_self_employed,
                                R.string.pensioners,
                                PENSIONERS
                            )
                        )
                    }
                }
            }

            //Самозанятым
            BanksHelper.getSelectedBankSettings()?.let {
                // Unlike the pensioner and entrepreneur entries, this entry does not depend on
                // isNskbl(). That check only decides, on click, which screen opens.
                if (it.isNpdEnable) {
                    add(
                        SimpleImgAndTextRecourseModel(
                            R.drawable.ic_self_employed,
                            R.string.self_employed,
                            SELF_EMPLOYED
                        )
                    )
                }
            }

            //Индивидуальные предприниматели
            if (FakturaApp.isNskbl()) {
                BanksHelper.getSelectedBankSettings()?.let {
                    if (it.isShowSectionIndividualEntrepreneur) {
                        add(
                            (SimpleImgAndTextRecourseModel(
                                R.drawable.ic_self_employed,
                                R.string.individual_entrepreneur,
                                INDIVIDUAL_ENTREPRENEUR
                            ))
                        )
                    }
                }
            }

            BanksHelper.getSelectedBankSettings()?.let {
                // Shown only when the settings hold a referrer link. An empty link still counts,
                // because only null is checked.
                if (it.referrerHyperlink != null) add(
                    SimpleImgAndTextRecourseModel(
                        R.drawable.ic_invite_friend,
                        R.string.invite_friend,
                        INVITE_FRIEND
                    )
                )
            }
            // The last three entries are always appended, so the list is never empty and always
            // ends with exit.
            add(
                SimpleImgAndTextRecourseModel(
                    R.drawable.ic_info,
                    R.string.about_app,
                    ABOUT_CLICK
                )
            )
            add(
                SimpleImgAndTextRecourseModel(
                    R.drawable.ic_settings,
                    R.string.settings,
                    SETTINGS_CLICK
                )
            )
            add(
                SimpleImgAndTextRecourseModel(
                    R.drawable.ic_exit,
                    R.string.profile_item_exit,
                    EXIT_CLICK
                )
            )
        }
    }

    /**
     * Compares the value received from the adapter with the click codes stored in the entries, not
     * with list indices. Unknown values fall through the when and do nothing.
     */
    private fun onClickItem(position: Int) {
        when (position) {
            NOTICE_CLICK -> innerClick(DocsFragment())
            SUBS_CLICK -> innerClick(SubscriptionsFragment())
            // Logs an analytics event with a parameter saying the product screen was opened from
            // the profile, then opens the product showcase.
            OPEN_CLICK -> {
                Bundle().apply {
                    putString(
                        "WAY",
                        "from profile"
                    )
                }.also {
                    Analytics.logEvent("click_add_new_product", it)
                }
                innerClick(ProductShowcaseFragment())
            }
            ABOUT_CLICK -> innerClick(AboutAppFragment())
            SETTINGS_CLICK -> innerClick(SettingsProfileFragment())
            // The cast assumes the host is MainActivity. Logout is passed two true flags whose
            // meaning is defined in MainActivity.
            EXIT_CLICK -> {
                (lifecycleActivity as MainActivity).onLogout(true, true)
            }
            // The analytics parameter uses the profile title resolved in the English locale, so
            // the value is the same whatever language the app runs in.
            TAX_DEDUCTION -> {
                Analytics.logEventPushWithParameter(
                    "taxDeduction",
                    "item_id",
                    StringUtils.getEnglishLocaleString(R.string.profile_titile)
                )
                innerClick(
                    WebViewFragment.newInstance(
                        "https://ndflka.ru/user/signup?ref=PARTNER_REF",
                        R.string.profile_item_tax_deduction, false
                    )
                )
            }
            INVITE_FRIEND -> innerClick(InviteFriendFragment())
            DOC_CLICK -> {
                innerClick(DocumentsForSignFragment())
            }
            // The section parameter is the English profile title, lower-cased with Locale.ENGLISH
            // so the result does not depend on the device locale.
            SELF_EMPLOYED -> {
                Analytics.logEventPushWithParameter(
                    "npd",
                    "section",
                    StringUtils.getEnglishLocaleString(R.string.profile_titile).lowercase(Locale.ENGLISH)
                )
                // When isNskbl() is true, a landing page opens in a generic web view that handles
                // PDFs and redirects. Otherwise a dedicated fragment is configured for inner
                // navigation and told it was opened from the profile.
                if (FakturaApp.isNskbl()) {
                    val fragment = WebViewFragment.newInstance(
                        "https://landing.bank.example/index_self.html",
                        R.string.self_employed, false
                    )
                    fragment.setClientWithPDFAndRedirect(true)
                    innerClick(fragment)
                } else {
                    val fragment = SelfEmployedWebViewFragment()
                    fragment.needInnerNavigation = true
                    fragment.isFromProfile = true
                    innerClick(fragment)
                }
            }
            // Opens its landing page in the same generic web view setup as the isNskbl()
            // self-employment branch.
            PENSIONERS -> {
                val fragment = WebViewFragment.newInstance(
                    "https://landing.bank.example/index_pens.html",
                    R.string.pensioners, false
                )
                fragment.setClientWithPDFAndRedirect(true)
                innerClick(fragment)
            }
            INDIVIDUAL_ENTREPRENEUR -> {
                val fragment = WebViewFragment.newInstance(
                    "https://landing.bank.example/index_ip.html",
                    R.string.individual_entrepreneur, false
                )
                fragment.setClientWithPDFAndRedirect(true)
                innerClick(fragment)
            }
        }
    }

    /**
     * Uses the small avatar file from PickAvatarDialog when it exists and falls back to the
     * drawable placeholder otherwise. Decoding runs on the calling thread each time.
     */
    private fun updateAvatar() {
        val avatarSmallFile =
            PickAvatarDialog.getAvatarSmallFile(context)
        if (avatarSmallFile.exists()) {
            requireView().findViewById<RoundedImageView>(R.id.avatar).setImageBitmap(
                BitmapFactory.decodeFile(avatarSmallFile.path)
            )
        } else {
            requireView().findViewById<RoundedImageView>(R.id.avatar)
                .setImageResource(R.drawable.ic_photo)
        }
    }

    /**
     * Back delegates to onBackPressed, and the bell button opens notifications inside the
     * fragment's own navigation.
     */
    private fun createProfileToolBar() {
        requireView().findViewById<ImageButton>(R.id.profileBackButton)
            .setOnClickListener { onBackPressed() }
        requireView().findViewById<ImageButton>(R.id.profileNotificationsButton)
            .setOnClickListener { innerClick(NotificationsFragment()) }
    }

    /**
     * One listener is shared by the current bank header and the bank name. It swaps visibility
     * between the bank list and the menu list, so exactly one of them is shown after each tap.
     */
    private fun createBanksComboBox() {

        val listener =
            View.OnClickListener {
                if (requireView().findViewById<RecyclerView>(R.id.fragmentProfileBankList).visibility == View.VISIBLE) {
                    requireView().findViewById<RecyclerView>(R.id.fragmentProfileBankList).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.recycler_profile).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.fragmentProfileBankList).visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recycler_profile).visibility =
                        View.GONE
                }
            }

        requireView().findViewById<RelativeLayout>(R.id.fragmentProfileCurrentBank)
            .setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.fragmentProfileCurrentBankName)
            .setOnClickListener(listener)

        // The selector is shown only for more than one head bank. With zero or one bank the header
        // is hidden and the bank list never gets an adapter.
        BanksHelper.getHeadBankInfos().let { bankInfos ->
            if (bankInfos.size > 1) {
                requireView().findViewById<RecyclerView>(R.id.fragmentProfileBankList).let {
                    it.adapter = BanksMenuAdapter(bankInfos, this)
                    val context = context
                    // The layout manager is set only while the fragment is attached to a context.
                    // Without it the bank list would have an adapter but no layout manager.
                    context?.let { ctx ->
                        it.layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)
                    }
                }
                requireView().findViewById<RelativeLayout>(R.id.fragmentProfileCurrentBank).visibility =
                    View.VISIBLE

                // Shows the currently selected bank name as the header label.
                requireView().findViewById<TextView>(R.id.fragmentProfileCurrentBankName).text =
                    BanksHelper.getSelectedBankName()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.fragmentProfileCurrentBank).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Clicking the bank name programmatically runs the shared toggle listener, which hides the
     * bank list and shows the menu again. The application is notified only when a different bank
     * was picked.
     */
    override fun onBankClick(bankChanged: Boolean) {
        requireView().findViewById<TextView>(R.id.fragmentProfileCurrentBankName).callOnClick()
        if (bankChanged) {
            FakturaApp.getInstance().onBankChanged()
        }
    }


    /**
     * Click codes are fixed and independent of list position, because optional entries shift
     * indices. For example, the document entry can sit at index 0 yet always carries code 8. Each
     * value must stay unique for onClickItem to dispatch correctly.
     */
    companion object {
        private const val NOTICE_CLICK = 0
        private const val SUBS_CLICK = 1
        private const val OPEN_CLICK = 2
        private const val ABOUT_CLICK = 3
        private const val SETTINGS_CLICK = 4
        private const val EXIT_CLICK = 5
        private const val TAX_DEDUCTION = 6
        private const val INVITE_FRIEND = 7
        private const val DOC_CLICK = 8
        private const val SELF_EMPLOYED = 9
        private const val PENSIONERS = 10
        private const val INDIVIDUAL_ENTREPRENEUR = 11
    }

}
