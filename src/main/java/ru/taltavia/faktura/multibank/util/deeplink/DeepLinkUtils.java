/*
 * Turns app deep links into the fragment that should open. isFakturaLink checks whether a link
 * string targets the app's own host and path prefix, and getIntent wraps a link in a view intent.
 * getFragmentByLink reads the URI's last path segment as a page key and builds a fragment from the
 * query parameters. It gates most pages through checkAbility against the selected bank's
 * BankSettings flags. A disabled or unrecognised page resolves to a DeepLinkErrorFragment,
 * sometimes flagged as an FPS error; null comes back when the context, page or bank settings are
 * missing.
 */
package ru.taltavia.faktura.multibank.util.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.CategoryType;
import ru.taltavia.faktura.multibank.ui.fragment.AccountOpenFormFragment;
import ru.taltavia.faktura.multibank.ui.fragment.AccountProductsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.AutoPaymentsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.BonusCategoriesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.BudgetFragment;
import ru.taltavia.faktura.multibank.ui.fragment.C2cB2pWebViewFragment;
import ru.taltavia.faktura.multibank.ui.fragment.C2cFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CardChangePinFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CardReissueFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CashWithdrawalByQrCodeFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ChatFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ContactsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CreditProductsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CurrencyTransferFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DeepLinkErrorFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DepositOpenFormFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DepositProductsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DocsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.FreeDocTypesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.GetServicesByAddressFragment;
import ru.taltavia.faktura.multibank.ui.fragment.InviteFriendFragment;
import ru.taltavia.faktura.multibank.ui.fragment.NotificationDevicesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PayByQrCodeFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferByPhoneFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferDpFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferInnerFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferOtherFragment;
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewFragment;
import ru.taltavia.faktura.multibank.ui.fragment.courses_fragment.CoursesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.FpsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_me2me.FpsMe2MeFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.FpsSettingsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.phone_transfer.PhoneTransferFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_showcase.CardIssueProductsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_showcase.OrderCardFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_showcase.ProductShowcaseFragment;
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment.DocumentsForSignFragment;
import ru.taltavia.faktura.multibank.ui.fragment.subscriptions.SubscriptionsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.TransferByPhoneSettingsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.utils.FakturaLog;

public class DeepLinkUtils {

    /**
     * Builds an ACTION_VIEW intent whose data is the parsed link; nothing here checks that any
     * activity can handle it.
     */
    public static Intent getIntent(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        return intent;
    }

    /**
     * A match needs the link_host resource text somewhere in the link plus either path-prefix
     * resource variant. These are plain substring checks rather than URI parsing, so each part may
     * appear in any position. A null context or link gives false.
     */
    public static boolean isFakturaLink(Context context, String link) {
        return (context != null && link != null
                && link.contains(context.getString(R.string.link_host))
                && (link.contains(context.getString(R.string.link_path_prefix))
                || link.contains(context.getString(R.string.link_path_prefix_lower))));
    }

