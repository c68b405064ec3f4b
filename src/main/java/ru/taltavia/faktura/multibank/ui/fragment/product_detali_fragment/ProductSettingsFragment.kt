/*
 * Gives the shared product page layout the settings items list kept in the host's detail view
 * model.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment

import androidx.lifecycle.MutableLiveData
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel

class ProductSettingsFragment : ProductPage() {


    override fun getList(): MutableLiveData<ArrayList<SimpleImgAndTextRecourseModel>> = mViewModel.productSettingsList

}
