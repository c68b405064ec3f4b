/*
 * Exposes the wallet settings required by IAndroidPayViewModel by passing each of its three calls
 * unchanged to the injected IAndroidPayInteractor, holding no state of its own.
 */
package ru.taltavia.faktura.multibank.api.tapandpay

import ru.taltavia.faktura.multibank.storage.IAndroidPayInteractor

class AndroidPayViewModel(
        val androidPayInteractor: IAndroidPayInteractor
) : IAndroidPayViewModel {

    override fun getWalletAppId(): String = androidPayInteractor.walletAppId

    override fun getWalletProvider(): String = androidPayInteractor.walletProvider

    override fun isNeedSecondInitPayApi(): Boolean = androidPayInteractor.isNeedSecondInitPayApi()

}
