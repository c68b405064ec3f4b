/*
 * Supplies pages to the more-screen pager. Position 0 always yields an about-bank page and every
 * other position yields a partners page. The page count and titles are read from the titles list
 * on each call, so when the caller adds to that list and notifies, the pager grows without a new
 * adapter.
 */
package ru.taltavia.faktura.multibank.ui.fragment.more_fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import ru.taltavia.faktura.multibank.ui.fragment.more_fragment.about_bank_fragment.AboutBankFragment
import ru.taltavia.faktura.multibank.ui.fragment.more_fragment.partners_fragment.PartnersFragment

class ViewPagerMoreAdapter(private val titles: List<String>, fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> AboutBankFragment()
            else -> PartnersFragment()
        }
    }

    /**
     * With titles of size 1, only position 0 is ever requested, so the partners page is created
     * only once a second title exists.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
