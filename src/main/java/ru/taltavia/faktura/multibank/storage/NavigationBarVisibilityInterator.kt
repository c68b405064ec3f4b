/*
 * Derives whether the bottom navigation bar should show by combining the current screen tag with
 * the logged-in flag; the result is true only when the user is logged in and the tag is in
 * BottomNavigationMenu's list.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import ru.taltavia.faktura.multibank.ui.activity.BottomNavigationMenu

public class NavigationBarVisibilityInterator(
        private val currentScreenTagInteractor: ICurrentScreenTagInteractor,
        private val loggedInteractor: ILoggedInteractor
) :INavigationBarVisibilityInterator {

    override fun get(): Observable<Boolean> {
        // combineLatest emits nothing until both sources have emitted at least once, then
        // re-evaluates on each change of either; equal consecutive results are passed on too.
        return Observable.combineLatest(currentScreenTagInteractor.get(), loggedInteractor.get(),
                BiFunction { currentScreenTag: String, isLogged: Boolean ->
                    isLogged && BottomNavigationMenu.FRAGMENTS_WHERE_NEED_SHOW_BOTTOM_NAVIGATION_MENU.contains(currentScreenTag)
                })
    }
}
