/*
 * Sends analytics events to two back ends, Firebase Analytics and AppMetrica, through static
 * helpers that take an event name and optional parameters. Firebase gets events only after init
 * has found a configured FirebaseApp and stored the shared instance. AppMetrica gets them whenever
 * FakturaApp.isEnableAppMetrica is set, and neither path depends on the other. Most helpers build
 * a Bundle and pass it to logEvent, which also turns the Bundle into a JSON string for AppMetrica
 * through bundleToJson. The string constants supply event names and parameter keys, and
 * currentCategory and currentScreen are process-wide state that saveState and restoreState carry
 * through a Bundle.
 */
package ru.taltavia.faktura.multibank.util.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.util.FakturaApp;

public final class Analytics {

    /**
     * Every constant below is a plain string handed as-is to the SDKs as an event name or a
     * parameter key. Nothing here checks its format or length, so renaming a value changes what
     * the dashboards receive.
     */
    public static final String PUSH = "push";
    public static final String SCREEN_MAIN = "screen_home";
    public static final String PUSH_ACTIVATE = "PushActivate";
    public static final String SCREEN_ACCOUNT = "screen_account";
    public static final String SCREEN_ACCOUNT_DETAILS = "screen_account_details";
    public static final String SCREEN_CARD = "screen_card";
    public static final String SCREEN_FREE_DOCS = "screen_dsf";
    public static final String SCREEN_FREE_DOC_DETAIL = "screen_dsf_detail";
    public static final String SCREEN_FREE_DOC_TYPE = "screen_dsf_type";
    /**
     * Holds a positional placeholder, so callers must run it through String.format before logging;
     * for example String.format(SCREEN_SERVICE, "water") gives "screen_service_water". Logging the
     * constant unformatted would send the literal "%1$s".
     */
    public static final String SCREEN_SERVICE = "screen_service_%1$s";
    /**
     * Same placeholder pattern as SCREEN_SERVICE: String.format(SCREEN_TEMPLATE, "news") yields
     * "screen_news".
     */
    public static final String SCREEN_TEMPLATE = "screen_%1$s";

    public static final String SCREEN_PAYMENTS = "screen_payment";
    public static final String SCREEN_CHARGE_PAYMENT = "screen_charge_payment";

