/*
 * Fixed list of five fragment tag strings for the bottom navigation menu, ordered like
 * MainActivityViewModel's indices 0 to 4.
 */
package ru.taltavia.faktura.multibank.ui.activity

class BottomNavigationMenu {

    companion object {
        val FRAGMENTS_WHERE_NEED_SHOW_BOTTOM_NAVIGATION_MENU = listOf(
            "MainPageFragment",
            "OperationsFragment",
            "PaymentsWithTemplatesFragment",
            "ChatFragment",
            "MoreFragment",
        )
    }
}
