/*
 * Declares where a screen gets its partner links, as observable LiveData.
 */
package ru.taltavia.faktura.multibank.ui.fragment.more_fragment.partners_fragment

import androidx.lifecycle.LiveData

interface IPartnersFragmentViewModel {

    fun linksData(): LiveData<List<PartnerLink>>
}
