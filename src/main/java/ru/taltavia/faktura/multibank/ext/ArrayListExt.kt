/*
 * Builds a new list holding each SelectItem's name in the same order, and an empty input yields an
 * empty list.
 */
package ru.taltavia.faktura.multibank.ext

import java.util.ArrayList

import ru.taltavia.faktura.multibank.model.forms.SelectItem

fun ArrayList<SelectItem>.convertToNameList(): ArrayList<String> =
        ArrayList<String>().apply {
            this@convertToNameList.forEach { add(it.name) }
        }
