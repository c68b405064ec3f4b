/*
 * Turns the title list built by the fragment into pager pages, choosing each page's fragment by
 * matching its title text against string resources. Page count and tab labels come straight from
 * the same list, so the titles' order decides the tab order.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.customization_fragment.FpsCustomizationFragment
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.install_bank_fragment.FpsInstallBankFragment
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.me2me_set_default_account_fragment.Me2MeSetDefAccountFragment
import ru.taltavia.faktura.multibank.util.FakturaApp

class ViewPagerFpsSettingsAdapter(
    private val titles: List<String>,
    fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Matching is by text, so titles must come from the same string resources. The bank title
     * gives the install-bank page, the account title gives customization, and any other title
     * gives the me2me page. For example, titles [bank, pull requests] make position 1 a
     * Me2MeSetDefAccountFragment.
     */
    override fun getItem(position: Int): Fragment {
        return if (titles[position] == FakturaApp.getContext().resources.getString(R.string.fps_bank))
            FpsInstallBankFragment()
        else {
            if (titles[position] == FakturaApp.getContext().resources.getString(R.string.fps_account))
                FpsCustomizationFragment() else
                return  Me2MeSetDefAccountFragment()
        }
    }

    /**
     * An empty title list gives zero pages.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
