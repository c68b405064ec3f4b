/*
 * Exposes one PfmOperation as observable LiveData for a dialog to watch.
 */
package ru.taltavia.faktura.multibank.ui.dialog

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.PfmOperation

interface IStatesDialogViewModel {
    fun pfmOperationData(): LiveData<PfmOperation>
}
