/*
 * Holds the payer bank choices and an optional info block for a Me2Me request form.
 */
package ru.taltavia.faktura.multibank.model

data class Me2MeRequestForm(val payerBanks: List<BankSelectItem>, val infoBlock: InfoBlock?)
