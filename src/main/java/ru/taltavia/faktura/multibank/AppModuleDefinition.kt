/*
 * Fills a Koin ModuleDefinition with 96 bean definitions, one per registered class, by appending
 * each to the module's definitions list when invoke runs. Every entry is a lazily created
 * singleton that may not be overridden. The classes are storage and executor interactors,
 * activity, dialog and fragment view models, IAndroidPayViewModel, the network ApiProvider and
 * ModuleDefinition itself. Fifty entries pass a function reference that is not run during
 * registration. Forty-six call an appBean function with the module right away and register
 * whatever it returns. Nothing is resolved during invoke: instances are built only when Koin is
 * later asked for a registered type.
 */
package ru.taltavia.faktura.multibank

import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind

import ru.taltavia.faktura.multibank.api.tapandpay.IAndroidPayViewModel
import ru.taltavia.faktura.multibank.executor.IClearDataInteractor
import ru.taltavia.faktura.multibank.executor.IGetDssDataInteractor
import ru.taltavia.faktura.multibank.executor.IGetTokenForInvestInteractor
import ru.taltavia.faktura.multibank.network.ApiProvider
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IAliasInteractor
import ru.taltavia.faktura.multibank.storage.IAndroidPayInteractor
import ru.taltavia.faktura.multibank.storage.IAuthBarVisibilityInteractor
import ru.taltavia.faktura.multibank.storage.IBankInteractor
import ru.taltavia.faktura.multibank.storage.IBankListInteractor
import ru.taltavia.faktura.multibank.storage.IBonusBalanceInteractor
import ru.taltavia.faktura.multibank.storage.IBonusTotalInteractor
import ru.taltavia.faktura.multibank.storage.ICanRevokeInteractor
import ru.taltavia.faktura.multibank.storage.ICardInteractor
import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor
import ru.taltavia.faktura.multibank.storage.IDefaultPayeeBank
import ru.taltavia.faktura.multibank.storage.IDocToSignListInteractor
import ru.taltavia.faktura.multibank.storage.IDocViewInteractor
import ru.taltavia.faktura.multibank.storage.IDocumentToSignInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationHistoryListInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationListInteractor
import ru.taltavia.faktura.multibank.storage.IDssUserInteractor
import ru.taltavia.faktura.multibank.storage.IEventInvestIntractor
import ru.taltavia.faktura.multibank.storage.IFingerprintOnDisplayInteractor
import ru.taltavia.faktura.multibank.storage.IFpsAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IFpsDefaultAccountInteractor
import ru.taltavia.faktura.multibank.storage.IFpsPhoneNumberInteractor
import ru.taltavia.faktura.multibank.storage.IGetMyFinancesPageInteractor
import ru.taltavia.faktura.multibank.storage.IIntraAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IIntraDefaultAccountInteractor
import ru.taltavia.faktura.multibank.storage.ILoggedInteractor
import ru.taltavia.faktura.multibank.storage.ILoginResponseInteractor
import ru.taltavia.faktura.multibank.storage.ILoginValueInteractor
import ru.taltavia.faktura.multibank.storage.IMainPageInfoInteractor
import ru.taltavia.faktura.multibank.storage.IMe2MeBankListInteractor
import ru.taltavia.faktura.multibank.storage.IMe2MeMemberIdIntractor
import ru.taltavia.faktura.multibank.storage.IMe2MeRequestFormInteractor
import ru.taltavia.faktura.multibank.storage.IMe2MeSetDefAccFormInteractor
import ru.taltavia.faktura.multibank.storage.INavigationBarVisibilityInterator
import ru.taltavia.faktura.multibank.storage.INewToolbarVisibilityInteractor
import ru.taltavia.faktura.multibank.storage.INotesInteractor
import ru.taltavia.faktura.multibank.storage.INpdLoginInfoInteractor
import ru.taltavia.faktura.multibank.storage.IPaymentForServicesInteractor
import ru.taltavia.faktura.multibank.storage.IPfmOperationInteractor
import ru.taltavia.faktura.multibank.storage.IPhoneTransferSaveInteractor
import ru.taltavia.faktura.multibank.storage.IProductInfoInteractor
import ru.taltavia.faktura.multibank.storage.IProductShowcaseInteractor
import ru.taltavia.faktura.multibank.storage.IPromoItemInteractor
import ru.taltavia.faktura.multibank.storage.IRevokeInfoInteractor
import ru.taltavia.faktura.multibank.storage.IRightScenarioRateInteractor
import ru.taltavia.faktura.multibank.storage.ISearchPaymentsResultInteractor
import ru.taltavia.faktura.multibank.storage.ISearchResultListInteractor
import ru.taltavia.faktura.multibank.storage.ISelectedBankListInteractor
import ru.taltavia.faktura.multibank.storage.ISelectedBankNameInteractor
import ru.taltavia.faktura.multibank.storage.IStoriesListInteractor
import ru.taltavia.faktura.multibank.ui.activity.IBaseActivityViewModel
import ru.taltavia.faktura.multibank.ui.activity.IMainActivityViewModel
import ru.taltavia.faktura.multibank.ui.dialog.IStatesDialogViewModel
import ru.taltavia.faktura.multibank.ui.fragment.abstract_finances_fragment.IAbstractFinancesViewModel
import ru.taltavia.faktura.multibank.ui.fragment.bonuses_fragment.IBonusesViewModel
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.ICardDetailViewModel
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.IConfirmedPaymentFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.download_finevest_fragment.IDownloadFinevestFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.IFpsViewModel
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.IFpsSettingsFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.customization_fragment.IFpsCustomizationFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.install_bank_fragment.IFpsInstallBankFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.me2me_set_default_account_fragment.IMe2MeSetDefAccountFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.greetings_fragment.IGreetingsFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.loan_early_repayment_doc_fragment.ILoanEarlyRepaymentDocFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.login_fragment.ILoginFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment.IMainPageViewModel
import ru.taltavia.faktura.multibank.ui.fragment.me2me_fragment.IMe2MeRequestFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.more_fragment.partners_fragment.IPartnersFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.payment_fragment.IPaymentFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.pfm_operation_detail_fragment.IPfmOperationDetailViewModel
import ru.taltavia.faktura.multibank.ui.fragment.profile_fragment.IProfileFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.promo_item_fragment.IPromoItemFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.revoke_reason_fragment.IRevokeReasonViewModel
import ru.taltavia.faktura.multibank.ui.fragment.search_bank_fragment.ISearchBankViewModel
import ru.taltavia.faktura.multibank.ui.fragment.search_fragment.ISearchFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment.IDocumentsForSignFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.sign_document_fragment.ISignDocumentFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.signed_documents.success_sign_document_fragment.ISignDocumentSuccessFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.stories_fragment.IStoriesFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.stories_fragment.IStoryFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.subscriptions.IChargeSubscriptionViewModel
import ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.alias_fragment.IAliasFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.inta_settings_fragment.IIntraSettingsViewModel
import ru.taltavia.faktura.multibank.ui.fragment.transfer_inner_fragment.ITransferInnerViewModel
import ru.taltavia.faktura.multibank.ui.fragment.vcard_issue_doc_fragment.IVCardIssueDocFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.IWebViewFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.self_employed.ISelfEmployedWebViewFragmentViewModel

