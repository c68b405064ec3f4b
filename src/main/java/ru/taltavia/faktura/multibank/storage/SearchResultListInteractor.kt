/*
 * Builds the flat list of searchable shortcuts that a search screen can match against. Each
 * shortcut is an Overlap made of a title, a deep-link Uri and a section label. get() reads the
 * selected bank's settings once and joins four sub-lists in a fixed order: services, payments,
 * transfers, then bank products. Each sub-list adds an entry only when its settings flag is true,
 * and the payment list also draws on categories from ServicesDbHelper. update() pushes an
 * externally supplied list into a BehaviorSubject held by this class.
 */
package ru.taltavia.faktura.multibank.storage

import android.net.Uri

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.db.ServicesDbHelper
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.model.BankSettings
import ru.taltavia.faktura.multibank.model.CategoryType
import ru.taltavia.faktura.multibank.model.Overlap
import ru.taltavia.faktura.multibank.ui.fragment.C2cB2pWebViewFragment
import ru.taltavia.faktura.multibank.util.FakturaApp

class SearchResultListInteractor : ISearchResultListInteractor {
    /**
     * Keeps only the latest list passed to update(). A BehaviorSubject hands that most recent
     * value to each new subscriber.
     */
    private val list = BehaviorSubject.create<List<Overlap>>()

    /**
     * Emits the caller's list reference as it is, so later changes to that list by the caller are
     * visible to holders of the emitted value.
     */
    override fun update(searchResults: List<Overlap>) {
        list.onNext(searchResults)
    }

    /**
     * The list is built eagerly when get() is called, not when the Observable is subscribed.
     * Observable.just then emits that one list and completes. The order of the addAll calls below
     * sets the order of entries within the result.
     */
    override fun get(): Observable<List<Overlap>> {
        // Read once, so all four builders work from the same settings snapshot. It may be null.
        // Every flag check below uses `?.` with `== true`, so null settings make each flag count
        // as off.
        val selectedBankSettings = BanksHelper.getSelectedBankSettings()
        return Observable.just(ArrayList<Overlap>().apply {
            // With null settings and no payable categories, the only entries left are "История
            // сообщений" and, if hasB2PUrl() is true, the card-to-card transfer.
            addAll(getServiseList(selectedBankSettings))

            addAll(getPaymentList(selectedBankSettings))
            addAll(getTransferList(selectedBankSettings))
            addAll(getBankProduct(selectedBankSettings))
        })
    }

    /**
     * Every entry here and in the payment and transfer builders resolves its section label through
     * FakturaApp.getContext(), so that context must be available whenever get() runs.
     */
    private fun getServiseList(selectedBankSettings: BankSettings?) = ArrayList<Overlap>().apply {
        // Either QR flag is enough, and the entry is added once even when both flags are true.
        if (selectedBankSettings?.isQrPayEnabled == true || selectedBankSettings?.isTransferQrFpsEnabled == true) {
            add(Overlap(
                    "Сканирование QR-кода",
                    Uri.parse("http://links.example/linkspage/QRcode"),
                    FakturaApp.getContext().resources.getString(R.string.services)
            ))
        }
        if (selectedBankSettings?.isCashWithdrawalByQrCode == true) {
            add(Overlap(
                    "Снятие наличных",
                    Uri.parse("http://links.example/linksPage/cashWithdraw"),
                    FakturaApp.getContext().resources.getString(R.string.services)
            ))
        }
        // The `?.` on the first operand lets the second use a plain dot through smart casting.
        // Both flags must be true for this entry. For example, if isShowTransfersToMyAcc is true
        // and isShowExchangeSection is false, this entry is skipped, but the "ownInsideBank"
        // transfer is still added in getTransferList.
        if (selectedBankSettings?.isShowTransfersToMyAcc == true && selectedBankSettings.isShowExchangeSection == true) {
            add(Overlap(
                    "Обмен валюты",
                    Uri.parse("http://links.example/linksPage/exchange"),
                    FakturaApp.getContext().resources.getString(R.string.services)
            ))
        }
        if (selectedBankSettings?.isAllowSubscriptionNotifications == true) {
            add(Overlap(
                    "Подписки",
                    Uri.parse("http://links.example/linksPage/taxesSubscriptions"),
                    FakturaApp.getContext().resources.getString(R.string.services)
            ))
        }
    }

