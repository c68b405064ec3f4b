/*
 * Describes each runtime permission the app can ask for, and each kind of collected data it can
 * send, as a fixed set of settings. Every entry carries storage key strings for the last request
 * date, the count of refusals, the granted flag and the do-not-ask flag. It also carries the
 * permission from Manifest.permission, a request code, a wait in milliseconds before asking again,
 * and Android resource ids for its icon, title and text. Entries that send collected data also
 * carry a key for the last sending date and a wait between sendings.
 */
package ru.taltavia.faktura.multibank.model

import android.Manifest
import ru.taltavia.faktura.multibank.R

/**
 * drawable, title and text hold R.drawable and R.string ids; the last two parameters default to
 * null and 0, and only CALL_LOG and APPLICATIONS pass them.
 */
enum class PermissionType(
        /**
         *  Дата последнего запроса разрешения
         * */
        val dateWhenSuggestGiveKey: String,
        /**
         * Количество подряд отказов
         * */
        val timesWhenSuggestKey: String,
        /**
         * Пользователь уже дал свое разрешение
         * */
        val alreadyTookKey: String,
        /**
         * Не спрашивать более
         * */
        val noMoreSuggestTake: String,
        /**
         * Разрешение из [Manifest.permission]
         * */
        val manifestPermission: String,
        /**
         * раздражение
         * */
        val degreeOfAnnoyance: Int,
        /**
         * Код запроса разрешения
         * */
        val requestPermission: Int,
        /**
         * Время в миллисекундах, которое необходимо подождать до повторного запроса разрешения
         * */
        val requestPeriod: Long,
        val drawable: Int,
        val title: Int,
        val text: Int,
        /**
         * Ключ для даты последней отправки на сервер
         * */
        val dateSendingCollectKey: String? = null,
        /**
         * Время ожидания отправки информации
         * */
        val periodSendCollectKey: Long = 0
) {
    /**
     * Fine location with request code 144 and a wait of 30 × 86,400,000 ms = 2,592,000,000 ms; the
     * sending key stays null and its period 0.
     */
    GEO("date_when_suggest_give_geo", "times_when_suggest_geo_key",
            "main_page_fragment_already_took_geo", "no_more_suggest_take_geo",
            Manifest.permission.ACCESS_FINE_LOCATION,
            2,
            144,
            // 30 дней
            2592000000L,
            R.drawable.ic_geo_request,
            R.string.access_geo_title,
            R.string.access_geo_text
    ),
    /**
     * Contacts with request code 145 and a wait of 10 × 86,400,000 ms = 864,000,000 ms, sharing
     * its degreeOfAnnoyance of 8 with CALL_LOG.
     */
    CONTACTS("date_when_suggest_give_contacts",
            "times_when_suggest_contacts_key",
            "main_page_fragment_already_took_contacts",
            "no_more_suggest_take_contacts",
            Manifest.permission.READ_CONTACTS,
            8,
            145,
            // 10 дней
            864000000L,
            R.drawable.ic_contacts_request,
            R.string.access_contacts_title,
            R.string.access_contacts_text
    ),
    /**
     * The only entry that has both a permission request and a sending period: code 146, a 10-day
     * request wait, and 90 × 86,400,000 ms = 7,776,000,000 ms between sendings keyed by
     * "date_sending_call_log".
     */
    CALL_LOG("date_when_suggest_give_call_log",
            "times_when_suggest_call_log_key",
            "main_page_fragment_already_took_call_log",
            "no_more_suggest_take_call_log",
            Manifest.permission.READ_CALL_LOG,
            8,
            146,
            // 10 дней
            864000000L,
            R.drawable.ic_call_request,
            R.string.access_phone_title,
            R.string.access_phone_text,
            "date_sending_call_log",
            // 90 дней
            7776000000L
    ),
    /**
     * Every request field here is an empty string or 0, so this entry sets only the sending key
     * and the 90-day sending period.
     */
    APPLICATIONS("",
            "",
            "",
            "",
            "",
            0,
            0,
            0,
            0,
            0,
            0,
            "date_sending_applications",
            // 90 дней
            7776000000L
    )
}
