/*
 * Tracks in memory which cards have been added to Google Pay, keyed by the card's last four
 * digits, and answers the app's token-state checks from that map. init stores the current
 * activity. pushTokenizeRequest marks a card active, then runs onActivityResult on that activity's
 * UI thread so every fragment implementing Host hears of success. Token-state reads return ERROR
 * while no activity is held. The wallet id is made once per process, and only the promo flag is
 * kept beyond it.
 */
package ru.taltavia.faktura.multibank.api.tapandpay

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity

import java.lang.ref.WeakReference
import java.util.UUID

import ru.taltavia.faktura.multibank.model.Card
import ru.taltavia.faktura.multibank.util.FakturaApp

/**
 * Google Pay on the device. The wallet itself is a plain stand-in kept in memory: it has one
 * account, takes the cards pushed to it and reports their token state; the checks on those states
 * are the app's own.
 */
object AndroidPayApi {

    const val TOKEN_STATE_ERROR = -1
    const val TOKEN_STATE_UNTOKENIZED = 1
    const val TOKEN_STATE_PENDING = 2
    const val TOKEN_STATE_ACTIVE = 5

    const val CARD_NETWORK_OTHER = 0
    const val CARD_NETWORK_MASTERCARD = 3
    const val CARD_NETWORK_VISA = 4
    const val CARD_NETWORK_MIR = 13

    private const val REQUEST_CODE_PUSH_TOKENIZE = 3
    private const val PROMO_VISIBLE_KEY = "android_pay_promo_visible"

    /**
     * The screen that pushes a card; a card pushed to the wallet is reported back to it.
     */
    interface Host {
        fun provisionCardToAndroid()
        fun provisionToAndroidSuccess()
    }

    /**
     * Held weakly so this process-wide object does not keep a finished activity alive. get()
     * returns null once it is collected.
     */
    private var activity = WeakReference<Activity>(null)
    private var walletId: String? = null
    private val tokens = HashMap<String, Int>()

    @JvmStatic
    fun init(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    /**
     * The id of the wallet's account. Without an account one is created first, and createCode is
     * returned so that the caller knows the card has not been pushed yet.
     */
    @JvmStatic
    @Synchronized
    fun getActiveWalletId(createCode: String): String {
        // The first call returns createCode and stores a new UUID, and later calls return that
        // UUID. For example, "NEW" comes back once, then the generated id every time after.
        walletId?.let { return it }
        walletId = UUID.randomUUID().toString()
        return createCode
    }

    @JvmStatic
    fun getStableHardwareId(): String? =
        Settings.Secure.getString(FakturaApp.getAppContext().contentResolver, Settings.Secure.ANDROID_ID)

    @JvmStatic
    fun getCardNetwork(card: Card): Int = when (card.number?.trim()?.firstOrNull()) {
        '4' -> CARD_NETWORK_VISA
        '5' -> CARD_NETWORK_MASTERCARD
        '2' -> CARD_NETWORK_MIR
        else -> CARD_NETWORK_OTHER
    }

    /**
     * The token service provider follows the card's network.
     */
    @JvmStatic
    fun getTsp(card: Card): Int = getCardNetwork(card)

    /**
     * Hands the card to the wallet; false when there is no screen to show the wallet on or the
     * bank sent no card data. The wallet's answer comes back through onActivityResult.
     */
    @JvmStatic
    fun pushTokenizeRequest(name: String?, lastDigits: String?, cardNetwork: Int, tsp: Int,
                            data: CardTokenizationData): Boolean {
        val current = activity.get() ?: return false
        // isEmpty is false only for a non-null, non-empty lastDigits, so the !! below never
        // throws.
        if (TextUtils.isEmpty(data.opc) || TextUtils.isEmpty(lastDigits)) return false
        // Locks this object, the same lock the @Synchronized methods use, so getFullTokenStatus
        // never reads the map during this write.
        synchronized(this) { tokens[lastDigits!!] = TOKEN_STATE_ACTIVE }
        // Posted to the UI thread because onActivityResult walks the activity's fragments.
        current.runOnUiThread {
            onActivityResult(current, REQUEST_CODE_PUSH_TOKENIZE, Activity.RESULT_OK, null)
        }
        return true
    }

    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes return false so the caller can handle them itself.
        if (requestCode != REQUEST_CODE_PUSH_TOKENIZE) return false
        // A result other than RESULT_OK, or an activity that is not a FragmentActivity, still
        // returns true but notifies no fragment.
        if (resultCode == Activity.RESULT_OK && activity is FragmentActivity) {
            activity.supportFragmentManager.fragments
                .filterIsInstance<Host>()
                .forEach { it.provisionToAndroidSuccess() }
        }
        return true
    }

    @JvmStatic
    @Synchronized
    fun getFullTokenStatus(card: Card): Int {
        // With no activity this is -1 even for a card in the map.
        if (activity.get() == null) return TOKEN_STATE_ERROR
        // A card never pushed, or one with a null last4Pan, is looked up without a match and gives
        // UNTOKENIZED (1).
        return tokens[lastDigits(card)] ?: TOKEN_STATE_UNTOKENIZED
    }

    /**
     * The wallet answers at once, so the state is always known without a request.
     */
    @JvmStatic
    fun needRequestStatus(card: Card): Int? = getFullTokenStatus(card)

    @JvmStatic
    fun requestTokenStatus(card: Card): Int = getFullTokenStatus(card)

    @JvmStatic
    fun isTokenized(status: Int): Boolean =
        status != TOKEN_STATE_UNTOKENIZED && status != TOKEN_STATE_ERROR

    @JvmStatic
    fun isTokenizedOrError(status: Int): Boolean = status != TOKEN_STATE_UNTOKENIZED

    @JvmStatic
    fun canTokenize(status: Int): Boolean = status == TOKEN_STATE_UNTOKENIZED

    /**
     * The promo shows until closePromo stores false in the app's preferences.
     */
    @JvmStatic
    fun isPromoVisible(): Boolean = FakturaApp.getPrefs().getBoolean(PROMO_VISIBLE_KEY, true)

    @JvmStatic
    fun closePromo() {
        FakturaApp.getPrefs().edit().putBoolean(PROMO_VISIBLE_KEY, false).apply()
    }

    private fun lastDigits(card: Card): String? = card.last4Pan
}
