/*
 * Contract for the activity view model: toolbar visibility stream, screen-tag and bank-name
 * updates, login and logout transitions, synchronous logged-in check.
 */
package ru.taltavia.faktura.multibank.ui.activity

import androidx.lifecycle.LiveData

interface IBaseActivityViewModel {
    fun getNewToolbarVisibility(): LiveData<Boolean>
    fun updateElementsVisibility(currentScreenTag: String)
    fun onLogout()
    fun onLogin()
    fun updateSelectedBankName(selectedBankName: String)
    fun isLogged(): Boolean
}
