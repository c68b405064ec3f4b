/*
 * Transfer-mode dialog for organisations, offering organisation, budget and customs-fee entries
 * gated by the selected bank's settings. Each entry is added with its string id, and
 * getNextFragment maps that id to the screen to open. onCreateView inflates the layout, keeps only
 * the step-two container and fills it at once.
 */
package ru.taltavia.faktura.multibank.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.ui.fragment.BudgetFragment
import ru.taltavia.faktura.multibank.ui.fragment.TransferOtherFragment

class TransferModeOrganisationsDialog : TransferModeDialog() {

    override fun setTitle() {
        setTitle(R.string.organization)
    }

    /**
     * Like updateItemsStepTwo, it adds entries to containerStepTwo but then hides that container.
     * Nothing is added when no bank settings are selected.
     */
    override fun createItemsStepOne() {
        val selectedBankSettings = BanksHelper.getSelectedBankSettings()
        if (selectedBankSettings != null) {
            addItem(selectedBankSettings.isShowOtherTransfers, R.string.organization, containerStepTwo)
            // Budget and customs fee share the isAllowBudgetPayment flag, so they appear or vanish
            // together.
            addItem(selectedBankSettings.isAllowBudgetPayment, R.string.budget, containerStepTwo)
            addItem(selectedBankSettings.isAllowBudgetPayment, R.string.customs_fee, containerStepTwo)
            containerStepOne.visibility = View.VISIBLE
            containerStepTwo.visibility = View.GONE
        }
    }

    override fun updateItemsStepTwo(animation: Boolean) {
        val selectedBankSettings = BanksHelper.getSelectedBankSettings()
        if (selectedBankSettings != null) {
            addItem(selectedBankSettings.isShowOtherTransfers, R.string.organization, containerStepTwo)
            addItem(selectedBankSettings.isAllowBudgetPayment, R.string.budget, containerStepTwo)
            addItem(selectedBankSettings.isAllowBudgetPayment, R.string.customs_fee, containerStepTwo)
            containerStepTwo.visibility = View.VISIBLE
        }
    }

    /**
     * R.string.budget opens BudgetFragment.newInstance(false). R.string.customs_fee, or any other
     * unmatched id, falls to newInstance(true).
     */
    override fun getNextFragment(tag: Int): Fragment? = when (tag) {
        R.string.organization -> TransferOtherFragment.newInstance(TransferOtherFragment.Section.ORG_OTHER_BANK)
        R.string.budget -> BudgetFragment.newInstance(false)
        else -> BudgetFragment.newInstance(true)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_transfer_mode, parent, false)
        // Clicks on the root view go to this dialog as its OnClickListener.
        view.setOnClickListener(this)
        containerStepTwo = view.findViewById(R.id.container_step_two)
        // The step-one container is cleared, so this dialog works through step two only.
        containerStepOne = null
        // Entries are filled as soon as the view is created, with animation off.
        updateItemsStepTwo(false)
        return view
    }
}
