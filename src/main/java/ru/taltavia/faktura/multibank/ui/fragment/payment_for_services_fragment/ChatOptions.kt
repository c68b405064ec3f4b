/*
 * Each constant wraps one prebuilt SimpleImgAndTextRecourseModel holding an optional drawable, a
 * caption string and the PaymentForServicesInteractor click code that tells taps apart.
 * getEngNameForClick passes this constant to the one-argument function of the same name and
 * returns its string.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel
import ru.taltavia.faktura.multibank.storage.PaymentForServicesInteractor

/**
 * The ways the chat-style service search offers to find a payee; EMPTY (no logo) means none is
 * chosen yet.
 */
enum class ChatOptions(val data: SimpleImgAndTextRecourseModel) {
    /**
     * The drawable is null, so whatever draws these models must cope with a missing icon.
     */
    EMPTY(SimpleImgAndTextRecourseModel(null, R.string.chat_option_empty, PaymentForServicesInteractor.NON_CLICK)),
    QR(SimpleImgAndTextRecourseModel(R.drawable.ic_payment_qr, R.string.chat_option_qr, PaymentForServicesInteractor.QR_CLICK)),
    ELS(SimpleImgAndTextRecourseModel(R.drawable.ic_chat_option_els, R.string.chat_option_els, PaymentForServicesInteractor.ELS_CLICK)),
    INN(SimpleImgAndTextRecourseModel(R.drawable.ic_chat_option_inn, R.string.chat_option_inn, PaymentForServicesInteractor.INN_CLICK)),
    ORG_NAME(SimpleImgAndTextRecourseModel(R.drawable.ic_transfer_organization, R.string.chat_option_org_name, PaymentForServicesInteractor.ORG_NAME_CLICK)),
    /**
     * The address option carries ADDRESS_CLICK_CITY, the city variant of the address code.
     */
    ADRESS(SimpleImgAndTextRecourseModel(R.drawable.ic_payment_search_on_address, R.string.chat_option_address, PaymentForServicesInteractor.ADDRESS_CLICK_CITY)),
    CATALOG(SimpleImgAndTextRecourseModel(R.drawable.ic_chat_option_catalog, R.string.chat_option_catalog, PaymentForServicesInteractor.CATALOG_CLICK));

    fun getEngNameForClick(): String = getEngNameForClick(this)
}
