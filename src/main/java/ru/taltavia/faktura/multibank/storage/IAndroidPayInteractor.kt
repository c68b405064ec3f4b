package ru.taltavia.faktura.multibank.storage

/**
 * Различные настройки к платежным системам/кошелькам
 */
interface IAndroidPayInteractor {
    /**
     * Tells the caller whether the pay API has to be initialised a second time.
     */
    fun isNeedSecondInitPayApi(): Boolean
    val walletProvider: String
    val walletAppId: String
}
