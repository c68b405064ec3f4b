/*
 * Declares getAlias, a call returning nothing, implemented by
 * TransferByPhoneSettingsFragmentViewModel.
 */
package ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone

public interface ITransferByPhoneSettingsFragmentViewModel {
    fun getAlias()
}
