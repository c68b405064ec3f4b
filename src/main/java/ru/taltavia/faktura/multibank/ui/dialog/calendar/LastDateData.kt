/*
 * Last picked day for one tag. mounth is zero-based, as DatePicker gives it.
 */
package ru.taltavia.faktura.multibank.ui.dialog.calendar

data class LastDateData(val controlTag: String,
                        val year: Int,
                        val mounth: Int,
                        val day: Int)
