/*
 * Maps three-letter codes to flag drawable resource ids so that a list of exchange rates can show
 * an icon beside each code.
 */
package ru.taltavia.faktura.multibank.ui.fragment.courses_fragment

import androidx.lifecycle.ViewModel
import ru.taltavia.faktura.multibank.R

class CoursesViewModel : ViewModel() {

    /**
     * Builds a new map on every call, so a caller looking up many rows pays for 53 pairs each time
     * unless it keeps the result; lookups are exact and case-sensitive, so get("USD") returns
     * R.drawable.ic_usa but get("usd") or any code not listed returns null, which the caller has
     * to handle, for example by showing no icon.
     */
    fun getFlagsMap(): Map<String, Int> {
        // Several codes share one drawable, such as RUB and RUR, or BYN and BYR, so either code
        // shows the same flag; mapOf keeps insertion order, and if a key were repeated only its
        // last value would remain.
        return mapOf(
                "RUB" to R.drawable.ic_russia,
                "RUR" to R.drawable.ic_russia,
                "USD" to R.drawable.ic_usa,
                "EUR" to R.drawable.ic_eur,
                "CNY" to R.drawable.ic_china,
                "KZT" to R.drawable.ic_kazahstan,
                "JPY" to R.drawable.ic_japan,
                "CHF" to R.drawable.ic_switzerland,
                "AMD" to R.drawable.ic_armenia,
                "AUD" to R.drawable.ic_avstralia,
                "AZN" to R.drawable.ic_azerbaijan,
                "BYN" to R.drawable.ic_belarus,
                "BYR" to R.drawable.ic_belarus,
                "CAD" to R.drawable.ic_canada,
                "DKK" to R.drawable.ic_denmark,
                "GBP" to R.drawable.ic_england,
                "GEL" to R.drawable.ic_georgia,
                "HKD" to R.drawable.ic_hong_kong,
                "INR" to R.drawable.ic_india,
                "KGS" to R.drawable.ic_kyrgyzstan,
                "KRW" to R.drawable.ic_korea,
                "LTL" to R.drawable.ic_lithuania,
                "NDK" to R.drawable.ic_norway,
                "PLN" to R.drawable.ic_poland,
                "SEK" to R.drawable.ic_sweden,
                "SGD" to R.drawable.ic_singapur,
                "TJS" to R.drawable.ic_tajikistan,
                "TRY" to R.drawable.ic_turkey,
                "UAH" to R.drawable.ic_ukraine,
                "MAD" to R.drawable.ic_morocco,
                "NZD" to R.drawable.ic_new_zealand,
                "BDT" to R.drawable.ic_bangladesh,
                "ILS" to R.drawable.ic_israel,
                "ZAR" to R.drawable.ic_rend,
                "TMT" to R.drawable.ic_turkmenistan,
                "MXN" to R.drawable.ic_mexico,
                "TWD" to R.drawable.ic_taiwan,
                "CUC" to R.drawable.ic_cuba,
                "RSD" to R.drawable.ic_serbia,
                "BGN" to R.drawable.ic_bulgaria,
                "CZK" to R.drawable.ic_czech,
                "AED" to R.drawable.ic_united_arab_emirates,
                "MDL" to R.drawable.ic_moldavley,
                "ISK" to R.drawable.ic_iceland,
                "UZS" to R.drawable.ic_uzbegsum,
                "BRL" to R.drawable.ic_brazil,
                "LVL" to R.drawable.ic_latvia,
                "HUF" to R.drawable.ic_hungary,
                "RON" to R.drawable.ic_ruminley,
                "AUR" to R.drawable.ic_aur,
                "ARG" to R.drawable.ic_arg,
                "PLT" to R.drawable.ic_plt,
                "PLD" to R.drawable.ic_pld
        )
    }
}
