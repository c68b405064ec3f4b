/*
 * Holds one notifications category: its number, its name and a selection flag that
 * NotificationsCategoryAdapter flips when the row is clicked.
 */
package ru.taltavia.faktura.multibank.ui.fragment.notifications_fragment

class NotificationsCategory(
    val categoryNumber: Int,
    val categoryName: String,
    var isSelected: Boolean
)
