/*
 * Supplies the fragments for a product-detail pager, and the layout depends on how many titles
 * there are. Exactly two titles give an actions page and a settings page. Any other count puts an
 * operations-history page at index 1. Page count and titles both come from listTitle. Action
 * clicks from the pages go to ActionListener.clickAction. When a deposit is given, it decides what
 * history is shown instead of account.
 */
package ru.taltavia.faktura.multibank.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.DepositContractAccount
import ru.taltavia.faktura.multibank.ui.fragment.PfmProductOperationsFragment
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductActionsFragment
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductPage
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductSettingsFragment

class ViewPagerProductDetailAdapter(
    private val listTitle: Array<String>,
    fm: FragmentManager,
    val account: Account?,
    private val listener: ActionListener,
    private var deposit: DepositContractAccount? = null
) : FragmentStatePagerAdapter(fm) {

    /**
     * Pads the title on both sides, so "Card" becomes "    Card    ".
     */
    override fun getPageTitle(position: Int): CharSequence =
        "$MARGIN_TO_INDICATOR${listTitle[position]}$MARGIN_TO_INDICATOR"

    override fun getItem(position: Int): Fragment {

        // With two titles, position 1 is settings. With three titles, the pages are actions,
        // history, settings.
        return if (listTitle.size == ITEM_WITHOUT_HISTORY) {
            val fragment = when (position) {
                0 -> ProductActionsFragment()
                else -> ProductSettingsFragment()
            }
            // The lambda forwards each clicked action value to the ActionListener passed in.
            fragment.listener = { listener.clickAction(it) }
            fragment
        } else {
            val fragment = when (position) {
                0 -> ProductActionsFragment()
                1 -> {
                    var accountPfmProductOperationsFragment: Account? = null
                    // A deposit that cannot do statements still gets a history page, but
                    // newInstance receives a null account. Without a deposit, card history is
                    // built from the adapter's account.
                    if (deposit != null) {
                        if (deposit!!.isCanDoStatement) accountPfmProductOperationsFragment =
                            deposit!!.account
                        PfmProductOperationsFragment.newInstance(accountPfmProductOperationsFragment)
                    } else {
                        PfmProductOperationsFragment.newInstanceForCardHistory(account)
                    }
                }
                else -> ProductSettingsFragment()
            }
            // A page gets the listener only if it is a ProductPage.
            if (fragment is ProductPage) fragment.listener = { listener.clickAction(it) }
            fragment

        }
    }

    override fun getCount(): Int = listTitle.size

    companion object {
        private const val MARGIN_TO_INDICATOR = "    "
        private const val ITEM_WITHOUT_HISTORY = 2
    }
}
