/*
 * Declares what the alias fragment reads from and sends to its view model. It exposes LiveData
 * streams for UI state such as button visibility, the alias, the phone, the product list, errors
 * and progress. It also declares commands to load the alias, pick a card, change the checkbox and
 * clean up in onDestroy.
 */
package ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.alias_fragment

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.Alias
import ru.taltavia.faktura.multibank.model.InfoBlock
import ru.taltavia.faktura.multibank.model.PayProductsList
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.network.exception.CustomRequestException

public interface IAliasFragmentViewModel {
    fun accountCanClickable(): LiveData<Boolean>

    fun agreementBlockVisibility(): LiveData<Boolean>

    fun aliasButtonEnable(): LiveData<Boolean>

    fun aliasButtonVisibility(): LiveData<Boolean>

    fun aliasCancelButtonVisibility(): LiveData<Boolean>

    fun aliasData(): LiveData<Alias>

    fun aliasDisableButtonVisibility(): LiveData<Boolean>

    /**
     * The phone stream may carry null.
     */
    fun aliasPhoneData(): LiveData<String?>

    fun aliasProductListData(): LiveData<PayProductsList>

    fun changeCheckboxValue(checked: Boolean)

    fun customErrorData(): LiveData<CustomRequestException>

    fun getAlias()

    /**
     * The result is nullable, so callers must handle a missing analytics action.
     */
    fun getAnalyticsActionCardActivate(activeCardId: String): Analytics.ACTION?

    fun infoBlockData(): LiveData<InfoBlock?>

    fun isEditableScenarioData(): LiveData<Boolean>

    fun onDestroy()

    fun progressData(): LiveData<Boolean>

    fun selectCard(productId: String)
}
