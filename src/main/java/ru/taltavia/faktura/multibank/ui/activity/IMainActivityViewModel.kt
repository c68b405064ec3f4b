/*
 * Contract for the main activity view model: LiveData for bar, divider and chat visibility and for
 * selected menu indices, plus screen-tag and bank-name setters.
 */
package ru.taltavia.faktura.multibank.ui.activity

import androidx.lifecycle.LiveData

interface IMainActivityViewModel {
    fun getNavigationBarVisibility(): LiveData<Boolean>
    fun updateElementsVisibility(currentScreenTag: String)
    fun getAuthBarVisibility(): LiveData<Boolean>
    fun currentNavigationBarSelectedItem(): LiveData<Int>
    fun currentAuthMenuSelectedItem(): LiveData<Int>
    fun bottomMenuDividerVisibilityData(): LiveData<Boolean>
    fun getChatVisibility(): LiveData<Boolean>
    fun updateSelectedBankName(selectedBankName: String)
    /**
     * Returns a snapshot rather than a stream, unlike the other getters.
     */
    fun isLogged(): Boolean
}
