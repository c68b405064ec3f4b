/*
 * Stateless helpers that narrow category types, messages and account codes, look up templates and
 * warning parameters, and build one product list. getFilteredProducts calls the private getters in
 * a fixed order: active cards, deposits, loans, accounts without cards, brokerage accounts, other
 * cards, then B2P cards. Each getter builds its own ProductsFilterHelper and asks it for visible
 * items, so this call order sets the order of the result. Nothing is kept between calls.
 */
@file:JvmName("UtilsKt")

package ru.taltavia.faktura.multibank.util

import ru.taltavia.faktura.multibank.datamanager.ProductsFilterHelper
import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.AccountCode
import ru.taltavia.faktura.multibank.model.CategoryType
import ru.taltavia.faktura.multibank.model.Message
import ru.taltavia.faktura.multibank.model.Product
import ru.taltavia.faktura.multibank.model.ProductsInfo
import ru.taltavia.faktura.multibank.model.Template
import ru.taltavia.faktura.multibank.model.VariantItem
import ru.taltavia.faktura.multibank.model.Warning
import ru.taltavia.faktura.multibank.model.forms.Field
import ru.taltavia.faktura.multibank.ui.dialog.ObjectsFilterDialog
import ru.taltavia.faktura.multibank.ui.fragment.notifications_fragment.NotificationsCategory

/**
 * Keeps only the input types that appear in a fixed allow-list. Input order and duplicates are
 * preserved, and the allow-list's own order plays no part.
 */
fun filterCategoryTypes(list: List<CategoryType>): List<CategoryType> {

    val categoryTypeList =
        listOf(
            CategoryType.BILLING_ITEM1,
            CategoryType.MYSELF,
            CategoryType.FPS_ME2ME,
            CategoryType.FPS,
            CategoryType.C2C_B2P,
            CategoryType.C2C_B2P_WEBVIEW,
            CategoryType.OTHER,
            CategoryType.BILLING_ITEM2,
            CategoryType.BILLING_ITEM5,
            CategoryType.QR_PAY,
        )

    val categoryTypes = list.filter { filterCategoryTypes ->
        filterCategoryTypes in categoryTypeList
    }
    return categoryTypes
}

/**
 * Keeps messages whose category equals the categoryNumber of any given notification category. Both
 * branches return a new ArrayList, so the caller may change the result without touching the input.
 */
fun filterMessage(
    messages: List<Message>,
    notificationsCategoriesList: List<NotificationsCategory>
): ArrayList<Message> {
    if (notificationsCategoriesList.isEmpty()) {
        // An empty filter returns a copy of the whole input list.
        return ArrayList(messages)
    }
    // The category numbers are collected once, so each message's check is a linear scan over this
    // list.
    val list = notificationsCategoriesList.map {
        it.categoryNumber
    }

    return messages.filterTo(ArrayList()) {
        it.category in list
    }
}

/**
 * Returns the first template whose orderId matches, or null if none does; later matches are
 * ignored.
 */
fun findTemplateByOrderId(templates: ArrayList<Template>, templateOrderId: Long): Template? {
    return templates.find { template ->
        template.orderId == templateOrderId
    }
}

fun getFilteredProducts(productsInfo: ProductsInfo): ArrayList<Product> {
    val list = ArrayList<Product>()
    // The order of these additions becomes the order of the returned list.
    list.addAll(getActiveCards(productsInfo))
    // Getters that return null are skipped, so a missing product group just adds nothing.
    val deposits: List<Product>? = getDeposits(productsInfo)
    if (deposits != null) {
        list.addAll(deposits)
    }
    val loans: List<Product>? = getLoans(productsInfo)
    if (loans != null) {
        list.addAll(loans)
    }
    val accountWithoutCards: List<Product>? = getAccountWithoutCards(productsInfo)
    if (accountWithoutCards != null) {
        list.addAll(accountWithoutCards)
    }
    val brokerageAccountList: List<Product>? = getBrokerageAccountList(productsInfo)
    if (brokerageAccountList != null) {
        list.addAll(brokerageAccountList)
    }
    // Other cards come from the same accounts as the active cards, so a card can be added twice
    // here; distinct below removes such repeats.
    list.addAll(getOtherCards(productsInfo))
    val b2P: List<Product>? = getB2P(productsInfo)
    if (b2P != null) {
        list.addAll(b2P)
    }
    // distinct compares products with equals and keeps the first occurrence, so a product stays at
    // the position of the first group that supplied it.
    var distinct = list.distinct()
    // Kotlin's distinct returns a list that is not an ArrayList for zero or one element, so those
    // two cases are rebuilt as ArrayList for the cast below to succeed.
    if (distinct.size == 1) {
        distinct = arrayListOf<Product>(distinct[0])
    } else if (distinct.isEmpty()) {
        distinct = ArrayList<Product>()
    }
    return distinct as ArrayList<Product>
}

private fun getActiveCards(productsInfo: ProductsInfo): ArrayList<Product> {
    return getCards(productsInfo, true)
}

/**
 * Walks every limit of every visible account and collects the cards the filter helper accepts.
 * With showOnlyActiveCards false, the check also receives the checkbox value from
 * ObjectsFilterDialog; with true, the two-argument check is used. A card listed under two limits
 * is collected twice.
 */
