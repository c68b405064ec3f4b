/*
 * Models Samsung Pay's readiness as one of three statuses held in memory, plus a set of card
 * numbers already added. init takes the status from a saved Bundle, or otherwise sets it to not
 * supported, then has every Host fragment of the activity refresh its icons. saveState writes the
 * status back for a recreated activity. The offer, tokenize and add paths all need the ready
 * status, which activateSamsungPay sets from not ready or a saved Bundle restores.
 */
package ru.taltavia.faktura.multibank.api.tapandpay

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

import ru.taltavia.faktura.multibank.model.Card
import ru.taltavia.faktura.multibank.util.FakturaApp

/**
 * Samsung Pay on the device. The wallet is a plain stand-in: this device has no Samsung Pay, so
 * init finds it unsupported and the app's checks hide every Samsung Pay offer.
 */
object SamsungPayApi {

    const val WALLET_PROVIDER = "SAMSUNG_PAY"

    private const val STATUS_NOT_SUPPORTED = 0
    private const val STATUS_NOT_READY = 1
    private const val STATUS_READY = 2
    private const val STATUS_KEY = "samsung_pay_status"
    private const val PROMO_VISIBLE_KEY = "samsung_pay_promo_visible"

    /**
     * The screen that adds a card: it gets the wallet's account and device ids to ask the bank for
     * the card data, and is told when the card is in the wallet.
     */
    interface Host {
        fun provisionCardToSamsung(encodedData: String, dataType: String)
        fun provisionToSamsungSuccess()
        fun updateSamsungPayIcons()
    }

    private var status: Int? = null
    private val cards = HashSet<String>()
    /**
     * A strong reference, replaced on each init, used both to find Host fragments and to run
     * callbacks on the UI thread.
     */
    private var activity: FragmentActivity? = null

    /**
     * Asks the device for the wallet's state (kept across recreation in savedInstanceState) and
     * lets the card screens update their icons.
     */
    @JvmStatic
    fun init(activity: Activity?, savedInstanceState: Bundle?) {
        this.activity = activity as? FragmentActivity
        // A null Bundle or one without the key gives STATUS_NOT_SUPPORTED (0).
        status = savedInstanceState?.takeIf { it.containsKey(STATUS_KEY) }?.getInt(STATUS_KEY)
            ?: STATUS_NOT_SUPPORTED
        hosts().forEach { it.updateSamsungPayIcons() }
    }

    @JvmStatic
    fun saveState(outState: Bundle) {
        // Before any init the status is null and nothing is written.
        status?.let { outState.putInt(STATUS_KEY, it) }
    }

    @JvmStatic
    fun needRequestStatus(): Boolean = status == null

    @JvmStatic
    fun isPromoVisible(): Boolean =
        status == STATUS_READY && FakturaApp.getPrefs().getBoolean(PROMO_VISIBLE_KEY, true)

    @JvmStatic
    fun closePromo() {
        FakturaApp.getPrefs().edit().putBoolean(PROMO_VISIBLE_KEY, false).apply()
    }

    @JvmStatic
    fun isTokenized(card: Card): Boolean = status == STATUS_READY && cards.contains(card.last4Pan)

    @JvmStatic
    fun canTokenize(card: Card): Boolean = status == STATUS_READY && !isTokenized(card)

    /**
     * A wallet that needs activating can be offered too: activateSamsungPay opens it.
     */
    @JvmStatic
    fun canTokenizeOrActivate(card: Card): Boolean =
        canTokenize(card) || status == STATUS_NOT_READY

    /**
     * Reads the wallet's account and device ids and hands them to the screen adding the card.
     */
    @JvmStatic
    fun doWalletInfo(context: Context?) {
        // Below ready, no Host is asked to provision.
        if (status != STATUS_READY) return
        hosts().forEach { it.provisionCardToSamsung(FakturaApp.getAppContext().packageName, "DEVICE") }
    }

    @JvmStatic
    fun activateSamsungPay(context: Context?) {
        // Only not ready moves to ready, and not supported stays as it is.
        if (status == STATUS_NOT_READY) status = STATUS_READY
    }

    @JvmStatic
    fun getCardTokenizationProvider(card: Card): String = when (card.number?.trim()?.firstOrNull()) {
        '4' -> "VI"
        '5' -> "MC"
        '2' -> "MI"
        else -> "PL"
    }

    /**
     * Puts the card into the wallet with the bank's card data.
     */
    @JvmStatic
    fun addCard(cardType: String?, tokenizationProvider: String?, fPan: String?, opc: String?) {
        // Returns silently when the wallet is not ready, fPan is null or opc is null or empty.
        if (status != STATUS_READY || fPan == null || opc.isNullOrEmpty()) return
        cards.add(fPan)
        // With no activity held, the card is still recorded but no fragment is told.
        activity?.runOnUiThread { hosts().forEach { it.provisionToSamsungSuccess() } }
    }

    private fun hosts(): List<Host> =
        activity?.supportFragmentManager?.fragments?.filterIsInstance<Host>() ?: emptyList()
}
