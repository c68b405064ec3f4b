/*
 * Builds a settings screen with a collapsing app bar and a pager whose pages depend on the
 * selected bank's settings. onCreateView inflates the layout and creates the ViewState.
 * onViewCreated then runs initUi, which wires the back button, the title animation and the pager.
 * initUi's requireView lookups rely on the view already existing. The tab titles built in
 * createViewPager serve both as page labels and as the keys the adapter uses to choose each page's
 * fragment.
 */
package ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.model.BankInfo
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.CustomTabLayout
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface

public class TransferByPhoneSettingsFragment : DataDroidFragment() {

    /**
     * Null until onCreateView runs, so getViewState returns null before the view is created.
     */
    private var viewState: ViewState? = null

    override fun getViewState(): ViewStateInterface? {
        return viewState
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(
            R.layout.transfer_by_phone_settings_fragment, container,
            false
        )
        viewState = ViewState(view, savedInstanceState, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    private fun initUi() {
        requireView().findViewById<View>(R.id.transferByPhoneSettingsBackButton)
            .setOnClickListener { view -> onBackPressed() }
        setToolbarParam()
        createViewPager()
    }

    private fun setToolbarParam() {
        val title: TextView = requireView().findViewById<TextView>(R.id.transferByPhoneSettingsAppbarTitle)
        title.setText(getString(R.string.intra_settings_title))

        //Установка позиции заголовка в состояние по скроллу
        val offsetListener: AppBarLayout.OnOffsetChangedListener =
            object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(
                    appBarLayout: AppBarLayout,
                    verticalOffset: Int
                ) {
                    // verticalOffset runs from 0 when fully expanded down to minus
                    // totalScrollRange when fully collapsed, so negating and dividing maps it into
                    // 0..1; e.g. an offset of -50 with a range of 200 gives progress 0.25.
                    val progress: Float =
                        -verticalOffset.toFloat() / appBarLayout.totalScrollRange
                    val layout: MotionLayout = requireView().findViewById(R.id.transferByPhoneSettingsMotionLayout)
                    // Progress 0 puts the motion scene at its start state and 1 at its end state,
                    // so the title moves in step with the scroll.
                    layout.progress = progress
                }
            }
        requireView().findViewById<AppBarLayout>(R.id.transferByPhoneSettingsAppBar)
            .addOnOffsetChangedListener(offsetListener)
    }

    private fun createViewPager() {
        // Order matters: the card title is added before the own-bank title, and this order becomes
        // the page order.
        val tabTitle: MutableList<String> = ArrayList()
        val selectedBank: BankInfo? = BanksHelper.getSelectedBank()
        // With no selected bank, or with neither setting on, the list stays empty and the pager
        // gets no pages.
        if (selectedBank != null) {
            if (selectedBank.getSettings().isSetVisaAlias()) {
                tabTitle.add(getResources().getString(R.string.on_card))
            }
            if (selectedBank.getSettings().isIntrabankTransferByPhoneSettingDefAccEnabled()) {
                tabTitle.add(getResources().getString(R.string.own_bank))
            }
        }

        //Отображение табов в случае, если выбраны оба варианта для перевода по телефону
        if (tabTitle.size > 1) {
            val customTabLayout: CustomTabLayout = requireView().findViewById(R.id.transferByPhoneSettingsTabLayout)
            customTabLayout.setVisibility(View.VISIBLE)
            val customTabLayoutDivider: View =
                requireView().findViewById<View>(R.id.transferByPhoneSettingsTabLayoutDivider)
            customTabLayoutDivider.setVisibility(View.VISIBLE)
        }

        val viewPagerTransferByPhoneSettings: ViewPager = requireView().findViewById(R.id.transferByPhoneSettingsViewPager)
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        viewPagerTransferByPhoneSettings.adapter = ViewPagerTransferByPhoneSettingsAdapter(tabTitle, getChildFragmentManager())

        // The tab layout is bound whatever the title count, so its tabs take the adapter's page
        // titles.
        requireView().findViewById<CustomTabLayout>(R.id.transferByPhoneSettingsTabLayout)
            .setupWithViewPager(requireView().findViewById(R.id.transferByPhoneSettingsViewPager))


    }
}
