/*
 * Declares the three read-only wallet queries that a pay view model must answer.
 */
package ru.taltavia.faktura.multibank.api.tapandpay

interface IAndroidPayViewModel {

    fun getWalletAppId(): String

    fun getWalletProvider(): String

    fun isNeedSecondInitPayApi(): Boolean

}
