/*
 * Finds the ChatOptions entry whose click id matches the given option and returns its English
 * name, or EMPTY's name when none matches.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment

import ru.taltavia.faktura.multibank.util.StringUtils

fun getEngNameForClick(chatOption: ChatOptions): String {
    return ChatOptions.values().firstOrNull { chatOption.data.idForClick == it.data.idForClick }?.let {
        return  StringUtils.getEnglishLocaleString(it.data.nameId)
    } ?: StringUtils.getEnglishLocaleString(ChatOptions.EMPTY.data.nameId)
}
