/*
 * Holds the template list and a flag that tells observers to fetch it. The flag starts true, and
 * setTemplatesLists clears it before publishing the new list.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ru.taltavia.faktura.multibank.model.Template

class TemplatesViewModel : ViewModel() {

    val templatesList = MutableLiveData<ArrayList<Template>>()
    val needStartRequest = MutableLiveData<Boolean>()

    init {
        templatesList.value = ArrayList()
        needStartRequest.value = true
    }

    fun setTemplatesLists(newTemplates: ArrayList<Template>) {
        needStartRequest.value = false
        templatesList.value = newTemplates
    }
}
