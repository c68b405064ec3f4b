/*
 * Keeps a fixed list of four fragment tag strings grouped under the auth menu.
 */
package ru.taltavia.faktura.multibank.ui.activity

class AuthMenu {
    companion object {
        val FRAGMENTS_WHERE_NEED_SHOW_AUTH_MENU = listOf(
            "GreetingsFragment",
            "MoreFragment",
            "AboutBankFragment",
            "PartnerFragment",
        )
    }
}