    public static final String SCREEN_CUSTOM_FEE = "screen_custom_fee";
    public static final String SCREEN_PAYER_CARD = "screen_payer_card";
    public static final String SCREEN_QR_PAY = "screen_qr_pay";
    public static final String SCREEN_ZK_PAY = "screen_zk_pay";
    public static final String SCREEN_CONTACTS = "screen_contact";
    public static final String SCREEN_HISTORY = "screen_history";
    public static final String SCREEN_HISTORY_DETAIL = "screen_history_detail";
    public static final String SCREEN_MAP = "screen_geo";
    public static final String SCREEN_MAP_FILTER = "screen_geo_filter";
    public static final String SCREEN_SETTINGS = "screen_settings";
    public static final String SCREEN_PIN = "screen_pin";
    public static final String SCREEN_PIN_SET = "screen_pin_set";
    public static final String SCREEN_SETTINGS_ADD_PUSH = "screen_settings_add_push";
    public static final String SCREEN_NOTIFICATIONS = "screen_push";
    public static final String SCREEN_NEWS = "screen_news";
    public static final String SCREEN_FPS_ME2ME_TRANSFER = "screen_fps_me2me_transfer";
    public static final String SCREEN_TRANSFER_FPS = "screen_transfer_fps";
    public static final String SCREEN_TRANSFER_INNER = "screen_transfer_inner_transfers";
    public static final String SCREEN_TRANSFER_ORGANIZATION = "screen_transfer_organization";
    public static final String SCREEN_TRANSFER_C2C_B2P = "screen_transfer_c2c_b2p";
    public static final String SCREEN_TRANSFER_BY_PHONE_NUMBER_OWN_BANK = "screen_transfer_by_phone_number_own_bank";
    public static final String SCREEN_TRANSFER_BY_ACC_NUMBER_OWN_BANK = "screen_transfer_by_account_number_own_bank";
    public static final String SCREEN_TRANSFER_BY_ACC_NUMBER_OTHER_BANK = "screen_transfer_by_account_number_other_bank";
    public static final String SCREEN_TRANSFER_CURRENCY_EXCHANGE = "screen_transfer_currency_exchange";
    public static final String SCREEN_TRANSFER_VADS = "screen_transfer_vads";
    public static final String SCREEN_TRANSFER_CARD_BONUS = "screen_transfer_card_bonus";
    public static final String SCREEN_TRANSFER_DEPOSIT_REPLENISH = "screen_transfer_deposit_replenish";
    public static final String SCREEN_TRANSFER_DEPOSIT_TAKE_OFF = "screen_transfer_deposit_take_off";
    public static final String SCREEN_TRANSFER_DEPOSIT_EXCHANGE = "screen_transfer_deposit_exchange";
    public static final String SCREEN_SUBSCRIPTIONS = "screen_subscriptions";
    public static final String SCREEN_SUBSCRIPTION_FORM = "screen_subscription_form";
    public static final String SCREEN_AUTO_PAYMENT = "screen_auto_payment";
    public static final String SCREEN_AUTO_PAYMENT_FORM = "screen_auto_payment_form";
    public static final String SCREEN_ADD_SERVICES_BY_ADDRESS = "screen_add_services_by_address";
    public static final String SCREEN_GET_SERVICES_BY_ADDRESS = "screen_get_services_by_address";
    public static final String SCREEN_PFM = "screen_pfm";
    public static final String SCREEN_REG_TYPES = "screen_reg_types";
    public static final String SCREEN_REG_PASSPORT = "screen_reg_passport";
    public static final String SCREEN_REG_CARD = "screen_reg_card";
    public static final String SCREEN_REG_ACCOUNT = "screen_reg_account";
    public static final String SCREEN_OPEN_ACCOUNT = "screen_open_account";
    public static final String SCREEN_OPEN_ACCOUNT_DOC_DETAIL = "screen_open_account_doc_detail";
    public static final String SCREEN_OPEN_ACCOUNT_LIST = "screen_open_account_list";
    public static final String SCREEN_OPEN_DEPOSIT = "screen_open_deposit";
    public static final String SCREEN_OPEN_DEPOSIT_LIST = "screen_open_deposit_list";
    public static final String SCREEN_OPEN_DEPOSIT_FILTER = "screen_open_deposit_filter";
    public static final String SCREEN_OPEN_DEPOSIT_CURRENCY = "screen_open_deposit_currency";
    public static final String SCREEN_OPEN_DEPOSIT_DETAILS = "screen_open_deposit_details";
    public static final String SCREEN_OPEN_DEPOSIT_DOC_DETAIL = "screen_open_deposit_doc_detail";
    public static final String SCREEN_OPEN_DEPOSIT_SEND_SUCCESS = "screen_open_deposit_send_success";
    public static final String SCREEN_OPEN_CREDIT_LIST = "screen_open_credit_list";
    public static final String SCREEN_OPEN_CREDIT_LIST_SEND_APPLICATION = "screen_open_credit_list_send_application";
    public static final String SCREEN_APPLICATIONS_CREDIT_LIST = "screen_application_credit_list";
    public static final String SCREEN_DEPOSIT = "screen_deposit";
    public static final String SCREEN_BUDGET = "screen_budget";
    public static final String SCREEN_FINANCES = "screen_finance";
    public static final String SCREEN_CLOSE_DEPOSIT = "screen_close_deposit";
    public static final String SCREEN_CLOSE_DEPOSIT_DOC_DETAIL = "screen_close_deposit_doc_detail";
    public static final String SCREEN_CLOSE_ACCOUNT = "screen_close_account";
    public static final String SCREEN_CLOSE_ACCOUNT_DOC_DETAIL = "screen_close_account_doc_detail";
    public static final String SCREEN_CALCULATOR_CLOSE_DEPOSIT = "screen_calculator_close_deposit";
    public static final String SCREEN_FINANCES_DEPOSITS = "screen_finance_deposits";
    public static final String SCREEN_FINANCES_ACCOUNTS = "screen_finance_cards";
    public static final String SCREEN_FINANCES_LOANS = "screen_finance_loans";
    public static final String SCREEN_FINANCES_HIDDEN_DEPOSITS = "screen_finance_hidden_deposits";
    public static final String SCREEN_FINANCES_HIDDEN_ACCOUNTS = "screen_finance_hidden_cards";
    public static final String SCREEN_FINANCES_HIDDEN_LOANS = "screen_finance_hidden_loans";
    public static final String SCREEN_LOAN = "screen_loan";
    public static final String SCREEN_DEPOSIT_DETAILS = "screen_deposit_details";
    public static final String SCREEN_LOAN_DETAILS = "screen_loan_details";
    public static final String SCREEN_LOAN_SCHEDULE = "screen_loan_schedule";
    public static final String SCREEN_INSURANCE_SCHEDULE = "screen_insurance_schedule";
    public static final String SCREEN_LOAN_PAY = "screen_loan_pay";
    public static final String SCREEN_CURRENCY_PAY = "screen_currency_pay";
    public static final String SCREEN_LOAN_EARLY_REPAYMENT = "screen_loan_early_repayment";
    public static final String SCREEN_EARLY_REPAYMENT_DOC_DETAIL = "screen_early_repayment_doc_detail";
    public static final String SCREEN_CARD_SAFETY = "screen_card_safety";
    public static final String SCREEN_CARD_ISSUE = "screen_card_issue";
    public static final String SCREEN_CARD_REISSUE = "screen_card_reissue";
    public static final String SCREEN_CARD_LOCK = "screen_card_block";
    public static final String SCREEN_CARD_VIRTUAL_ISSUE = "screen_card_virtual_issue";
    public static final String SCREEN_CARD_UNLOCK = "screen_card_unlock";
    public static final String SCREEN_CARD_ISSUE_LIST = "screen_card_issue_list";
    public static final String SCREEN_CARD_ISSUE_DOC_DETAIL = "screen_card_issue_doc_detail";
    public static final String SCREEN_CARD_V_ISSUE_DOC_DETAIL = "screen_card_v_issue_doc_detail";
    public static final String SCREEN_CARD_REISSUE_DOC_DETAIL = "screen_card_reissue_doc_detail";
    public static final String SCREEN_CARD_LOCK_DETAIL = "screen_card_lock_doc_detail";
    public static final String SCREEN_CARD_UNLOCK_DETAIL = "screen_card_unlock_doc_detail";
    public static final String SCREEN_CALL_BACK = "screen_call_back";
    /**
     * Unlike most screen constants, this value does not start with "screen_", so filters on that
     * prefix will not match it.
     */
    public static final String SCREEN_PHOTO_FOR_BANK = "get_foto_doc_open";
    public static final String SCREEN_CASH_WITHDRAWAL = "screen_cash_withdrawal";
    public static final String SCREEN_SERVICE_REGION = "screen_service_region";
    public static final String SCREEN_DISCOUNT = "screen_discount";
    public static final String SCREEN_FPS_TRANSFER_ORGANIZATION = "screen_fps_transfer_organization";
    /**
     * Despite the SCREEN_ prefix, logMessageLength uses this as a parameter key that holds the
     * screen name, not as an event name.
     */
    public static final String SCREEN_NAME_FOR_MESSAGE_LENGTH = "screen_name_for_message_length";

