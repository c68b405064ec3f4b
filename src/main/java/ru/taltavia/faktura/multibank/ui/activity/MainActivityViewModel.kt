/*
 * Turns shared interactor streams into LiveData for the main activity's bars and menus. Screen-tag
 * changes drive both the bottom navigation index and the auth menu index, and the navigation and
 * auth bar visibility streams are combined for the divider. Chat visibility is reread from the
 * selected bank's settings whenever navigation visibility or the selected bank name emits. Each
 * getter builds a new LiveData that keeps only the latest value under backpressure.
 */
package ru.taltavia.faktura.multibank.ui.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.storage.IAuthBarVisibilityInteractor
import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor
import ru.taltavia.faktura.multibank.storage.ILoggedInteractor
import ru.taltavia.faktura.multibank.storage.INavigationBarVisibilityInterator
import ru.taltavia.faktura.multibank.storage.ISelectedBankNameInteractor

class MainActivityViewModel(
    private val navigationBarVisibilityInterator: INavigationBarVisibilityInterator,
    private val authBarVisibilityInteractor: IAuthBarVisibilityInteractor,
    private val currentScreenTagInteractor: ICurrentScreenTagInteractor,
    private val selectedBankNameInteractor: ISelectedBankNameInteractor,
    private val loggedInteractor: ILoggedInteractor,
) : IMainActivityViewModel {

    /**
     * Bottom navigation item indices, in the same order as the tags in BottomNavigationMenu.
     */
    companion object {
        const val MAIN_PAGE = 0
        const val OPERATIONS = 1
        const val PAYMENTS_WITH_TEMPLATE = 2
        const val CHAT = 3
        const val MORE = 4
    }

    override fun getNavigationBarVisibility(): LiveData<Boolean> =
        LiveDataReactiveStreams.fromPublisher(navigationBarVisibilityInterator.get().toFlowable(BackpressureStrategy.LATEST))

    override fun updateElementsVisibility(currentScreenTag: String) {
        currentScreenTagInteractor.update(currentScreenTag)
    }

    override fun getAuthBarVisibility(): LiveData<Boolean> =
        LiveDataReactiveStreams.fromPublisher(authBarVisibilityInteractor.get().toFlowable(BackpressureStrategy.LATEST))

    /**
     * Any unlisted tag falls back to MAIN_PAGE, so a GreetingsFragment tag selects index 0 just
     * like MainPageFragment.
     */
    override fun currentNavigationBarSelectedItem(): LiveData<Int> {
        return LiveDataReactiveStreams.fromPublisher(currentScreenTagInteractor.get().map { screenTag ->
            when (screenTag) {
                "MainPageFragment" -> MAIN_PAGE
                "OperationsFragment" -> OPERATIONS
                "PaymentsWithTemplatesFragment" -> PAYMENTS_WITH_TEMPLATE
                "ChatFragment" -> CHAT
                "MoreFragment" -> MORE
                else -> MAIN_PAGE
            }
        }.toFlowable(BackpressureStrategy.LATEST))
    }

    /**
     * These indices are literals: GreetingsFragment and any unlisted tag give 0, and the other
     * three AuthMenu tags give 1, so MoreFragment yields 1 here but MORE (4) in the bottom bar.
     */
    override fun currentAuthMenuSelectedItem(): LiveData<Int> {
        return LiveDataReactiveStreams.fromPublisher(currentScreenTagInteractor.get().map { screenTag ->
            when (screenTag) {
                "GreetingsFragment" -> 0
                "MoreFragment",
                "AboutBankFragment",
                "PartnerFragment" -> 1
                else -> 0
            }
        }.toFlowable(BackpressureStrategy.LATEST))
    }

    /**
     * combineLatest emits nothing until both visibility streams have emitted once; after that the
     * divider shows if either bar is visible, e.g. navigation false and auth true gives true.
     */
    override fun bottomMenuDividerVisibilityData(): LiveData<Boolean> {
        return LiveDataReactiveStreams.fromPublisher(Observable.combineLatest(
            navigationBarVisibilityInterator.get(),
            authBarVisibilityInteractor.get()
        ) { isVisibleNavigation: Boolean, isVisibleAuth: Boolean ->
            isVisibleAuth || isVisibleNavigation
        }.toFlowable(BackpressureStrategy.LATEST))
    }

    //Чат виден, только если он включён в настройках выбранного банка.
    override fun getChatVisibility(): LiveData<Boolean> {
        // Both emitted values are ignored; the two streams only trigger a fresh read of the
        // selected bank from BanksHelper.
        return LiveDataReactiveStreams.fromPublisher(Observable.combineLatest(
            navigationBarVisibilityInterator.get(),
            selectedBankNameInteractor.get()
        ) { _: Boolean, _: String ->
            BanksHelper.getSelectedBank()?.settings?.isChatEnabled() ?: run {
                false
            }
        }.toFlowable(BackpressureStrategy.LATEST))
    }

    override fun updateSelectedBankName(selectedBankName: String) {
        selectedBankNameInteractor.update(selectedBankName)
    }

    override fun isLogged(): Boolean {
        return loggedInteractor.value()
    }
}
