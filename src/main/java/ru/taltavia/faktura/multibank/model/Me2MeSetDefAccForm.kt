/*
 * Holds the bank list, optional selected banks and account, and an optional info block for the
 * Me2MeSetDefAcc form.
 */
package ru.taltavia.faktura.multibank.model

data class Me2MeSetDefAccForm(val infoBlock: InfoBlock?, val banks: List<BankSelectItem>, val selectedBanks: List<BankSelectItem>?, val selectedAccount: String?)
