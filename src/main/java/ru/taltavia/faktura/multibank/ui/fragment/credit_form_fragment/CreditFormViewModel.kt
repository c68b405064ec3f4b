/*
 * Activity-scoped storage for the credit form. It holds one group of generated view ids per
 * relative block, and the full economy-sector and position lists. The retiree lists are not
 * stored; each call filters the full lists again by a marker word in the entry name. The full
 * lists are handed out by reference, so callers share and can change them.
 */
package ru.taltavia.faktura.multibank.ui.fragment.credit_form_fragment

import android.view.View
import androidx.lifecycle.ViewModel

import ru.taltavia.faktura.multibank.model.CreditUserForm

/**
 * Kept by the activity for the credit form: the view ids of each relative's group of rows and the
 * full economy sector and position lists, from which the retiree lists are taken.
 */
class CreditFormViewModel : ViewModel() {

    /**
     * One entry per relative group, in the order the groups were added; only clearListId empties
     * it.
     */
    private val viewsIdList = arrayListOf<RelativesCreditViewsId>()
    private var economyListFull = arrayListOf<CreditUserForm.Field>()
    private var positionListFull = arrayListOf<CreditUserForm.Field>()

    /**
     * New ids for one more relative's rows, so that each group's controls can be found apart.
     */
    fun addViewsId(): RelativesCreditViewsId {
        // Six fresh ids per group, from View.generateViewId, which never repeats an id within the
        // process, so controls in different groups never share an id.
        val viewsId = RelativesCreditViewsId(
                View.generateViewId(),
                View.generateViewId(),
                View.generateViewId(),
                View.generateViewId(),
                View.generateViewId(),
                View.generateViewId())
        viewsIdList.add(viewsId)
        return viewsId
    }

    fun clearListId() {
        viewsIdList.clear()
    }

    fun setEconomyListFull(economyList: ArrayList<CreditUserForm.Field>?) {
        // A null list is stored as an empty list, so the getters never return null.
        economyListFull = economyList ?: arrayListOf()
    }

    fun setPositionListFull(positionList: ArrayList<CreditUserForm.Field>?) {
        positionListFull = positionList ?: arrayListOf()
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    fun getEconomyListFull(): ArrayList<CreditUserForm.Field> = economyListFull

    fun getPositionListFull(): ArrayList<CreditUserForm.Field> = positionListFull

    /**
     * Only the entries meant for retirees.
     */
    fun getEconomyListForRetiree(): ArrayList<CreditUserForm.Field> = forRetiree(economyListFull)

    fun getPositionListForRetiree(): ArrayList<CreditUserForm.Field> = forRetiree(positionListFull)

    fun getEconomyStringListForRetiree(): List<String?> = getEconomyListForRetiree().map { it.name }

    fun getPositionStringListForRetiree(): List<String?> = getPositionListForRetiree().map { it.name }

    /**
     * Keeps only entries whose name contains the marker, ignoring case; entries with a null name
     * are dropped. The result is a new list.
     */
    private fun forRetiree(list: ArrayList<CreditUserForm.Field>): ArrayList<CreditUserForm.Field> =
            ArrayList(list.filter { it.name?.contains(RETIREE, ignoreCase = true) == true })

    companion object {
        private const val RETIREE = "ПЕНСИОНЕР"
    }
}
