/*
 * Drives the me2me request screen. getMe2MeRequestForm loads the form, which arrives through
 * fpsFormData, with progress, custom errors and an info block as separate LiveData. amountChange
 * and messageChange take edited input, and the button-enabled LiveData reports whether the request
 * can be sent. onDestroy is for the screen to call when it goes away.
 */
package ru.taltavia.faktura.multibank.ui.fragment.me2me_fragment

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.InfoBlock
import ru.taltavia.faktura.multibank.model.Me2MeRequestForm
import ru.taltavia.faktura.multibank.model.forms.SelectItem
import ru.taltavia.faktura.network.exception.CustomRequestException

interface IMe2MeRequestFragmentViewModel {
    fun onDestroy()
    fun selectedBankData(): LiveData<SelectItem>
    fun getMe2MeRequestForm()
    fun fpsFormData(): LiveData<Me2MeRequestForm>
    fun progressData(): LiveData<Boolean>
    fun me2MeRequestFragmentButtonEnable(): LiveData<Boolean>
    fun customErrorData(): LiveData<CustomRequestException>
    fun infoBlockData(): LiveData<InfoBlock?>
    fun amountChange(amountValue: String)
    fun messageChange(messageValue: String)
}