    public static final String SENDING_MESSAGE_WITH_PAYMENT = "sending_message_with_payment";
    /**
     * Named like a parameter key in seconds; no method in this class uses it, so callers fill it
     * themselves.
     */
    public static final String TIME_LIFE = "time_life_sec";
    public static final String LENGTH_OF_MESSAGE = "length_of_message";

    public static final String CLICK_PREPAID_SUM_BUTTON = "click_prepaid_button";
    public static final String CLICK_PHONE_TRANSFER_BLOCK = "click_phone_transfer_block";
    public static final String CLICK_BROKERAGE_AGREEMENT_LINK = "click_brokerage_agreement_link";
    public static final String CLICK_INVEST_PRODUCT = "click_invest_product";
    public static final String SYMM_KEY_RIGHT = "symm_key_right";
    public static final String SYMM_KEY_WRONG = "symm_key_wrong";
    public static final String SYMM_KEY_LENGHT = "symm_key_lenght";
    public static final String PUSH_RECEIVED = "push_received";
    public static final String PUSH_ACCEPTED_SECOND_ATTEMPT = "push_accepted_second_attempt";
    public static final String PUSH_ACCEPTED_THIRD_ATTEMPT = "push_accepted_third_attempt";
    public static final String PUSH_ACCEPTED_ERROR = "push_accepted_error";
    public static final String PUSH_ACCEPTED_ERROR_SECOND = "push_accepted_error_second_attempt";
    public static final String PUSH_ACCEPTED_ERROR_THIRD = "push_accepted_error_third_attempt";
    public static final String PUSH_DECRYPT_ERROR = "push_decrypt_error";
    public static final String PHOTO_FOR_BANK_GEO = "get_foto_doc_geo";
    public static final String PHOTO_FOR_BANK_SENT = "get_foto_doc_sent";
    public static final String DEEP_LINK_PAGE = "deep_link_page";
    public static final String TELEPHONE_BOOK_WAS_OPEN = "telephone_book_was_open";
    public static final String PROFILE_ID = "profile_id";
    public static final String TELEPHONE_WAS_INSERT_FROM_BOOK = "telephone_was_insert_from_book";
    public static final String RATE_APPLICATION = "rateApplication";
    public static final String USER_DENIED_NOTIFICATIONS = "user_denied_notifications";
    public static final String APPMETRICA_DEVICE_ID = "appmetrica_device_id";
    public static final String SCREEN_PFM_CATEGORY = "screen_pfm_category";
    /**
     * The story event names use dots, while the STORY_* keys after them are camelCase parameter
     * names meant for the payloads of those events.
     */
    public static final String STORY_VIEW = "story.view";
    public static final String STORY_CLOSE = "story.close";
    public static final String STORY_LINK_CLICK = "story.link.click";
    public static final String STORY_BUTTON_CLICK = "story.button.click";
    public static final String STORY_DEVICE_ID = "deviceID";
    public static final String STORY_NUMBER = "storyNumber";
    public static final String STORY_TOTAL = "storyTotal";
    public static final String STORY_TITLE = "storyTitle";
    public static final String STORY_FRAME_BUTTON_URL = "buttonURL";
    public static final String STORY_FRAME_NUMBER = "frameNumber";
    public static final String STORY_FRAME_TOTAL = "frameTotal";
    public static final String STORY_FRAME_TITLE = "frameTitle";
    public static final String STORY_FRAME_LINK_URL = "linkURL";
    public static final String STORY_USER_ID = "userID";