    /**
     * Unlike the other builders, this one depends on the stored categories as well as on settings.
     * The category entries come first, then the settings-driven entries, then one entry that is
     * always added.
     */
    private fun getPaymentList(selectedBankSettings: BankSettings?) = ArrayList<Overlap>().apply {

        // Categories come from ServicesDbHelper and are narrowed by
        // CategoryType.getAvailablePayment. If that call returns null, the whole category block is
        // skipped, and the settings-based payment entries below are still added.
        ServicesDbHelper.getCategories().let { categories ->
            CategoryType.getAvailablePayment(categories)?.let {
                for (type in it) {
                    // Null elements in the returned collection are skipped. A type that appears
                    // twice produces its entry twice, because nothing here removes duplicates.
                    if (type != null)
                        // Only the listed CategoryType values map to an entry. Any other value
                        // reaches the empty else branch and adds nothing.
                        when (type) {
                            CategoryType.BILLING_ITEM1 -> {
                                add(Overlap(
                                        "Мобильный телефон",
                                        Uri.parse("http://links.example/linksPage/phonePayment"),
                                        FakturaApp.getContext().resources.getString(R.string.payments)
                                ))
                            }
                            // From here on, the category query parameter equals the item's number:
                            // BILLING_ITEM2 gives category=2, and so on up to BILLING_ITEM10,
                            // which gives category=10. BILLING_ITEM1 has a dedicated phone-payment
                            // path instead.
                            CategoryType.BILLING_ITEM2 -> {
                                add(Overlap(
                                        "Квартплата",
                                        Uri.parse("http://links.example/linksPage/service?category=2"),
                                        FakturaApp.getContext().resources.getString(R.string.payments)
                                ))
                            }
                            CategoryType.BILLING_ITEM4 -> {
                                add(Overlap(
                                        "ДОМАШНИЙ ТЕЛЕФОН, ТВ, ИНТЕРНЕТ",
                                        Uri.parse("http://links.example/linksPage/service?category=4"),
                                        FakturaApp.getContext().resources.getString(R.string.payments)
                                ))
                            }
                            CategoryType.BILLING_ITEM5 -> {
                                add(Overlap(
                                        "Оплата кредитов",
                                        Uri.parse("http://links.example/linksPage/service?category=5"),
                                        FakturaApp.getContext().resources.getString(R.string.payments)
                                ))
                            }
                            CategoryType.BILLING_ITEM6 -> {
                                add(Overlap(
                                        "Детские сады, образование",
                                        Uri.parse("http://links.example/linksPage/service?category=6"),
                                        FakturaApp.getContext().resources.getString(R.string.payments)
                                ))
                            }
                            CategoryType.BILLING_ITEM7 -> {
                                add(Overlap(
                                        "Штрафы ГИБДД",
                                        Uri.parse("http://links.example/linksPage/service?category=7"),
                                        FakturaApp.getContext().resources.getString(R.string.payments)
                                ))
                            }
                            CategoryType.BILLING_ITEM8 -> {
                                add(Overlap(
                                        "Госуслуги",
                                        Uri.parse("http://links.example/linksPage/service?category=8"),
                                        FakturaApp.getContext().resources.getString(R.string.payments)
                                ))
                            }
                            CategoryType.BILLING_ITEM9 -> {
                                add(Overlap(
                                        "Популярные услуги",
                                        Uri.parse("http://links.example/linksPage/service?category=9"),
                                        FakturaApp.getContext().resources.getString(R.string.payments)
                                ))
                            }
                            CategoryType.BILLING_ITEM10 -> {
                                add(Overlap(
                                        "Прочие",
                                        Uri.parse("http://links.example/linksPage/service?category=10"),
                                        FakturaApp.getContext().resources.getString(R.string.payments)
                                ))
                            }
                            // This entry links to address search rather than to a numbered
                            // category.
                            CategoryType.SERVICES_ON_ADDRESS -> {
                                add(Overlap(
                                        "Поиск услуг по адресу",
                                        Uri.parse("http://links.example/linksPage/searchByAdress"),
                                        FakturaApp.getContext().resources.getString(R.string.payments)
                                ))
                            }
                            else -> {

                            }
                        }
                }
            }
        }

        // One flag adds two entries: the budget payment and the customs payment.
        if (selectedBankSettings?.isAllowBudgetPayment == true) {
            add(Overlap(
                    "В бюджет",
                    Uri.parse("http://links.example/linksPage/budgetTransfer"),
                    FakturaApp.getContext().resources.getString(R.string.payments)
            ))
            add(Overlap(
                    "Таможенный платеж",
                    Uri.parse("http://links.example/linksPage/customFeeTransfer"),
                    FakturaApp.getContext().resources.getString(R.string.payments)
            ))
        }
        if (selectedBankSettings?.isPhoneAutoPayEnabled == true) {
            add(Overlap(
                    "Автоплатежи",
                    Uri.parse("http://links.example/linksPage/autoPayment"),
                    FakturaApp.getContext().resources.getString(R.string.payments)
            ))
        }
        // This entry is added unconditionally, even with null settings. It uses the two-argument
        // Overlap constructor, so no section label is passed.
        add(Overlap(
                "История сообщений",
                Uri.parse("http://links.example/linksPage/documentsHistory")
        ))
    }

