/*
 * Carries a dialog's fragment name, dialog name, texts and optional start time for analytics.
 */
package ru.taltavia.faktura.multibank.model

class DialogAnalyticsEvent(val fragmentName: String, val dialogName: String,
                           val title: String, val message: String,
                           val timeStart: Long?)