    public static final String GO_TO_CHAT_FROM_PUSH = "go_to_chat_from_push";
    public static final String GO_TO_NOTIFICATION_FROM_PUSH = "go_to_notification_from_push";
    public static final String GO_TO_DEEP_LINK_FROM_PUSH = "go_to_deep_link_from_push";
    public static final String GO_TO_DEEP_LINK_FROM_URL = "go_to_deep_link_from_url";

    public static final String FRAGMENT_NAME = "fragment_name";
    public static final String HOST_FRAGMENT = "host_fragment";
    /**
     * This key and CATEGORY_KEY are private, so only saveState and restoreState read or write
     * these Bundle entries.
     */
    private static final String SCREEN_KEY = "analytics_screen_key";
    private static final String CATEGORY_KEY = "analytics_category_key";
    public static final String PAYMENT_FOR_SERVICES_FRAGMENT = "payment_for_services_fragment";
    public static final String REQUEST_PERMISSIONS = "request_permissions";
    public static final String PHONE_TRANSFER = "phoneTransfer";
    public static final String USER_CLICK_ALLOW_PERMISSION = "click_allow_permission";
    public static final String USER_CLICK_FORBID_PERMISSION = "click_forbid_permission";
    public static final String USER_CANCEL_PERMISSION = "click_cancel_permission";
    public static final String USER_CLICK_BACK_BUTTON = "back.click";
    public static final String DISCOUNTS_ONLINE = "discountsOnline";
    public static final String FPS = "fps";
    public static final String VADS = "vads";
    public static final String NOTIFICATIONS = "Notifications";
    public static final String PENSIONERS = "pensioners";

    /**
     * Used by the three-argument logEventPush as the Bundle key for the category, so onScreenView
     * events carry it under "category".
     */
    public static final String FIREBASE_ANALYTICS_CATEGORY_FLAG = "category";
    /**
     * Static, so one value is shared by the whole process and lost when the process dies unless
     * saveState was called. There is no synchronization, so concurrent writers can overwrite each
     * other.
     */
    private static String currentCategory;
    /**
     * No method in this class assigns it except restoreState, so saveState writes back whatever
     * was last restored, or null.
     */
    private static String currentScreen;