private fun getCards(
    productsInfo: ProductsInfo,
    showOnlyActiveCards: Boolean
): ArrayList<Product> {
    val filterHelper = ProductsFilterHelper<Product>(1)
    val arrayList: ArrayList<Product> = ArrayList()
    val visibleProducts: List<Account>? =
        filterHelper.getVisibleProducts(productsInfo.accounts, 4)
    // A null visible list yields an empty list, never null.
    if (visibleProducts != null) {
        for (account in visibleProducts) {
            var credit = false
            for (limit in account.limits) {
                for (card in limit.cards) {
                    if (!showOnlyActiveCards) {
                        if (filterHelper.isShowCard(
                                card,
                                ObjectsFilterDialog.getValueOfCheckbox(0),
                                showOnlyActiveCards
                            )
                        ) {
                            if (account.isCRD && !credit) {
                                credit = true
                            }
                            arrayList.add(card)
                        }
                    } else if (filterHelper.isShowCard(
                            card,
                            showOnlyActiveCards
                        )
                    ) {
                        if (account.isCRD && !credit) {
                            credit = true
                        }
                        arrayList.add(card)
                    }
                }
            }
        }
    }
    return arrayList
}

private fun getLoans(productsInfo: ProductsInfo): List<Product>? {
    val filterHelper: ProductsFilterHelper<Product> = ProductsFilterHelper<Product>(1)
    return filterHelper.getVisibleProducts(productsInfo.loans, 2)
}

private fun getDeposits(productsInfo: ProductsInfo): List<Product>? {
    val filterHelper: ProductsFilterHelper<Product> = ProductsFilterHelper<Product>(1)
    return filterHelper.getVisibleProducts(productsInfo.deposits, 1)
}

private fun getBrokerageAccountList(productsInfo: ProductsInfo): List<Product>? {
    val filterHelper: ProductsFilterHelper<Product> = ProductsFilterHelper<Product>(1)
    return filterHelper.getVisibleProducts(productsInfo.brokerageAccount, 4)
}

/**
 * Returns the visible accounts whose isCRD is false and whose activeCards is null. It returns an
 * empty list rather than null, despite the nullable return type.
 */
private fun getAccountWithoutCards(
    productsInfo: ProductsInfo
): List<Product>? {
    val filterHelper: ProductsFilterHelper<Product> = ProductsFilterHelper<Product>(1)
    val arrayList: ArrayList<Product> = ArrayList()
    val visibleProducts: List<Account>? =
        filterHelper.getVisibleProducts(productsInfo.accounts, 4)
    if (visibleProducts != null) {
        for (account in visibleProducts) {
            val activeCards: Account.ActiveCards? = account.activeCards
            if (!account.isCRD && activeCards == null) {
                arrayList.add(account)
            }
        }
    }
    return arrayList
}

private fun getOtherCards(productsInfo: ProductsInfo): ArrayList<Product> {
    return getCards(productsInfo, false)
}

/**
 * Unlike the other getters, this one builds its helper with 0 and uses the Boolean overload of
 * getVisibleProducts on b2pCards.
 */
private fun getB2P(productsInfo: ProductsInfo): List<Product>? {
    val filterHelper: ProductsFilterHelper<Product> = ProductsFilterHelper<Product>(0)
    return filterHelper.getVisibleProducts(productsInfo.b2pCards, true)
}

/**
 * An empty auxInfoCode returns every code without CARD_COMMISS. Otherwise only CARD_COMMISS codes
 * that also contain the text after the first dot are kept. For example, "A.B" keeps codes
 * containing both "B" and CARD_COMMISS. An auxInfoCode without a dot is used whole, because
 * substringAfter then returns the original string. "A." gives an empty suffix, which every code
 * contains, so all CARD_COMMISS codes are kept.
 */
fun filterCodes(
    accountCodes: List<AccountCode>,
    auxInfoCode: String
): List<AccountCode> {
    return if (auxInfoCode.isEmpty()) {
        accountCodes.filter {
            !it.code.contains("CARD_COMMISS")
        }
    } else {
        val substringAfter = auxInfoCode.substringAfter(".")
        accountCodes.filter {
            it.code.contains(substringAfter) && it.code.contains("CARD_COMMISS")
        }
    }
}

/**
 * Replaces the variants of the first field whose reqKey is op2 with the amounts 100, 200 and 500,
 * each with its flag false. The field is changed in place, so the caller's list sees the change;
 * if no such field exists, nothing happens.
 */
fun addVariantItemsToSum(
    fields: List<Field>
) {
    val field = fields.find { it.reqKey == "op2" }
    if (field != null) {
        field.variants = arrayListOf(
            VariantItem(100.0, false),
            VariantItem(200.0, false),
            VariantItem(500.0, false),
        )

    }
}

/**
 * Returns the fakeCommission parameter of the first warning that has a non-null one, or null if
 * none does. The map is read twice: once to find the warning and once to return the value.
 */
fun findFakeCommission(warnings: ArrayList<Warning>) =
    warnings.find { it.params["fakeCommission"] != null }?.params?.get("fakeCommission")