    @SuppressWarnings("StringSplitter")
    public static Fragment getFragmentByLink(Uri link, Context context) {
        // The page key is the last path segment, e.g. a link ending in "/transferDp?x=1" yields
        // "transferDp"; query parameters are read later from the same Uri.
        String page = link == null ? null : link.getLastPathSegment();

        // Every gate below reads flags from the selected bank, so without one no page can be
        // decided and null is returned.
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        if (context == null || TextUtils.isEmpty(page) || bankSettings == null) {
            return null;
        }

        // Logged before the switch, so unrecognised page keys are recorded too.
        Analytics.logEventWithInfo("deep_link_page", page);

        // Default result for disabled or unmatched pages. The me2meTransfer, confirmation and
        // default branches cast it to DeepLinkErrorFragment. That cast holds because every case
        // that reassigns fragment returns right away, so those branches still see this instance.
        Fragment fragment = new DeepLinkErrorFragment();

        switch (page) {
            case "createDocument":
            case "selectDocument":
                // Without documentId the document type list opens; otherwise the id is parsed with
                // NumberUtils.parseLong, passing 0 as the fallback argument.
                String documentId = link.getQueryParameter("documentId");
                fragment = TextUtils.isEmpty(documentId) ? new FreeDocTypesFragment()
                        : FreeDocTypesFragment.newInstance(NumberUtils.parseLong(documentId, 0));
                return checkAbility(fragment, bankSettings.canCreateFreeDocs());

            case "ownInsideBank":
                return checkAbility(new TransferInnerFragment(), bankSettings.isShowTransfersToMyAcc());

            case "exchange":
                // Currency exchange needs both the own-account transfer flag and the exchange
                // section flag.
                return checkAbility(TransferInnerFragment.newCurrencyExchangeFragment(),
                        bankSettings.isShowTransfersToMyAcc() && bankSettings.isShowExchangeSection());

            case "otherInsideBankByCard":
                // C2cFragment.newInstance(true) serves the own-bank card transfer; false serves
                // the two other-bank keys, each gated by its own flag.
                return checkAbility(C2cFragment.newInstance(true),
                        bankSettings.isEnableOwnBankC2c());

            case "ownOtherBankByCard":
            case "otherOtherBankByCard":
                return checkAbility(C2cFragment.newInstance(false),
                        bankSettings.isEnableOtherBankC2c());

            case "card2card":
                // When card-to-card is allowed, C2cFragment opens with no further gate. Otherwise
                // the web view fallback opens only if C2cB2pWebViewFragment reports a B2P URL.
                if (bankSettings.isAllowCardToCardTransfer()) {
                    return C2cFragment.onlyCardToCard();
                } else {
                    return checkAbility(new C2cB2pWebViewFragment(), C2cB2pWebViewFragment.hasB2PUrl());
                }

            case "otherInsideBankByPhone":
                return checkAbility(new TransferByPhoneFragment(),
                        bankSettings.isShowTransfersByPhone());

            case "otherInsideBankByQr":
                return checkAbility(PayByQrCodeFragment.newTransferInstance(),
                        bankSettings.isShowOtherTransfers());

            // koronapay and transferDp open the same fragment under the same flag; koronapay only
            // adds a log line.
            case "koronapay":
                FakturaLog.i("deeplink_koronapay", "link = " + link);
                return checkAbility(new TransferDpFragment(), bankSettings.isTransferDpEnabled());

            case "transferDp":
                return checkAbility(new TransferDpFragment(), bankSettings.isTransferDpEnabled());

            case "ownOtherBankByAccount":
                // The four account-based transfer keys differ only in the TransferOtherFragment
                // section and share the isShowOtherTransfers gate.
                return checkAbility(TransferOtherFragment.newInstance(TransferOtherFragment.Section.OWN_ACC_OTHER_BANK),
                        bankSettings.isShowOtherTransfers());

            case "otherInsideBankByAccount":
                return checkAbility(TransferOtherFragment.newInstance(TransferOtherFragment.Section.OTHER_ACC_OWN_BANK),
                        bankSettings.isShowOtherTransfers());

            case "otherOtherBankByAccount":
                return checkAbility(TransferOtherFragment.newInstance(TransferOtherFragment.Section.OTHER_ACC_OTHER_BANK),
                        bankSettings.isShowOtherTransfers());

            case "orgTransfer":
                return checkAbility(TransferOtherFragment.newInstance(TransferOtherFragment.Section.ORG_OTHER_BANK),
                        bankSettings.isShowOtherTransfers());

            case "budgetTransfer":
                // budgetTransfer and customFeeTransfer both open BudgetFragment, with true and
                // false respectively, under the budget payment flag.
                return checkAbility(BudgetFragment.newInstance(true),
                        bankSettings.isAllowBudgetPayment());

            case "customFeeTransfer":
                return checkAbility(BudgetFragment.newInstance(false),
                        bankSettings.isAllowBudgetPayment());

            case "currencyPayment":
                return checkAbility(new CurrencyTransferFragment(),
                        bankSettings.isCurTransferEnabled());

            case "autoPayment":
                return checkAbility(new AutoPaymentsFragment(),
                        bankSettings.isPhoneAutoPayEnabled());

            case "QRcode":
                FakturaLog.i("deeplink_QRcode", "link = " + link);
                // QR payment opens with no BankSettings gate.
                return PayByQrCodeFragment.newPayInstance();

            case "phonePayment":
                return checkAbility(ServicePaymentFragment.newInstance(context, CategoryType.BILLING_ITEM1),
                        bankSettings.isFsgEnabled());

            case "service":
                String serviceId = link.getQueryParameter("serviceId");
                String additionalInfo = link.getQueryParameter("additionalInfo");
                // There are three branches: serviceId with additionalInfo, serviceId alone, or
                // neither. In the last case the category parameter picks the payment category.
                if (!TextUtils.isEmpty(serviceId) && !TextUtils.isEmpty(additionalInfo)) {
                    return checkAbility(ServicePaymentFragment.newInstanceFromService(additionalInfo, serviceId),
                            bankSettings.isFsgEnabled());

                } else if (!TextUtils.isEmpty(serviceId)) {
                    return checkAbility(ServicePaymentFragment.newInstanceFromService(null, serviceId, null),
                            bankSettings.isFsgEnabled());

                } else {
                    String categoryField = link.getQueryParameter("category");
                    // The category value is first tried as a type name and then with
                    // "BILLING_ITEM" prefixed. For example, category=1 misses the first lookup if
                    // no type is named "1", then looks up "BILLING_ITEM1". If both miss, the error
                    // fragment stays, and the isFsgEnabled gate still applies.
                    CategoryType category = CategoryType.getType(categoryField);
                    if (category == null) {
                        category = CategoryType.getType("BILLING_ITEM" + categoryField);
                    }
                    fragment = category == null ? fragment : ServicePaymentFragment.newInstance(context, category);
                    return checkAbility(fragment, bankSettings.isFsgEnabled());
                }

            case "searchByAdress":
                return checkAbility(new GetServicesByAddressFragment(),
                        bankSettings.isAllowSearchServicesByAddress());

            case "taxesSubscriptions":
                return checkAbility(new SubscriptionsFragment(),
                        bankSettings.isAllowSubscriptionNotifications());

            case "chat":
                return checkAbility(new ChatFragment(),
                        bankSettings.isChatEnabled());

            case "cashWithdraw":
                return checkAbility(new CashWithdrawalByQrCodeFragment(),
                        bankSettings.isCashWithdrawalByQrCode());

            case "changePin":
                FakturaLog.i("deeplink_changePin", "link = " + link);
                String accNum = link.getQueryParameter("accnumber");
                String panTail = link.getQueryParameter("pantail");
                // A missing accnumber or pantail is replaced with the literal "withoutData"; the
                // change-PIN screen opens with no settings gate.
                return CardChangePinFragment.newInstance(
                        accNum == null ? "withoutData" : accNum,
                        panTail == null ? "withoutData" : panTail);

            case "openCard":
                String cardProductId = link.getQueryParameter("product");
                // Without a product id the generic card order screen opens; with one, the parsed
                // id goes to CardIssueProductsFragment. Both paths need isCardIssueEnabled.
                return checkAbility(TextUtils.isEmpty(cardProductId) ? new OrderCardFragment()
                                : CardIssueProductsFragment.newInstance(NumberUtils.parseLong(cardProductId, 0)),
                        bankSettings.isCardIssueEnabled());

            case "addCard":
                FakturaLog.i("deeplink_addCard", "link = " + link);
                // The gate is passed true, so this key always opens the card web view.
                return checkAbility(CardWebViewFragment.newInstance(bankSettings.getMpiSettings()), true);

            case "virtualCard":
                return checkAbility(CardIssueProductsFragment.focusOnVirtual(),
                        bankSettings.isCardIssueEnabled());

            case "cardReissue":
                FakturaLog.i("deeplink_cardReissue", "link = " + link);
                // Unlike changePin, absent parameters are passed on as null, and there is no
                // settings gate.
                return CardReissueFragment.newInstance(link.getQueryParameter("accnumber"),
                        link.getQueryParameter("pantail"));

            case "openAccount":
                String productId = link.getQueryParameter("product");
                // Same pattern as openCard. Without a product id the account product list opens;
                // otherwise the open form gets the parsed id, with false as its second argument.
                return checkAbility(TextUtils.isEmpty(productId) ? new AccountProductsFragment()
                        : AccountOpenFormFragment.newInstance(NumberUtils.parseLong(productId, 0), false),
                        bankSettings.isOpenAccountEnabled());

            case "showNewProducts":
                // When disabled, this returns the default error fragment directly instead of going
                // through checkAbility.
                return bankSettings.isAllowShowProductShowcaseFragment() ?
                        new ProductShowcaseFragment() : fragment;

            case "openDeposit":
                String productIdDeposit = link.getQueryParameter("product");
                // Without a product id the deposit product list opens. Otherwise the form gets the
                // parsed id and the currencyCode parameter, which is null when absent.
                return checkAbility(TextUtils.isEmpty(productIdDeposit)
                                ? DepositProductsFragment.newFragmentForOpenDeposit()
                                : DepositOpenFormFragment.newInstance(
                                NumberUtils.parseLong(productIdDeposit, 0),
                                link.getQueryParameter("currencyCode"), false),
                        bankSettings.isOpenDepositEnabled());

            case "creditApplication":
                // External mode is detected by comparing enum names, and a null mode counts as not
                // external.
                boolean isCreditFormModeExternal = bankSettings.getCreditFormMode() != null
                        && bankSettings.getCreditFormMode().name().equals(BankSettings.CreditFormMode.EXTERNAL.name());
                String productIdCreditApp = link.getQueryParameter("product");
                // In the express build, a non-external form always opens the variants screen, even
                // when product is absent. The other build lists credit products when the id is
                // empty and otherwise passes the raw string id.
                if (FakturaApp.isExpress()) {
                    return checkAbility(isCreditFormModeExternal ?
                            CreditProductsFragment.newInstanceUrl() :
                            CreditProductsFragment.newInstanceUrlVariants(NumberUtils.parseLong(productIdCreditApp, 0), false),
                            bankSettings.isOpenCreditEnabled());
                } else {
                    return checkAbility(isCreditFormModeExternal ?
                            CreditProductsFragment.newInstanceUrl() :
                            TextUtils.isEmpty(productIdCreditApp) ? new CreditProductsFragment() :
                                    CreditProductsFragment.newInstance(productIdCreditApp),
                            bankSettings.isOpenCreditEnabled());
                }

            case "exchangeRates":
                // exchangeRates, contacts and bonusCategories open with no gate.
                fragment = new CoursesFragment();
                return fragment;

            case "offer":
                FakturaLog.i("deeplink_offer", "link = " + link);
                // The offer document id comes from the id parameter, parsed with 0 as the fallback
                // argument; no gate applies.
                return DocsFragment.newInstance(NumberUtils.parseLong(link.getQueryParameter("id"), 0));

            case "contacts":
                fragment = new ContactsFragment();
                return fragment;

            case "bonusCategories":
                fragment = BonusCategoriesFragment.newInstanceDeepLink();
                return fragment;

            case "referal":
                // The referral screen needs only a non-null referrer hyperlink in the settings.
                return checkAbility(new InviteFriendFragment(), bankSettings.getReferrerHyperlink() != null);

            case "push":
                FakturaLog.i("deeplink_push", "link = " + link);
                // The push gate comes from BanksHelper across head banks rather than from the
                // selected bank's settings.
                return checkAbility(new NotificationDevicesFragment(), BanksHelper.canHeadBanksManagePush());

            case "documentsHistory":
                return checkAbility(new DocsFragment(), bankSettings.isShowDocsSection());

            case "documents":
                FakturaLog.i("deep_link_documents", "link = " + link);
                String docId = link.getQueryParameter("docId");
                DocumentsForSignFragment forSignFragment = new DocumentsForSignFragment();
                // docId is optional; when present it is set on the signing list before the gate is
                // applied.
                if (docId != null) {
                    forSignFragment.setDocId(NumberUtils.parseLong(docId, 0));
                }
                return checkAbility(forSignFragment, bankSettings.isSignOnlineAbsEnabled());

            case "OnlineSales":
                FakturaLog.i("deeplink_OnlineSales", "link = " + link);
                // The online sales page is a fixed web view, opened with no settings gate.
                WebViewFragment onlineSales = WebViewFragment.newInstance("https://partners.example/#fbusiness",
                        R.string.discounts_online, false);
                onlineSales.setNeedInnerNavigation(true);
                onlineSales.setClientWithPDFAndRedirect(true);
                return onlineSales;

            case "setAlias":
                FakturaLog.i("deep_link_setAlias", "link = " + link);
                return checkAbility(new TransferByPhoneSettingsFragment(), bankSettings.isSetVisaAlias());

            case "transferByPhone":
                FakturaLog.i("transferByPhone", "link = " + link);
                // Phone transfer opens when the alias lookup flag is on, or when both FPS
                // transfers and transfers by phone are on.
                return checkAbility(PhoneTransferFragment.newInstance(),
                        bankSettings.isGetVisaAlias() || (bankSettings.isTransferFpsEnabled()
                                && bankSettings.isShowTransfersByPhone()));

            case "me2meTransfer":
                String sbpRequestId = link.getQueryParameter("sbpRequestId");
                // With a request id, the me2me screen is gated with the FPS error variant. Without
                // one, the missing id is logged and the default error fragment is returned flagged
                // as FPS.
                if (sbpRequestId != null) {
                    return checkAbility(FpsMe2MeFragment.newInstance(sbpRequestId),
                            bankSettings.isMe2meRequestEnabled(), true);
                } else {
                    Analytics.logEvent("sbp_request_id_is_empty");
                }
                ((DeepLinkErrorFragment) fragment).setFps(true);
                return fragment;

            case "confirmation":
                // getQueryParameter returns null when "id" is absent, so a link without it gets the
                // FPS error fragment; "bank" is stripped wherever it appears in the value.
                String confirmationId = link.getQueryParameter("id");
                if (confirmationId == null) {
                    ((DeepLinkErrorFragment) fragment).setFps(true);
                    return fragment;
                }
                FpsSettingsFragment f = FpsSettingsFragment.newInstance(confirmationId.replace("bank", ""));
                // A failed gate yields the FPS variant of the error fragment.
                return checkAbility(f, bankSettings.isMe2meSetDefAccEnabled(), true);

            case "otherOtherBankByPhone":
                // When ErrorHandler.FORM_PARAMS is set, it is passed to FpsFragment; otherwise a
                // blank FpsFragment opens. Neither path has a settings gate.
                FpsFragment fpsFragment = ErrorHandler.FORM_PARAMS != null
                        ? (FpsFragment) FpsFragment.newInstance(false, ErrorHandler.FORM_PARAMS)
                        : new FpsFragment();
                return fpsFragment;

            case "sweetCard":
                // Opens a WebViewFragment created without arguments, and only when the settings
                // hold a non-empty sweet card URL.
                return checkAbility(new WebViewFragment(),
                        bankSettings.getSweetCardUrl() != null
                                && !bankSettings.getSweetCardUrl().isEmpty());

            default:
                // Unmatched page keys are checked against the verify_app_link resource; a link
                // that does not contain it falls through to the plain error fragment.
                String verifyLink = context.getString(R.string.verify_app_link);
                if (link.toString().contains(verifyLink)) {
                    if (bankSettings.isTransferQrFpsEnabled()) {
                        String url = link.toString();
                        // If the link lacks the https resource text, everything before the first
                        // colon is replaced by that text, keeping the colon and the rest. When QR
                        // FPS transfers are disabled, the error fragment is flagged as FPS
                        // instead.
                        url = !url.contains(context.getString(R.string.https))
                                ? context.getString(R.string.https) + url.substring(url.indexOf(":"))
                                : url;
                        fragment = PayByQrCodeFragment.newVerifyLinkInstance(url);
                    } else {
                        ((DeepLinkErrorFragment) fragment).setFps(true);
                    }
                }
        }
        return fragment;
    }

    /**
     * Gates without the FPS flag on the error fragment.
     */
    private static Fragment checkAbility(Fragment f, boolean isAbilityEnabled) {
        return checkAbility(f, isAbilityEnabled, false);
    }

    /**
     * Returns f unchanged when the ability is enabled; otherwise returns a new
     * DeepLinkErrorFragment whose FPS flag equals isFpsError.
     */
    private static Fragment checkAbility(Fragment f, boolean isAbilityEnabled, boolean isFpsError) {
        DeepLinkErrorFragment deepLinkErrorFragment = new DeepLinkErrorFragment();
        deepLinkErrorFragment.setFps(isFpsError);
        return !isAbilityEnabled ? deepLinkErrorFragment : f;
    }
}
