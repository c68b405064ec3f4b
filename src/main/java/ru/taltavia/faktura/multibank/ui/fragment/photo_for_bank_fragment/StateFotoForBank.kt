package ru.taltavia.faktura.multibank.ui.fragment.photo_for_bank_fragment

/**
 * The outcome shown by FinalPhotoForBankFragment: the photo reached the bank, or the camera could
 * not be used.
 */
enum class StateFotoForBank {
    SUCCESS,
    NO_ACCES_CAMERA
}