    public static final String ABS_CLIENT_ID = "absClientId";
    public static final String CLIENT_NAME = "client_name";
    public static final String FPS_CHOOSE_BANK = "fps_choose_bank";
    public static final String FPS_CHOOSE_BANK_NAME = "fps_choose_bank_name";
    /**
     * Stays null until init succeeds. Every Firebase call below checks it for null, so events
     * logged earlier reach only AppMetrica, if that is enabled.
     */
    private static FirebaseAnalytics instance;
    public static final String INSIDE_BANK = "InsideBank";
    public static final String NPD = "npd";
    public static final String WAY = "WAY";
    public static final String WHERE = "where";
    public static final String SECTION = "section";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_DESCRIPTION = "error_description";
    public static final String UNEXPECTED_PROBLEM = "unexpected_problem";
    public static final String CORRECT_NEW_PASSWORD = "correct_new_password";
    public static final String INCORRECT_NEW_PASSWORD = "incorrect_new_password";
    public static final String MESSAGE = "message";
    public static final String TITLE = "title";
    public static final String INDIVIDUAL_ENTREPRENEUR = "individual_entrepreneur";
    public static final String SCREEN_COURSES = "screen_currency";
    public static final String PFM_SELECTED = "pfm.selected";
    public static final String NO_DATA_RETURNED_EVENT = "no_data_returned_event";
    public static final String ONLINE_RATE_REQUEST = "online_rate_request";
    public static final String CLICK_ADD_NEW_PRODUCT = "click_add_new_product";
    public static final String LOAN_REFINANCE = "refinance";
    public static final String TAX_DEDUCTION = "taxDeduction";
    public static final String ERROR_URL = "error_url";
    public static final String ON_RECEIVED_ERROR = "on_received_error";
    public static final String ON_RECEIVED_SSL_ERROR = "on_received_ssl_error";
    public static final String SBP_REQUEST_ID_IS_EMPTY = "sbp_request_id_is_empty";
    public static final String CLICK_WORKING_HOURS = "click_working_hours";
    public static final String CLICK_WORKING_HOURS_AND_CHOOSE_TIME = "click_working_hours_and_choose_time";
    public static final String EXCHANGE_ONLINE_VIA_PARTNER_SWAP = "exchange_online_via_partner_swap";
    public static final String EXCHANGE_ONLINE_VIA_PARTNER_OPEN = "exchange_online_via_partner_open";
    public static final String EXCHANGE_ONLINE_VIA_PARTNER_CLICK_BUTTON = "exchange_online_via_partner_click_button";
    public static final String EXCHANGE_ONLINE_VIA_PARTNER_CHANGE_CURRENCY = "exchange_online_via_partner_change_currency";
    public static final String EXCHANGE_ONLINE_VIA_PARTNER_RATE_EXPIRED = "exchange_online_via_partner_rate_expired";
    public static final String EXCHANGE_ONLINE_VIA_PARTNER_CONFIRMED_SCREEN = "exchange_online_via_partner_confirmed_screen";
    public static final String EXCHANGE_ONLINE_VIA_PARTNER_FAKE = "exchange_online_via_partner_confirmed_screen";
    public static final String OPEN_ME_2_ME_SET_DEFAULT_ACCOUNT_BY_MEMBER_ID_LINK = "open_me_2_me_set_default_account_by_member_id_link";
    public static final String CARD_ACTIVATE = "card.activate";
    public static final String CARD_EDIT = "card.edit";
    public static final String CARD_DELETE = "card.delete";
    public static final String SWITCHED_TO_PUSH_WITHOUT_NOTIFICATIONS = "application_notifications_was_disabled_when_user_was_switched";

    /**
     * Safe to call more than once: the instance == null check means only the first call that finds
     * a FirebaseApp creates the instance and sets the applicationCode user property. If no
     * FirebaseApp exists yet, nothing is stored and a later call can still succeed.
     */
    public static void init(Context context) {
        if (!FirebaseApp.getApps(context).isEmpty() && instance == null) {
            instance = FirebaseAnalytics.getInstance(context);
            instance.setUserProperty("applicationCode", FakturaApp.applicationCode);
        }
    }

