/*
 * Only the image is public as an id; the title, text and button caption are private ids that
 * getters turn into strings through the application context.
 */
package ru.taltavia.faktura.multibank.ui.fragment.photo_for_bank_fragment

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.util.FakturaApp

/**
 * The outcome shown by FinalPhotoForBankFragment: the photo reached the bank, or the camera could
 * not be used. Each state carries the picture, title, text and button caption of that screen.
 */
enum class StateFotoForBank(
    @DrawableRes val image: Int,
    @StringRes private val titleRes: Int,
    @StringRes private val textRes: Int,
    @StringRes private val buttonRes: Int
) {
    /**
     * Its button uses the platform's own OK string rather than an app string.
     */
    SUCCESS(R.drawable.ic_operation_success, R.string.photo_for_bank_success_title,
            R.string.photo_for_bank_success_text, android.R.string.ok),
    NO_ACCES_CAMERA(R.drawable.ic_photo, R.string.photo_for_bank_no_camera_title,
            R.string.photo_for_bank_no_camera_text, R.string.photo_for_bank_no_camera_button);

    /**
     * The string is looked up again on every read, so each access goes through
     * FakturaApp.getContext() and follows the current resources.
     */
    val title: String
        get() = FakturaApp.getContext().getString(titleRes)

    val text: String
        get() = FakturaApp.getContext().getString(textRes)

    val textButton: String
        get() = FakturaApp.getContext().getString(buttonRes)
}
