/*
 * Lists what a screen can ask of its view model and what it can observe. The command methods
 * return nothing, such as updating selected banks or loading the form, while LiveData streams
 * carry accounts, the form, progress, errors and other state back.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.me2me_set_default_account_fragment

import androidx.lifecycle.LiveData

import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.InfoBlock
import ru.taltavia.faktura.multibank.model.Me2MeSetDefAccForm
import ru.taltavia.faktura.multibank.model.forms.SelectItem
import ru.taltavia.faktura.network.exception.CustomRequestException

interface IMe2MeSetDefAccountFragmentViewModel {
    fun updateSelectedBanks(selectItem: SelectItem)

    fun getForm()

    fun accountsData(): LiveData<List<Account>>

    fun formData(): LiveData<Me2MeSetDefAccForm>

    /**
     * Only this stream is typed nullable, so observers must handle null.
     */
    fun infoBlockData(): LiveData<InfoBlock?>

    fun progressData(): LiveData<Boolean>

    fun listVisibility(): LiveData<Boolean>

    fun customErrorData(): LiveData<CustomRequestException>

    fun showDialogData(): LiveData<SelectItem>

    fun selectedBanksData(): LiveData<List<SelectItem>>

    fun onDestroy()

    fun clearMemberId()
}