    /**
     * Turns the Bundle into a JSON object string for AppMetrica. A null Bundle gives an empty
     * string rather than "{}". Each value goes through JSONObject.wrap, so nested arrays and
     * collections become JSON arrays. For example a Bundle with message_id "42" and category
     * "menu" becomes {"message_id":"42","category":"menu"}, in whatever order keySet returns.
     */
    private static String bundleToJson( Bundle bundle ) {
        if( bundle == null )
            return "";
        JSONObject metrics = new JSONObject();
        for( String key : bundle.keySet() ) {
            // A put that throws, for example for a NaN or infinite double, is recorded to
            // Crashlytics and skipped, so one bad value drops only that key and the rest of the
            // event is still sent.
            try {
                metrics.put( key, JSONObject.wrap( bundle.get( key )));
            } catch( JSONException e ) {
                FakturaApp.crashlytics.recordException(e);
            }
        }
        return metrics.toString();
    }

    /**
     * Central sender: the same key and Bundle go to Firebase when init has set the instance, and
     * as JSON to AppMetrica when the flag is on. A null Bundle reaches Firebase as null and
     * AppMetrica as an empty string.
     */
    public static void logEvent( String key, Bundle bundle ) {
        if( instance != null ) {
            instance.logEvent(key, bundle);
        }
        if (FakturaApp.isEnableAppMetrica) {
            YandexMetrica.reportEvent(key, bundleToJson(bundle));
        }
    }

    /**
     * Sends to AppMetrica only, never to Firebase, even when the instance exists. The map has one
     * entry whose key is the caller's value and whose value is the action's string. For example
     * mapLogEvent("x", "fps", ACTION.CLICK) reports {"fps": "click"}. A null action throws a
     * NullPointerException before anything is sent.
     */
    public static void mapLogEvent( String key, String value, ACTION action ) {
        Map<String, Object> params = new HashMap<>();
        params.put( value, action.getValue() );
        if (FakturaApp.isEnableAppMetrica) {
            YandexMetrica.reportEvent(key, params);
        }
    }


    /**
     * Firebase receives a Bundle whose only key is the value string, mapped to a null string.
     * AppMetrica receives the raw value string itself as the event payload, not a JSON object
     * built from a Bundle, so the two back ends see different shapes for the same call.
     */
    public static void mapLogEvent( String key, String value ) {
        if( instance != null ) {
            Bundle params = new Bundle();
            params.putString( value, null );
            instance.logEvent(key, params);
        }
        if (FakturaApp.isEnableAppMetrica) {
            YandexMetrica.reportEvent(key, value);
        }
    }

    /**
     * Logs the bare event name with no parameters; it is the same as logEvent(key, null).
     */
    public static void logEvent( String key ) {
        logEvent( key, null );
    }

    /**
     * Wraps a single free-text string under the fixed key "eventInfo" and sends it to both back
     * ends. It duplicates logEvent's body instead of calling it, so any change to logEvent must be
     * mirrored here.
     */
    public static void logEventWithInfo( String key, String eventInfo ) {
        Bundle bundle = new Bundle();
        bundle.putString( "eventInfo", eventInfo );
        if( instance != null ) {
            instance.logEvent(key, bundle);
        }
        if (FakturaApp.isEnableAppMetrica) {
            YandexMetrica.reportEvent(key, bundleToJson(bundle));
        }
    }


    /**
     * Lets the caller pass Firebase's Bundle and AppMetrica's map separately. Nothing checks that
     * they carry the same data, and AppMetrica gets the map as-is rather than JSON from the
     * Bundle.
     */
    public static void sendAnalyticsEvent(String key, Bundle bundle, HashMap<String, Object> params){
        if( instance != null ) {
            instance.logEvent(key, bundle);
        }
        if (FakturaApp.isEnableAppMetrica) {
            YandexMetrica.reportEvent(key, params);
        }
    }

    /**
     * Ties later events to one client in both back ends. AppMetrica gets it as the profile ID plus
     * a custom string attribute named by ABS_CLIENT_ID. Firebase gets it as the user ID and as a
     * user property with the same name. Each back end is updated only if it is enabled or
     * initialised at the time of the call.
     */
    public static void sendUserProfileAttribute(String absClientId){
        if (FakturaApp.isEnableAppMetrica) {
            UserProfile userProfile = UserProfile.newBuilder()
                    .apply(Attribute.customString(ABS_CLIENT_ID).withValue(absClientId))
                    .build();
            YandexMetrica.setUserProfileID(absClientId);
            YandexMetrica.reportUserProfile(userProfile);
        }
        if( instance != null ) {
            instance.setUserId(absClientId);
            instance.setUserProperty(ABS_CLIENT_ID, absClientId);
        }
    }