    /**
     * The section label here is a literal string, not a string resource. Unlike the other
     * builders, this one therefore does not touch FakturaApp's context.
     */
    private fun getBankProduct(selectedBankSettings: BankSettings?) = ArrayList<Overlap>().apply {

        if (selectedBankSettings?.isCardIssueEnabled == true) {
            add(Overlap (
                    "Заказать карту",
                    Uri.parse("http://links.example/linksPage/showNewProducts"),
                    "Продукты банка"
            ))
        }
        if (selectedBankSettings?.isOpenDepositEnabled == true) {
            add(Overlap (
                    "Открыть вклад",
                    Uri.parse("http://links.example/linksPage/openDeposit"),
                    "Продукты банка"
            ))
        }
        if (selectedBankSettings?.isOpenCreditEnabled == true) {
            add(Overlap (
                    "Оформить кредит",
                    Uri.parse("http://links.example/linksPage/creditApplication"),
                    "Продукты банка"
            ))
        }
        if (selectedBankSettings?.isOpenAccountEnabled == true) {
            add(Overlap (
                    "Открыть счет",
                    Uri.parse("http://links.example/linkspage/openAccount"),
                    "Продукты банка"
            ))
        }
    }

    private fun getTransferList(selectedBankSettings: BankSettings?) = ArrayList<Overlap>().apply {

        // The card-to-card entry also appears when C2cB2pWebViewFragment.hasB2PUrl() is true. That
        // can happen even when the selected settings are null or have the flag off.
        if (selectedBankSettings?.isAllowCardToCardTransfer == true || C2cB2pWebViewFragment.hasB2PUrl()) {
            add(Overlap (
                    "С карты на карту",
                    Uri.parse("http://links.example/linksPage/card2card"),
                    FakturaApp.getContext().resources.getString(R.string.transfers)
            ))
        }
        // Inside-bank transfers by phone number and by card number are gated separately, by
        // isShowTransfersByPhone and isEnableOwnBankC2c.
        if(selectedBankSettings?.isShowTransfersByPhone == true) {
            add(Overlap (
                    "Перевод другому в свой банк по номеру телефона",
                    Uri.parse("http://links.example/linksPage/otherInsideBankByPhone"),
                    FakturaApp.getContext().resources.getString(R.string.transfers)
            ))
        }
        if(selectedBankSettings?.isEnableOwnBankC2c == true) {
            add(Overlap (
                    "Перевод другому в свой банк по номеру карты",
                    Uri.parse("http://links.example/linksPage/otherInsideBankByCard"),
                    FakturaApp.getContext().resources.getString(R.string.transfers)
            ))
        }
        // This is the same flag that, together with isShowExchangeSection, gates the currency
        // exchange entry in getServiseList.
        if (selectedBankSettings?.isShowTransfersToMyAcc == true) {
            add(Overlap (
                    "Перевод себе в свой банк между своими счетами",
                    Uri.parse("http://links.example/linksPage/ownInsideBank"),
                    FakturaApp.getContext().resources.getString(R.string.transfers)
            ))
        }
        // A single flag adds two card-number transfers to another bank: one to the user's own card
        // and one to another person's card. They are added together through listOf and addAll.
        if (selectedBankSettings?.isEnableOtherBankC2c == true) {
        listOf(
                Overlap (
                        "Перевод себе в другой банк по номеру карты",
                        Uri.parse("http://links.example/linksPage/ownOtherBankByCard"),
                        FakturaApp.getContext().resources.getString(R.string.transfers)),
                Overlap(
                        "Перевод другому в другой банк по номеру карты",
                        Uri.parse("http://links.example/linksPage/otherOtherBankByCard"),
                        FakturaApp.getContext().resources.getString(R.string.transfers))).let {
                    addAll(it)
            }
        }
        if (selectedBankSettings?.isCurTransferEnabled == true) {
            add(Overlap (
                    "Валютный перевод",
                    Uri.parse("http://links.example/linksPage/currencyPayment"),
                    FakturaApp.getContext().resources.getString(R.string.transfers)
            ))
        }
        // Although the title names the fast payment system, the Uri path is otherOtherBankByPhone.
        if(selectedBankSettings?.isTransferFpsEnabled == true) {
            add(Overlap(
                    "Система быстрых платежей",
                    Uri.parse("http://links.example/linksPage/otherOtherBankByPhone"),
                    FakturaApp.getContext().resources.getString(R.string.transfers)
            ))
        }
        // One flag adds five entries in this order: QR transfer inside the bank, three
        // account-number transfers, and the transfer to a legal entity.
        if(selectedBankSettings?.isShowOtherTransfers == true) {
            listOf(Overlap (
                    "Перевод другому в свой банк по QR-коду",
                    Uri.parse("http://links.example/linksPage/otherInsideBankByQr"),
                    FakturaApp.getContext().resources.getString(R.string.transfers)),
                Overlap(
                        "Перевод себе в другой банк по номеру счета",
                        Uri.parse("http://links.example/linksPage/ownOtherBankByAccount"),
                        FakturaApp.getContext().resources.getString(R.string.transfers)),
                Overlap(
                        "Перевод другому в свой банк по номеру счета",
                        Uri.parse("http://links.example/linksPage/otherInsideBankByAccount"),
                        FakturaApp.getContext().resources.getString(R.string.transfers)),
                Overlap(
                        "Перевод другому в другой банк по номеру счета",
                        Uri.parse("http://links.example/linksPage/otherOtherBankByAccount"),
                        FakturaApp.getContext().resources.getString(R.string.transfers)),
                Overlap (
                        "Юр.лицу или ИП",
                        Uri.parse("http://links.example/linksPage/orgTransfer"),
                        FakturaApp.getContext().resources.getString(R.string.transfers))).let {
                addAll(it)
            }
        }
        // This is the last transfer entry, so it ends the transfers section of the combined list
        // that get() builds.
        if(selectedBankSettings?.isTransferDpEnabled == true) {
            add(Overlap(
                    "Золотая корона",
                    Uri.parse("http://links.example/linksPage/transferDp"),
                    FakturaApp.getContext().resources.getString(R.string.transfers)
            ))
        }
    }
}
