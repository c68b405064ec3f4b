/*
 * Keeps product detail state in a ViewModel: the last and previous PayProduct, a chosen-products
 * LiveData that starts at null, and a counter exposed as transitionNamePostfix.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.taltavia.faktura.multibank.model.PayProduct

class ProductDetaliViewModel: ViewModel(){

    //TODO переделать это на сработку по изменению LiveData у viewmodel
    var lastPayProduct: PayProduct? = null
    var previousPayProduct: PayProduct? = null


    /**
     * Changes only through incrementTransitionCount, so it reads "0" before the first call and "1"
     * after it.
     */
    val transitionNamePostfix: String
        get() = (transitionCount).toString()
    private var transitionCount = 0

    val choosenPayProduct: MutableLiveData<ArrayList<PayProduct>?> =  MutableLiveData<ArrayList<PayProduct>?>()

    init {
        choosenPayProduct.value = null
    }

    fun incrementTransitionCount() {
        transitionCount += 1
    }
}
