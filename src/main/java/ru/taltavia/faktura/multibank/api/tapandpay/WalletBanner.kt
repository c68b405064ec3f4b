/*
 * Gives the wallet banners their shared BannerSmall behaviour. Each shows a local drawable with no
 * remote image reference, takes its text from a string resource and can always be closed. Its
 * detail page is an onboarding dialog built from fixed resources, whose button callback runs no
 * action of its own.
 */
package ru.taltavia.faktura.multibank.api.tapandpay

import android.content.Context
import android.os.Parcel
import androidx.fragment.app.Fragment

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.BannerSmall
import ru.taltavia.faktura.multibank.ui.fragment.onboarding.OnBoardingDialog

/**
 * The main page's small banner that offers to add a card to a phone's wallet (its picture, text and
 * banner type); closing it hides the offer.
 */
abstract class WalletBanner(
    private val imageRes: Int,
    private val textRes: Int,
    private val type: Int
) : BannerSmall {

    override fun bannerImageRef(): String? = null

    override fun bannerImageRes(): Int = imageRes

    override fun bannerText(context: Context): String = context.getString(textRes)

    override fun bannerCloseable(): Boolean = true

    /**
     * Tells how to add a card: from the card's screen.
     */
    override fun getBannerDetailPage(): Fragment = OnBoardingDialog.newInstance(
        R.drawable.ic_add_to_wallet,
        R.string.add_to_wallet_title,
        R.string.add_to_wallet_description,
        R.string.add_to_wallet_button_text,
        object : OnBoardingDialog.Callback {
            override fun clickButton() {}
        })

    /**
     * The type comes from the subclass: the Google Pay banner passes 3 and the Samsung Pay banner
     * passes 4.
     */
    override fun getBannerType(): Int = type

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0
}
