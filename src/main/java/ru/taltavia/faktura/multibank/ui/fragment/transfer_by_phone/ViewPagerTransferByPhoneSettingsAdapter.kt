/*
 * Supplies the settings pager with one page per title, picking each page's fragment by its title
 * text.
 */
package ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.alias_fragment.AliasFragment
import ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.inta_settings_fragment.IntraSettingsFragment
import ru.taltavia.faktura.multibank.util.FakturaApp

public class ViewPagerTransferByPhoneSettingsAdapter(
    private val titles: List<String>,
    fragmentManager: FragmentManager
) :
    FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        val title: String = titles[position]
        // A title equal to the on_card string gives AliasFragment, and any other title gives
        // IntraSettingsFragment. The titles must therefore come from the same string resources as
        // the one compared here.
        if (title == FakturaApp.getContext().getResources().getString(R.string.on_card)) {
            return AliasFragment()
        } else {
            return IntraSettingsFragment()
        }
    }

    /**
     * The page count equals the title count; an empty list means no pages.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
