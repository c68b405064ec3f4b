/*
 * Contract for storing one MainPageInfo and then reading its account and deposit totals, either of
 * which may be null.
 */
package ru.taltavia.faktura.multibank.storage

import ru.taltavia.faktura.multibank.model.MainPageInfo
import ru.taltavia.faktura.multibank.model.TotalsInfo

interface IMainPageInfoInteractor {

    fun updateMainPageInfo(mainPageInfo: MainPageInfo)

    val accountTotalsInfo: TotalsInfo?

    val depositTotalsInfo: TotalsInfo?

}
