/*
 * Holds the view ids of six credit-form fields together, one Int per field.
 */
package ru.taltavia.faktura.multibank.ui.fragment.credit_form_fragment

data class RelativesCreditViewsId(
        val notWorkId: Int,
        val retireeId: Int,
        val orgNameId: Int,
        val economySectorId: Int,
        val positionId: Int,
        val salaryId: Int)