// Registers every application component as a Koin singleton in the given module.
internal object AppModuleDefinition : (ModuleDefinition) -> Unit {
    /**
     * Because the object implements (ModuleDefinition) -> Unit, it can be passed wherever a
     * function of that shape is expected, including a Kotlin lambda type that takes
     * ModuleDefinition as its receiver. Each call appends a new batch of definitions to the module
     * it is given and keeps no state of its own. Calling it twice on one module would list every
     * class twice. With allowOverride false on every entry, the second copy would not be accepted
     * as a replacement for the first.
     */
    override fun invoke(moduleDefinition: ModuleDefinition) {
        // Registers the ModuleDefinition class itself, so a lookup for that type returns the
        // single object built from appBean1's result. The declared type
        // BeanDefinition<ModuleDefinition> requires that result to produce a ModuleDefinition.
        // appBean1(moduleDefinition) is evaluated here, while invoke is still running, and only
        // its return value is kept as the factory. Koin never calls appBean1 again afterwards.
        val bean1: BeanDefinition<ModuleDefinition> =
            BeanDefinition(
                "",
                ModuleDefinition::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean1(moduleDefinition)
            )
        // Entries are appended in call order, so when invoke finishes they sit in the list in the
        // order written here. The order of creation is set by later lookups, not by this sequence,
        // because no entry is eager.
        moduleDefinition.definitions.add(bean1)
        // The function reference ::appBean2 is not invoked during registration; the compiler only
        // checks that it fits the definition parameter. Koin calls it the first time
        // IBankListInteractor is requested. Because the kind is Single, Koin keeps that result and
        // hands it to every later request.
        val bean2 =
            BeanDefinition(
                "",
                IBankListInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean2
            )
        // Every definition in this method uses the same three settings. Kind.Single gives one
        // shared instance. isEager false means nothing is built when the container starts.
        // allowOverride false means another definition for the same class and name cannot take
        // this one's place.
        moduleDefinition.definitions.add(bean2)
        // No extra types are bound to this definition. It therefore answers lookups for
        // IDefaultPayeeBank as written, not for some other interface that the produced object
        // might also implement.
        val bean3 =
            BeanDefinition(
                "",
                IDefaultPayeeBank::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean3
            )
        moduleDefinition.definitions.add(bean3)
        // Worked case: two screens both ask for IBankInteractor. The first request runs appBean4
        // once and the second gets that same object, so any state the object holds is seen by
        // both.
        val bean4 =
            BeanDefinition(
                "",
                IBankInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean4
            )
        moduleDefinition.definitions.add(bean4)
        // IBonusBalanceInteractor here and IBonusTotalInteractor next are separate registrations,
        // each with its own factory and its own singleton. Nothing in this method makes them share
        // one backing object.
        val bean5 =
            BeanDefinition(
                "",
                IBonusBalanceInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean5
            )
        moduleDefinition.definitions.add(bean5)
        val bean6 =
            BeanDefinition(
                "",
                IBonusTotalInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean6
            )
        moduleDefinition.definitions.add(bean6)
        // ICardInteractor is resolved by its interface class. Code that asks for a concrete class
        // instead finds no match among these entries.
        val bean7 =
            BeanDefinition(
                "",
                ICardInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean7
            )
        moduleDefinition.definitions.add(bean7)
        // IProductInfoInteractor, IPfmOperationInteractor and IDocViewInteractor follow the same
        // reference form. Each factory stays unexecuted until its type is first looked up.
        val bean8 =
            BeanDefinition(
                "",
                IProductInfoInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean8
            )
        moduleDefinition.definitions.add(bean8)
        val bean9 =
            BeanDefinition(
                "",
                IPfmOperationInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean9
            )
        moduleDefinition.definitions.add(bean9)
        val bean10 =
            BeanDefinition(
                "",
                IDocViewInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean10
            )
        moduleDefinition.definitions.add(bean10)
        // IRevokeInfoInteractor and ICanRevokeInteractor are two independent singletons. Their
        // relative position in the list has no effect on which is created first.
        val bean11 =
            BeanDefinition(
                "",
                IRevokeInfoInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean11
            )
        moduleDefinition.definitions.add(bean11)
        val bean12 =
            BeanDefinition(
                "",
                ICanRevokeInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean12
            )
        moduleDefinition.definitions.add(bean12)
        // This entry switches to the called form. appBean13(moduleDefinition) runs during invoke,
        // while the module is only partly filled: at this point the method has appended the twelve
        // entries above. If this call throws, invoke stops here and none of the later definitions
        // are added.
        val bean13 =
            BeanDefinition(
                "",
                INavigationBarVisibilityInterator::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean13(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean13)
        // ISearchResultListInteractor and IStoriesListInteractor return to the reference form.
        // Unlike bean13 just above, their factories do not run at registration.
        val bean14 = BeanDefinition(
            "",
            ISearchResultListInteractor::class,
            kind = Kind.Single,
            isEager = false,
            allowOverride = false,
            definition = ::appBean14
        )
        moduleDefinition.definitions.add(bean14)
        val bean15 = BeanDefinition(
            "",
            IStoriesListInteractor::class,
            kind = Kind.Single,
            isEager = false,
            allowOverride = false,
            definition = ::appBean15
        )
        moduleDefinition.definitions.add(bean15)
        // appBean16 and, next, appBean17 are each called once per invoke. Invoking this object for
        // two different modules would call each of them twice and store two separate factories.
        val bean16 =
            BeanDefinition(
                "",
                INewToolbarVisibilityInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean16(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean16)
        val bean17 =
            BeanDefinition(
                "",
                IAuthBarVisibilityInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean17(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean17)
        // ICurrentScreenTagInteractor is a Single, so one instance serves the whole container.
        // Every caller that resolves it reads and writes the same object.
        val bean18 =
            BeanDefinition(
                "",
                ICurrentScreenTagInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean18
            )
        moduleDefinition.definitions.add(bean18)
        // ILoggedInteractor is created on first request. Until then, no instance of it exists.
        val bean19 =
            BeanDefinition(
                "",
                ILoggedInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean19
            )
        moduleDefinition.definitions.add(bean19)
        // IGetMyFinancesPageInteractor uses the reference form. appBean20 is run by Koin on the
        // first lookup, not by this method.
        val bean20 =
            BeanDefinition(
                "",
                IGetMyFinancesPageInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean20
            )
        moduleDefinition.definitions.add(bean20)
        // The three Fps interactors registered here and in the next two entries are distinct
        // types, each with its own lazily built singleton.
        val bean21 =
            BeanDefinition(
                "",
                IFpsPhoneNumberInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean21
            )
        moduleDefinition.definitions.add(bean21)
        val bean22 =
            BeanDefinition(
                "",
                IFpsDefaultAccountInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean22
            )
        moduleDefinition.definitions.add(bean22)
        val bean23 =
            BeanDefinition(
                "",
                IFpsAccountListInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean23
            )
        moduleDefinition.definitions.add(bean23)
        // IAccountListInteractor is a separate registration from IFpsAccountListInteractor and,
        // further down, IIntraAccountListInteractor. A lookup for one never returns another's
        // instance.
        val bean24 =
            BeanDefinition(
                "",
                IAccountListInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean24
            )
        moduleDefinition.definitions.add(bean24)
        // ILoginResponseInteractor uses the called form. appBean25 receives the module now, when
        // twenty-four entries have been appended by this method.
        val bean25 =
            BeanDefinition(
                "",
                ILoginResponseInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean25(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean25)
        // INpdLoginInfoInteractor and IRightScenarioRateInteractor go back to the reference form,
        // so their factories run only on first lookup.
        val bean26 =
            BeanDefinition(
                "",
                INpdLoginInfoInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean26
            )
        moduleDefinition.definitions.add(bean26)
        val bean27 =
            BeanDefinition(
                "",
                IRightScenarioRateInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean27
            )
        moduleDefinition.definitions.add(bean27)
        // ISelectedBankNameInteractor here and ISelectedBankListInteractor further down are keyed
        // by different classes. Both can be registered under the same name without clashing.
        val bean28 =
            BeanDefinition(
                "",
                ISelectedBankNameInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean28
            )
        moduleDefinition.definitions.add(bean28)
        // IIntraDefaultAccountInteractor and IIntraAccountListInteractor mirror the Fps pair
        // above. They remain independent singletons.
        val bean29 =
            BeanDefinition(
                "",
                IIntraDefaultAccountInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean29
            )
        moduleDefinition.definitions.add(bean29)
        val bean30 =
            BeanDefinition(
                "",
                IIntraAccountListInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean30
            )
        moduleDefinition.definitions.add(bean30)
        // ISearchPaymentsResultInteractor is distinct from ISearchResultListInteractor registered
        // earlier. Each lookup matches only its own class.
        val bean31 =
            BeanDefinition(
                "",
                ISearchPaymentsResultInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean31
            )
        moduleDefinition.definitions.add(bean31)
        // IDocToSignListInteractor and, two entries down, IDocumentToSignInteractor are separate
        // types with separate single instances.
        val bean32 =
            BeanDefinition(
                "",
                IDocToSignListInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean32
            )
        moduleDefinition.definitions.add(bean32)
        // ILoginValueInteractor sits between the document entries. Its position does not tie it to
        // them, since creation follows lookups.
        val bean33 =
            BeanDefinition(
                "",
                ILoginValueInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean33
            )
        moduleDefinition.definitions.add(bean33)
        val bean34 =
            BeanDefinition(
                "",
                IDocumentToSignInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean34
            )
        moduleDefinition.definitions.add(bean34)
        // The four Dss interactors in this and the next three entries each get their own factory
        // and their own singleton.
        val bean35 =
            BeanDefinition(
                "",
                IDssUserInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean35
            )
        moduleDefinition.definitions.add(bean35)
        val bean36 =
            BeanDefinition(
                "",
                IDssOperationInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean36
            )
        moduleDefinition.definitions.add(bean36)
        val bean37 =
            BeanDefinition(
                "",
                IDssOperationListInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean37
            )
        moduleDefinition.definitions.add(bean37)
        val bean38 =
            BeanDefinition(
                "",
                IDssOperationHistoryListInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean38
            )
        moduleDefinition.definitions.add(bean38)
        // The name IEventInvestIntractor is used exactly as declared. Resolving a differently
        // spelled type would find no definition here.
        val bean39 =
            BeanDefinition(
                "",
                IEventInvestIntractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean39
            )
        moduleDefinition.definitions.add(bean39)
        // IPromoItemInteractor and IAliasInteractor use the reference form and are built on first
        // lookup.
        val bean40 =
            BeanDefinition(
                "",
                IPromoItemInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean40
            )
        moduleDefinition.definitions.add(bean40)
        val bean41 =
            BeanDefinition(
                "",
                IAliasInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean41
            )
        moduleDefinition.definitions.add(bean41)
        // The Me2Me request and set-default-account form interactors are registered one after the
        // other. Each keeps its own single instance for the life of the container.
        val bean42 =
            BeanDefinition(
                "",
                IMe2MeRequestFormInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean42
            )
        moduleDefinition.definitions.add(bean42)
        val bean43 =
            BeanDefinition(
                "",
                IMe2MeSetDefAccFormInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean43
            )
        moduleDefinition.definitions.add(bean43)
        val bean44 =
            BeanDefinition(
                "",
                ISelectedBankListInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean44
            )
        moduleDefinition.definitions.add(bean44)
        // IMe2MeBankListInteractor and IMe2MeMemberIdIntractor complete the Me2Me storage entries.
        // Like all the others, they are lazy singletons.
        val bean45 =
            BeanDefinition(
                "",
                IMe2MeBankListInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean45
            )
        moduleDefinition.definitions.add(bean45)
        val bean46 =
            BeanDefinition(
                "",
                IMe2MeMemberIdIntractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean46
            )
        moduleDefinition.definitions.add(bean46)
        // From here the executor interactors use the called form. appBean47, appBean48 and
        // appBean49 each receive the module during invoke. A throw from any of them leaves every
        // later entry unregistered.
        val bean47 =
            BeanDefinition(
                "",
                IGetDssDataInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean47(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean47)
        // IClearDataInteractor is a Single like the rest. A lookup for it returns the same object
        // to every caller.
        val bean48 =
            BeanDefinition(
                "",
                IClearDataInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean48(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean48)
        val bean49 =
            BeanDefinition(
                "",
                IGetTokenForInvestInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean49(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean49)
        // View models begin here. They are still Kind.Single, so a screen that is closed and
        // opened again receives the instance created on its first use, with whatever state that
        // instance kept, rather than a new one.
        val bean50 = BeanDefinition(
            "",
            ISearchBankViewModel::class,
            kind = Kind.Single,
            isEager = false,
            allowOverride = false,
            definition = appBean50(moduleDefinition)
        )
        moduleDefinition.definitions.add(bean50)
        // IFpsViewModel's factory comes from appBean51(moduleDefinition), evaluated now. Only the
        // returned factory is stored, and Koin runs it on the first lookup.
        val bean51 =
            BeanDefinition(
                "",
                IFpsViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean51(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean51)
        val bean52 =
            BeanDefinition(
                "",
                IPfmOperationDetailViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean52(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean52)
        // IStatesDialogViewModel comes from the ui.dialog package. It is still a container-wide
        // singleton, so every dialog that resolves it shares one instance.
        val bean53 =
            BeanDefinition(
                "",
                IStatesDialogViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean53(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean53)
        val bean54 =
            BeanDefinition(
                "",
                ICardDetailViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean54(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean54)
        // Worked case for ITransferInnerViewModel: the first lookup builds one instance and later
        // lookups return it. If three fragments resolve it, all three hold the same object.
        val bean55 = BeanDefinition(
            "",
            ITransferInnerViewModel::class,
            kind = Kind.Single,
            isEager = false,
            allowOverride = false,
            definition = appBean55(moduleDefinition)
        )
        moduleDefinition.definitions.add(bean55)
        val bean56 =
            BeanDefinition(
                "",
                IBonusesViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean56(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean56)
        // IAbstractFinancesViewModel is registered by its interface like the others. A lookup for
        // an implementing class will not match this entry.
        val bean57 =
            BeanDefinition(
                "",
                IAbstractFinancesViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean57(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean57)
        val bean58 =
            BeanDefinition(
                "",
                IMainPageViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean58(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean58)
        // IRevokeReasonViewModel, ILoanEarlyRepaymentDocFragmentViewModel and
        // IVCardIssueDocFragmentViewModel are each built by a factory obtained at registration
        // time from their appBean call.
        val bean59 = BeanDefinition(
            "",
            IRevokeReasonViewModel::class,
            kind = Kind.Single,
            isEager = false,
            allowOverride = false,
            definition = appBean59(moduleDefinition)
        )
        moduleDefinition.definitions.add(bean59)
        val bean60 = BeanDefinition(
            "",
            ILoanEarlyRepaymentDocFragmentViewModel::class,
            kind = Kind.Single,
            isEager = false,
            allowOverride = false,
            definition = appBean60(moduleDefinition)
        )
        moduleDefinition.definitions.add(bean60)
        val bean61 = BeanDefinition(
            "",
            IVCardIssueDocFragmentViewModel::class,
            kind = Kind.Single,
            isEager = false,
            allowOverride = false,
            definition = appBean61(moduleDefinition)
        )
        moduleDefinition.definitions.add(bean61)
        // IMainActivityViewModel and, a few entries later, IBaseActivityViewModel come from
        // ui.activity. They are separate registrations, so each has its own instance.
        val bean62 =
            BeanDefinition(
                "",
                IMainActivityViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean62(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean62)
        val bean63 =
            BeanDefinition(
                "",
                ISearchFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean63(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean63)
        // IStoriesFragmentViewModel and IStoryFragmentViewModel share a package but not a
        // definition. Each type resolves to its own singleton.
        val bean64 =
            BeanDefinition(
                "",
                IStoriesFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean64(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean64)
        val bean65 =
            BeanDefinition(
                "",
                IBaseActivityViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean65(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean65)
        val bean66 =
            BeanDefinition(
                "",
                IGreetingsFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean66(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean66)
        val bean67 =
            BeanDefinition(
                "",
                IStoryFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean67(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean67)
        val bean68 =
            BeanDefinition(
                "",
                IPartnersFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean68(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean68)
        // ILoginFragmentViewModel's builder is called here with the module. At this point this
        // method has appended sixty-eight entries.
        val bean69 =
            BeanDefinition(
                "",
                ILoginFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean69(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean69)
        // ISelfEmployedWebViewFragmentViewModel and, further down, IWebViewFragmentViewModel are
        // separate types. Resolving one never yields the other's instance.
        val bean70 = BeanDefinition(
            "",
            ISelfEmployedWebViewFragmentViewModel::class,
            kind = Kind.Single,
            isEager = false,
            allowOverride = false,
            definition = appBean70(moduleDefinition)
        )
        moduleDefinition.definitions.add(bean70)
        val bean71 = BeanDefinition(
            "",
            IPaymentFragmentViewModel::class,
            kind = Kind.Single,
            isEager = false,
            allowOverride = false,
            definition = appBean71(moduleDefinition)
        )
        moduleDefinition.definitions.add(bean71)
        // IConfirmedPaymentFragmentViewModel follows IPaymentFragmentViewModel in the list. Each
        // is created independently when first requested.
        val bean72 =
            BeanDefinition(
                "",
                IConfirmedPaymentFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean72(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean72)
        val bean73 =
            BeanDefinition(
                "",
                IWebViewFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean73(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean73)
        val bean74 =
            BeanDefinition(
                "",
                IProfileFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean74(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean74)
        // The three signed-document view models registered here and in the next two entries each
        // come from their own appBean call made during invoke.
        val bean75 =
            BeanDefinition(
                "",
                IDocumentsForSignFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean75(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean75)
        val bean76 =
            BeanDefinition(
                "",
                ISignDocumentFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean76(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean76)
        val bean77 =
            BeanDefinition(
                "",
                ISignDocumentSuccessFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean77(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean77)
        val bean78 =
            BeanDefinition(
                "",
                IPromoItemFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean78(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean78)
        // IDownloadFinevestFragmentViewModel is the only view model in this method passed as a
        // function reference. appBean79 is therefore not run during invoke, unlike the builders of
        // the surrounding view models.
        val bean79 =
            BeanDefinition(
                "",
                IDownloadFinevestFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean79
            )
        moduleDefinition.definitions.add(bean79)
        val bean80 =
            BeanDefinition(
                "",
                IAliasFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean80(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean80)
        // The Me2Me request and set-default-account view models are registered beside the Fps
        // settings view models. All of them use the called form.
        val bean81 =
            BeanDefinition(
                "",
                IMe2MeRequestFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean81(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean81)
        val bean82 =
            BeanDefinition(
                "",
                IMe2MeSetDefAccountFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean82(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean82)
        val bean83 =
            BeanDefinition(
                "",
                IFpsSettingsFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean83(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean83)
        val bean84 =
            BeanDefinition(
                "",
                IFpsInstallBankFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean84(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean84)
        val bean85 =
            BeanDefinition(
                "",
                IFpsCustomizationFragmentViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean85(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean85)
        // IIntraSettingsViewModel is the last entry in this run of called-form view models, which
        // started with bean80.
        val bean86 =
            BeanDefinition(
                "",
                IIntraSettingsViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean86(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean86)
        // IPhoneTransferSaveInteractor, IMainPageInfoInteractor and INotesInteractor return to
        // storage interactors with the reference form. Sitting after the view models does not
        // delay or speed up their creation.
        val bean87 =
            BeanDefinition(
                "",
                IPhoneTransferSaveInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean87
            )
        moduleDefinition.definitions.add(bean87)
        val bean88 =
            BeanDefinition(
                "",
                IMainPageInfoInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean88
            )
        moduleDefinition.definitions.add(bean88)
        val bean89 =
            BeanDefinition(
                "",
                INotesInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean89
            )
        moduleDefinition.definitions.add(bean89)
        // IChargeSubscriptionViewModel uses the called form. appBean90 runs now, between two
        // reference-form interactor entries.
        val bean90 =
            BeanDefinition(
                "",
                IChargeSubscriptionViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean90(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean90)
        // IProductShowcaseInteractor, IPaymentForServicesInteractor,
        // IFingerprintOnDisplayInteractor and IAndroidPayInteractor are all lazy references, built
        // on first lookup.
        val bean91 =
            BeanDefinition(
                "",
                IProductShowcaseInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean91
            )
        moduleDefinition.definitions.add(bean91)
        val bean92 =
            BeanDefinition(
                "",
                IPaymentForServicesInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean92
            )
        moduleDefinition.definitions.add(bean92)
        val bean93 =
            BeanDefinition(
                "",
                IFingerprintOnDisplayInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean93
            )
        moduleDefinition.definitions.add(bean93)
        val bean94 =
            BeanDefinition(
                "",
                IAndroidPayInteractor::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean94
            )
        moduleDefinition.definitions.add(bean94)
        // IAndroidPayViewModel is imported from the api.tapandpay package rather than ui. Its
        // factory is still obtained by calling appBean95 during invoke.
        val bean95 =
            BeanDefinition(
                "",
                IAndroidPayViewModel::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = appBean95(moduleDefinition)
            )
        moduleDefinition.definitions.add(bean95)
        // ApiProvider is registered last. Any factory that resolves it when an instance is first
        // requested still finds it, because that happens after invoke has appended every
        // definition.
        val bean96 =
            BeanDefinition(
                "",
                ApiProvider::class,
                kind = Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = ::appBean96
            )
        // After this add, the method has appended all 96 entries. invoke returns nothing, so the
        // only sign of a failed called-form builder above is the exception propagating out of
        // invoke.
        moduleDefinition.definitions.add(bean96)
    }

}
