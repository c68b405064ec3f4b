/*
 * Declares one query that returns the count of documents to sign as observable LiveData.
 */
package ru.taltavia.faktura.multibank.ui.fragment.profile_fragment

import androidx.lifecycle.LiveData

interface IProfileFragmentViewModel {
    fun numberDocumentsToSignData(): LiveData<Int>
}
