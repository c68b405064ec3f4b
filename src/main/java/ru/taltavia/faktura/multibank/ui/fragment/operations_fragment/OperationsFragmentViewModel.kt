/*
 * A LiveData flag carries the redraw request: startNotifyRecycler sets it, and observers of
 * needNotifyRecycler react.
 */
package ru.taltavia.faktura.multibank.ui.fragment.operations_fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the operations screen and the search opened over it: when the search closes, the
 * operations list is told to redraw.
 */
class OperationsFragmentViewModel : ViewModel() {

    val needNotifyRecycler = MutableLiveData<Boolean>()

    /**
     * Uses setValue, so call it on the main thread.
     */
    fun startNotifyRecycler() {
        needNotifyRecycler.value = true
    }
}
