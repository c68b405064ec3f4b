/*
 * Holds data shared by the fragments of a product detail screen. There are two LiveData lists,
 * settings and actions, set through setters. There is also a plain list of card info entries
 * rebuilt from AccountCode values. LiveData.setValue must run on the main thread.
 */
package ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.taltavia.faktura.multibank.model.AccountCode
import ru.taltavia.faktura.multibank.model.CardLoanInfo
import ru.taltavia.faktura.multibank.model.Currency
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel

class ProductDetailViewModelGoogle : ViewModel() {
    val productSettingsList by lazy { MutableLiveData<java.util.ArrayList<SimpleImgAndTextRecourseModel>>() }
    val productActionsList by lazy { MutableLiveData<java.util.ArrayList<SimpleImgAndTextRecourseModel>>() }

    fun setActionsList(mapList: ArrayList<SimpleImgAndTextRecourseModel>) {
        productActionsList.value = mapList
    }

    fun setSettingsList(actionList: ArrayList<SimpleImgAndTextRecourseModel>) {
        productSettingsList.value = actionList
    }

    val cardInfoList = ArrayList<CardLoanInfo>()
    /**
     * Makes one entry per code, in order, keeping duplicates. An empty codes list clears the list.
     * The new entries are collected first and then swapped in with clear and addAll, so
     * cardInfoList stays the same ArrayList instance.
     */
    fun setInfoList(codes: ArrayList<AccountCode>, currency: Currency) {
        val cardLoanInfoList = ArrayList<CardLoanInfo>()
        codes.forEach {
            cardLoanInfoList.add(CardLoanInfo(it.name, it.doubleValue, currency, null, it.value, it.type))
        }
        cardInfoList.clear()
        cardInfoList.addAll(cardLoanInfoList)
    }
}