    /**
     * Identical to logEvent(String): screens are logged as ordinary events named by the screen
     * key, with no parameters.
     */
    public static void logScreen( String key ) {
        logEvent( key, null );
    }

    /**
     * A null messageId drops the event silently, before anything reaches either back end. The
     * category may be null and is then stored as a null string under "category".
     */
    public static void logEventPush( String key, String category, String messageId ) {
            if( messageId == null ) return;
            Bundle bundle = new Bundle();
            bundle.putString( FIREBASE_ANALYTICS_CATEGORY_FLAG, category);
            bundle.putString("message_id", messageId);
            logEvent( key, bundle );
    }

    /**
     * The key is the event name, and the screen name and length go in as string parameters. For
     * example logMessageLength(SENDING_MESSAGE_WITH_PAYMENT, "pay", "12") sends
     * {"screen_name_for_message_length":"pay","length_of_message":"12"}.
     */
    public static void logMessageLength(String key, String screenName, String messageLength) {
        Bundle bundle = new Bundle();
        bundle.putString(SCREEN_NAME_FOR_MESSAGE_LENGTH, screenName);
        bundle.putString(LENGTH_OF_MESSAGE, messageLength);
        logEvent(key, bundle);
    }

    /**
     * Unlike the three-argument overload, this one does not check messageId for null, so a null id
     * is still logged, with a null message_id value.
     */
    public static void logEventPush( String key, String messageId ) {
        Bundle bundle = new Bundle();
        bundle.putString( "message_id", messageId);
        logEvent( key, bundle );
    }

    /**
     * Both the parameter name and its value come from the caller, so this sends exactly one
     * arbitrary key and value.
     */
    public static void logEventPushWithParameter( String key, String parameters , String param){
        Bundle bundle = new Bundle();
        bundle.putString(parameters, param);
        logEvent(key, bundle);
    }

    /**
     * Updates currentCategory only for a non-null category, so a null keeps the previous one. The
     * event is always named "click", with the screen key sent as message_id. For example
     * onScreenView(SCREEN_CARD, Category.MENU) sends "click" with {category: menu, message_id:
     * screen_card}. A null key makes logEventPush drop the event, but the category update has
     * already happened.
     */
    public static void onScreenView( String key, String category ) {
        if (category != null) {
            currentCategory = category;
        }
        logEventPush("click", category, key);
    }

    /**
     * Must be paired with restoreState on the same Bundle so the static state survives when the
     * activity is recreated. outState must not be null.
     */
    public static void saveState( Bundle outState ) {
        outState.putString( CATEGORY_KEY, currentCategory );
        outState.putString( SCREEN_KEY, currentScreen );
    }

    /**
     * Overwrites both fields even when the keys are missing: a Bundle saved without them sets both
     * to null. A null inState throws a NullPointerException.
     */
    public static void restoreState( Bundle inState ) {
        currentCategory = inState.getString( CATEGORY_KEY );
        currentScreen = inState.getString( SCREEN_KEY );
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time and checks nothing at
     * runtime. The interface fields are implicitly public static final strings that callers pass
     * as the category argument.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Category {
        String REGISTRATION = "registration";
        String SERVICES = "services";
        String TRANSFERS = "transfers";
        String PAYMENTS = "payments";
        String MENU = "menu";
        /**
         * Shares its value with SCREEN_MAIN, so the category and that screen name arrive in the
         * back ends as the same string.
         */
        String MAIN_SCREEN = "screen_home";
        String FREE_DOC = "dsf";
        String DIALOG = "dialog";
        String UI_EVENTS = "ui_events";
    }

    /**
     * Supplies the string that mapLogEvent(key, value, action) reports as the map value. The
     * constant's name is never sent, only its value.
     */
    public enum ACTION {
        VIEW("view"),
        BUTTON_CLICK("button.click"),
        CLICK("click"),
        OPEN("open"),
        POSITIVE_CLICK("positive_click"),
        NEGATIVE_CLICK("negative_click"),
        CLOSE("close"),
        RESULT_SCREEN("resultScreen"),
        CONFIRM("confirm"),
        CONNECTION("connection"),
        EDITING("editing");

        /**
         * Package-private and set only by the constructor, so in practice it stays fixed for each
         * constant.
         */
        String value;

        ACTION(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
