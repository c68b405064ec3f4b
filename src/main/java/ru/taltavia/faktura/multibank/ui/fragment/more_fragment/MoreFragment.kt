/*
 * Shows a "more" screen as a tab pager that starts with one about-bank page and gains a partners
 * page once partner links arrive. onViewCreated builds the pager and then plays the motion layout
 * to its end state. createViewPager keeps one mutable tabs list that is shared by the adapter and
 * the links observer. When the observer appends the partners title, notifyDataSetChanged lets the
 * adapter's count grow from 1 to 2, and the tab strip and its divider become visible.
 */
package ru.taltavia.faktura.multibank.ui.fragment.more_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment
import ru.taltavia.faktura.multibank.ui.fragment.more_fragment.partners_fragment.IPartnersFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.more_fragment.partners_fragment.PartnerLink

class MoreFragment: BaseFragment() {

    private val partnersFragmentViewModel: IPartnersFragmentViewModel by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_more_fragment_pager, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUi()

        // The motion transition starts only after the pager and tabs are set up, so the animation
        // runs over the built content.
        requireView().findViewById<MotionLayout>(R.id.motion_more).transitionToEnd()
    }

    private fun initUi() {
        createViewPager()
    }

    private fun createViewPager() {
        // This list holds the adapter's titles and is not copied. Any title added here changes
        // getCount and getPageTitle after the adapter is notified.
        val tabs = mutableListOf(resources.getString(R.string.about_bank))

        // The partners tab is added only once partner links are available
        partnersFragmentViewModel.linksData().observe(this, Observer<List<PartnerLink>> { partnersLinks ->
            if (!partnersLinks.isNullOrEmpty() && !tabs.contains(resources.getString(R.string.partners))) {
                tabs.add(resources.getString(R.string.partners))
                // The safe call skips the refresh if the pager has no adapter yet. The adapter is
                // assigned just below, after the observer is registered.
                requireView().findViewById<ViewPager>(R.id.moreViewPager).adapter?.notifyDataSetChanged()
                requireView().findViewById<TabLayout>(R.id.moreTabLayout).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.moreTabLayoutDivider).visibility = View.VISIBLE
            }
        })

        requireView().findViewById<ViewPager>(R.id.moreViewPager).adapter = ViewPagerMoreAdapter(tabs, childFragmentManager)
        // The tab strip takes its labels from the adapter's getPageTitle, so the labels follow the
        // tabs list.
        requireView().findViewById<TabLayout>(R.id.moreTabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.moreViewPager))
    }
}
