/*
 * Declares the application's Koin module and the appBean functions that adapt each bean's helper
 * object into a function Koin can call. Two shapes occur. In the first, a function takes the
 * ParameterList and forwards it to a helper object, so nothing exists until a bean is requested.
 * In the second, a function takes the ModuleDefinition, constructs a helper from it at once, and
 * returns that helper's bound invoke as a (ParameterList) -> T. That helper is then shared by
 * every bean the returned function later produces.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.module.Module
import org.koin.dsl.module.module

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

/**
 * The application's Koin module: every bean that AppModuleDefinition registers.
 */
@JvmField
val appModule: Module = module(definition = AppModuleDefinition)

// The definitions of the beans, in the order of AppModuleDefinition; each hands the work to its factory.
fun appBean1(moduleDefinition: ModuleDefinition): (ParameterList) -> ModuleDefinition = ModuleParameterLambda(moduleDefinition)::invoke
/**
 * Hands the Koin parameters to BankListInteractorFactory as received and returns its bean typed as
 * IBankListInteractor.
 */
fun appBean2(parameters: ParameterList): IBankListInteractor = BankListInteractorFactory.invoke(parameters)
/**
 * DefaultPayeeBankFactory never reads the parameters, so every resolution produces a separate
 * DefaultPayeeBank.
 */
fun appBean3(parameters: ParameterList): IDefaultPayeeBank = DefaultPayeeBankFactory.invoke(parameters)
/**
 * Two resolutions through this function give two distinct BankInteractor objects, since the
 * factory constructs one per call.
 */
fun appBean4(parameters: ParameterList): IBankInteractor = BankInteractorFactory.invoke(parameters)
/**
 * Callers see only the IBonusBalanceInteractor contract, whatever concrete class the factory
 * returns.
 */
fun appBean5(parameters: ParameterList): IBonusBalanceInteractor = BonusBalanceInteractorFactory.invoke(parameters)
/**
 * Same direct-forwarding shape as the bonus balance bean, returning IBonusTotalInteractor.
 */
fun appBean6(parameters: ParameterList): IBonusTotalInteractor = BonusTotalInteractorFactory.invoke(parameters)
/**
 * CardInteractorDefinition is called like the factory objects: directly, with the parameters and
 * no module definition.
 */
fun appBean7(parameters: ParameterList): ICardInteractor = CardInteractorDefinition.invoke(parameters)
/**
 * ProductInfoInteractorDefinition follows the same direct shape, so nothing is created before the
 * bean is requested.
 */
fun appBean8(parameters: ParameterList): IProductInfoInteractor = ProductInfoInteractorDefinition.invoke(parameters)
/**
 * Nothing is cached here; each call reaches PfmOperationInteractorFactory afresh with the given
 * parameters.
 */
fun appBean9(parameters: ParameterList): IPfmOperationInteractor = PfmOperationInteractorFactory.invoke(parameters)
/**
 * The document view bean comes straight from DocViewInteractorFactory with the caller's
 * parameters.
 */
fun appBean10(parameters: ParameterList): IDocViewInteractor = DocViewInteractorFactory.invoke(parameters)
/**
 * Direct forward to RevokeInfoInteractorFactory, with the result exposed as IRevokeInfoInteractor.
 */
fun appBean11(parameters: ParameterList): IRevokeInfoInteractor = RevokeInfoInteractorFactory.invoke(parameters)
/**
 * Companion to the revoke info bean above, and also a plain parameter forward.
 */
fun appBean12(parameters: ParameterList): ICanRevokeInteractor = CanRevokeInteractorFactory.invoke(parameters)
/**
 * The factory is constructed when appBean13 runs and is bound into the returned reference. Calling
 * appBean13 twice makes two factories; calling its result twice reuses one.
 */
fun appBean13(moduleDefinition: ModuleDefinition): (ParameterList) -> INavigationBarVisibilityInterator = NavigationBarVisibilityInteratorFactory(moduleDefinition)::invoke
/**
 * Search results come from SearchResultListInteractorFactory, with the parameters passed
 * unchanged.
 */
fun appBean14(parameters: ParameterList): ISearchResultListInteractor = SearchResultListInteractorFactory.invoke(parameters)
/**
 * Stories list bean, forwarded straight to its factory object.
 */
fun appBean15(parameters: ParameterList): IStoriesListInteractor = StoriesListInteractorFactory.invoke(parameters)
/**
 * Like appBean13, the toolbar factory receives this moduleDefinition at creation and serves every
 * later request from that one instance.
 */
fun appBean16(moduleDefinition: ModuleDefinition): (ParameterList) -> INewToolbarVisibilityInteractor = NewToolbarVisibilityInteractorFactory(moduleDefinition)::invoke
/**
 * Same bound-reference shape for the auth bar: the factory exists before any ParameterList is
 * supplied.
 */
fun appBean17(moduleDefinition: ModuleDefinition): (ParameterList) -> IAuthBarVisibilityInteractor = AuthBarVisibilityInteractorFactory(moduleDefinition)::invoke
/**
 * Screen tag bean, returned directly from CurrentScreenTagInteractorFactory.
 */
fun appBean18(parameters: ParameterList): ICurrentScreenTagInteractor = CurrentScreenTagInteractorFactory.invoke(parameters)
/**
 * Parameters pass untouched to LoggedInteractorFactory.
 */
fun appBean19(parameters: ParameterList): ILoggedInteractor = LoggedInteractorFactory.invoke(parameters)
/**
 * The finances page bean is produced per call by its factory; this file holds no instance.
 */
fun appBean20(parameters: ParameterList): IGetMyFinancesPageInteractor = GetMyFinancesPageInteractorFactory.invoke(parameters)
/**
 * First of three FPS beans, all of them plain parameter forwards.
 */
fun appBean21(parameters: ParameterList): IFpsPhoneNumberInteractor = FpsPhoneNumberInteractorFactory.invoke(parameters)
/**
 * Default FPS account bean, forwarded to FpsDefaultAccountInteractorFactory.
 */
fun appBean22(parameters: ParameterList): IFpsDefaultAccountInteractor = FpsDefaultAccountInteractorFactory.invoke(parameters)
/**
 * FPS account list bean, forwarded the same way.
 */
fun appBean23(parameters: ParameterList): IFpsAccountListInteractor = FpsAccountListInteractorFactory.invoke(parameters)
/**
 * General account list bean from AccountListInteractorFactory, kept apart from the FPS and intra
 * account lists.
 */
fun appBean24(parameters: ParameterList): IAccountListInteractor = AccountListInteractorFactory.invoke(parameters)
/**
 * LoginResponseInteractorFactory is built from the module definition here, and the returned
 * function passes every request to that instance's invoke.
 */
fun appBean25(moduleDefinition: ModuleDefinition): (ParameterList) -> ILoginResponseInteractor = LoginResponseInteractorFactory(moduleDefinition)::invoke
/**
 * Direct forward to NpdLoginInfoInteractorFactory.
 */
fun appBean26(parameters: ParameterList): INpdLoginInfoInteractor = NpdLoginInfoInteractorFactory.invoke(parameters)
/**
 * Direct forward to RightScenarioRateInteractorFactory, typed as IRightScenarioRateInteractor.
 */
fun appBean27(parameters: ParameterList): IRightScenarioRateInteractor = RightScenarioRateInteractorFactory.invoke(parameters)
/**
 * Selected bank name bean; appBean44 supplies the selected bank list.
 */
fun appBean28(parameters: ParameterList): ISelectedBankNameInteractor = SelectedBankNameInteractorFactory.invoke(parameters)
/**
 * Each call yields a new IntraDefaultAccountIntreactor, which callers see as
 * IIntraDefaultAccountInteractor.
 */
fun appBean29(parameters: ParameterList): IIntraDefaultAccountInteractor = IntraDefaultAccountIntreactorFactory.invoke(parameters)
/**
 * IntraAccountListInteractorFactory builds a fresh IntraAccountListInteractor per call and ignores
 * the parameters.
 */
fun appBean30(parameters: ParameterList): IIntraAccountListInteractor = IntraAccountListInteractorFactory.invoke(parameters)
/**
 * Payment search results bean, forwarded to SearchPaymentsResultInteractorFactory.
 */
fun appBean31(parameters: ParameterList): ISearchPaymentsResultInteractor = SearchPaymentsResultInteractorFactory.invoke(parameters)
/**
 * A new DocToSignListInteractor each time; its factory does not consult the parameters.
 */
fun appBean32(parameters: ParameterList): IDocToSignListInteractor = DocToSignListInteractorFactory.invoke(parameters)
/**
 * A new LoginValueInteractor per resolution, so two holders never share one instance through this
 * bean.
 */
fun appBean33(parameters: ParameterList): ILoginValueInteractor = LoginValueInteractorFactory.invoke(parameters)
/**
 * A new DocumentToSignInteractor per call, from its parameter-ignoring factory.
 */
fun appBean34(parameters: ParameterList): IDocumentToSignInteractor = DocumentToSignInteractorFactory.invoke(parameters)
/**
 * First of appBean35 to appBean38, each of which builds a new instance per call regardless of
 * parameters.
 */
fun appBean35(parameters: ParameterList): IDssUserInteractor = DssUserInteractorFactory.invoke(parameters)
/**
 * A new DssOperationInteractor on every call.
 */
fun appBean36(parameters: ParameterList): IDssOperationInteractor = DssOperationInteractorFactory.invoke(parameters)
/**
 * A new DssOperationListInteractor on every call, separate from the history list bean below.
 */
fun appBean37(parameters: ParameterList): IDssOperationListInteractor = DssOperationListInteractorFactory.invoke(parameters)
/**
 * A new DssOperationHistoryListInteractor on every call.
 */
fun appBean38(parameters: ParameterList): IDssOperationHistoryListInteractor = DssOperationHistoryListInteractorFactory.invoke(parameters)
/**
 * A new EventInvestIntractor per call, returned as IEventInvestIntractor.
 */
fun appBean39(parameters: ParameterList): IEventInvestIntractor = EventInvestIntractorFactory.invoke(parameters)
/**
 * Promo item bean, forwarded to PromoItemInteractorFactory.
 */
fun appBean40(parameters: ParameterList): IPromoItemInteractor = PromoItemInteractorFactory.invoke(parameters)
/**
 * AliasInteractorFactory makes a new AliasInteractor each time this runs.
 */
fun appBean41(parameters: ParameterList): IAliasInteractor = AliasInteractorFactory.invoke(parameters)
/**
 * A new Me2MeRequestFormInteractor per call; its factory ignores the parameters.
 */
fun appBean42(parameters: ParameterList): IMe2MeRequestFormInteractor = Me2MeRequestFormInteractorFactory.invoke(parameters)
/**
 * A new Me2MeSetDefAccFormInteractor per call, with the parameters likewise ignored.
 */
fun appBean43(parameters: ParameterList): IMe2MeSetDefAccFormInteractor = Me2MeSetDefAccFormInteractorFactory.invoke(parameters)
/**
 * Selected bank list bean, forwarded to its factory with the parameters as given.
 */
fun appBean44(parameters: ParameterList): ISelectedBankListInteractor = SelectedBankListInteractorFactory.invoke(parameters)
/**
 * A new Me2MeBankListInteractor per call.
 */
fun appBean45(parameters: ParameterList): IMe2MeBankListInteractor = Me2MeBankListInteractorFactory.invoke(parameters)
/**
 * A new Me2MeMemberIdIntractor per call, typed as IMe2MeMemberIdIntractor.
 */
fun appBean46(parameters: ParameterList): IMe2MeMemberIdIntractor = Me2MeMemberIdIntractorFactory.invoke(parameters)
/**
 * The executor-package beans, appBean47 to appBean49, all use the bound shape: the factory is made
 * from this moduleDefinition when appBean47 is called.
 */
fun appBean47(moduleDefinition: ModuleDefinition): (ParameterList) -> IGetDssDataInteractor = GetDssDataInteractorFactory(moduleDefinition)::invoke
/**
 * ClearDataInteractorFactory likewise exists before the first request and is reused by each one.
 */
fun appBean48(moduleDefinition: ModuleDefinition): (ParameterList) -> IClearDataInteractor = ClearDataInteractorFactory(moduleDefinition)::invoke
/**
 * Same bound shape for the invest token bean.
 */
fun appBean49(moduleDefinition: ModuleDefinition): (ParameterList) -> IGetTokenForInvestInteractor = GetTokenForInvestInteractorFactory(moduleDefinition)::invoke
/**
 * From here on, the view model beans mostly take the module definition; this one binds
 * SearchBankViewModelFactory's invoke.
 */
fun appBean50(moduleDefinition: ModuleDefinition): (ParameterList) -> ISearchBankViewModel = SearchBankViewModelFactory(moduleDefinition)::invoke
/**
 * The FPS view model factory is created once per appBean51 call.
 */
fun appBean51(moduleDefinition: ModuleDefinition): (ParameterList) -> IFpsViewModel = FpsViewModelFactory(moduleDefinition)::invoke
/**
 * Bound reference to a PfmOperationDetailViewModelFactory built from moduleDefinition.
 */
fun appBean52(moduleDefinition: ModuleDefinition): (ParameterList) -> IPfmOperationDetailViewModel = PfmOperationDetailViewModelFactory(moduleDefinition)::invoke
/**
 * Dialog view model, using the same bound-factory shape as the fragment view models.
 */
fun appBean53(moduleDefinition: ModuleDefinition): (ParameterList) -> IStatesDialogViewModel = StatesDialogViewModelFactory(moduleDefinition)::invoke
/**
 * Card detail view model factory, built here and reused by the returned function.
 */
fun appBean54(moduleDefinition: ModuleDefinition): (ParameterList) -> ICardDetailViewModel = CardDetailViewModelFactory(moduleDefinition)::invoke
/**
 * Bound invoke of TransferInnerViewModelFactory.
 */
fun appBean55(moduleDefinition: ModuleDefinition): (ParameterList) -> ITransferInnerViewModel = TransferInnerViewModelFactory(moduleDefinition)::invoke
/**
 * Bound invoke of BonusesViewModelFactory.
 */
fun appBean56(moduleDefinition: ModuleDefinition): (ParameterList) -> IBonusesViewModel = BonusesViewModelFactory(moduleDefinition)::invoke
/**
 * Typed as IAbstractFinancesViewModel and built through its own factory, like the others.
 */
fun appBean57(moduleDefinition: ModuleDefinition): (ParameterList) -> IAbstractFinancesViewModel = AbstractFinancesViewModelFactory(moduleDefinition)::invoke
/**
 * Main page view model; its factory receives the moduleDefinition passed here.
 */
fun appBean58(moduleDefinition: ModuleDefinition): (ParameterList) -> IMainPageViewModel = MainPageViewModelFactory(moduleDefinition)::invoke
/**
 * Revoke reason view model, in the bound shape.
 */
fun appBean59(moduleDefinition: ModuleDefinition): (ParameterList) -> IRevokeReasonViewModel = RevokeReasonViewModelFactory(moduleDefinition)::invoke
/**
 * LoanEarlyRepaymentDocFragmentViewModelFactory, created here from moduleDefinition.
 */
fun appBean60(moduleDefinition: ModuleDefinition): (ParameterList) -> ILoanEarlyRepaymentDocFragmentViewModel = LoanEarlyRepaymentDocFragmentViewModelFactory(moduleDefinition)::invoke
/**
 * VCardIssueDocFragmentViewModelFactory, created here from moduleDefinition.
 */
fun appBean61(moduleDefinition: ModuleDefinition): (ParameterList) -> IVCardIssueDocFragmentViewModel = VCardIssueDocFragmentViewModelFactory(moduleDefinition)::invoke
/**
 * Activity-level view model, built through the same bound factory shape as the fragment ones.
 */
fun appBean62(moduleDefinition: ModuleDefinition): (ParameterList) -> IMainActivityViewModel = MainActivityViewModelFactory(moduleDefinition)::invoke
/**
 * Search fragment view model, separate from the search bank view model of appBean50.
 */
fun appBean63(moduleDefinition: ModuleDefinition): (ParameterList) -> ISearchFragmentViewModel = SearchFragmentViewModelFactory(moduleDefinition)::invoke
/**
 * Stories fragment view model; the single story one is appBean67.
 */
fun appBean64(moduleDefinition: ModuleDefinition): (ParameterList) -> IStoriesFragmentViewModel = StoriesFragmentViewModelFactory(moduleDefinition)::invoke
/**
 * Base activity view model factory, bound to this moduleDefinition.
 */
fun appBean65(moduleDefinition: ModuleDefinition): (ParameterList) -> IBaseActivityViewModel = BaseActivityViewModelFactory(moduleDefinition)::invoke
/**
 * Greetings fragment view model factory, bound to this moduleDefinition.
 */
fun appBean66(moduleDefinition: ModuleDefinition): (ParameterList) -> IGreetingsFragmentViewModel = GreetingsFragmentViewModelFactory(moduleDefinition)::invoke
/**
 * The helper objects from here are named Definition rather than Factory, but they are constructed
 * and bound in exactly the same way.
 */
fun appBean67(moduleDefinition: ModuleDefinition): (ParameterList) -> IStoryFragmentViewModel = StoryFragmentViewModelDefinition(moduleDefinition)::invoke
/**
 * Partners fragment view model, built the same way.
 */
fun appBean68(moduleDefinition: ModuleDefinition): (ParameterList) -> IPartnersFragmentViewModel = PartnersFragmentViewModelDefinition(moduleDefinition)::invoke
/**
 * Login fragment view model, bound to a LoginFragmentViewModelDefinition built here.
 */
fun appBean69(moduleDefinition: ModuleDefinition): (ParameterList) -> ILoginFragmentViewModel = LoginFragmentViewModelDefinition(moduleDefinition)::invoke
/**
 * Self-employed web view model; the general web view one is appBean73.
 */
fun appBean70(moduleDefinition: ModuleDefinition): (ParameterList) -> ISelfEmployedWebViewFragmentViewModel = SelfEmployedWebViewFragmentViewModelDefinition(moduleDefinition)::invoke
/**
 * Payment fragment view model definition, created once per appBean71 call.
 */
fun appBean71(moduleDefinition: ModuleDefinition): (ParameterList) -> IPaymentFragmentViewModel = PaymentFragmentViewModelDefinition(moduleDefinition)::invoke
/**
 * Confirmed payment view model, in the bound shape.
 */
fun appBean72(moduleDefinition: ModuleDefinition): (ParameterList) -> IConfirmedPaymentFragmentViewModel = ConfirmedPaymentFragmentViewModelDefinition(moduleDefinition)::invoke
/**
 * General web view model definition, bound to moduleDefinition.
 */
fun appBean73(moduleDefinition: ModuleDefinition): (ParameterList) -> IWebViewFragmentViewModel = WebViewFragmentViewModelDefinition(moduleDefinition)::invoke
/**
 * Profile fragment view model definition, bound to moduleDefinition.
 */
fun appBean74(moduleDefinition: ModuleDefinition): (ParameterList) -> IProfileFragmentViewModel = ProfileFragmentViewModelDefinition(moduleDefinition)::invoke
/**
 * DocumentsForSignFragmentDefinition is built here, and the returned function yields
 * IDocumentsForSignFragmentViewModel.
 */
fun appBean75(moduleDefinition: ModuleDefinition): (ParameterList) -> IDocumentsForSignFragmentViewModel = DocumentsForSignFragmentDefinition(moduleDefinition)::invoke
/**
 * Sign document view model definition, in the bound shape.
 */
fun appBean76(moduleDefinition: ModuleDefinition): (ParameterList) -> ISignDocumentFragmentViewModel = SignDocumentFragmentDefinition(moduleDefinition)::invoke
/**
 * Sign document success view model definition, in the bound shape.
 */
fun appBean77(moduleDefinition: ModuleDefinition): (ParameterList) -> ISignDocumentSuccessFragmentViewModel = SignDocumentSuccessFragmentDefinition(moduleDefinition)::invoke
/**
 * Promo item fragment view model definition, in the bound shape.
 */
fun appBean78(moduleDefinition: ModuleDefinition): (ParameterList) -> IPromoItemFragmentViewModel = PromoItemFragmentDefinition(moduleDefinition)::invoke
/**
 * The one view model bean in this list built straight from the parameters, with no module
 * definition and nothing created ahead of the request.
 */
fun appBean79(parameters: ParameterList): IDownloadFinevestFragmentViewModel = DownloadFinevestFragmentDefinition.invoke(parameters)
/**
 * Alias fragment view model, back to the bound shape.
 */
fun appBean80(moduleDefinition: ModuleDefinition): (ParameterList) -> IAliasFragmentViewModel = AliasFragmentDefinition(moduleDefinition)::invoke
/**
 * Me2Me request view model factory, bound to moduleDefinition.
 */
fun appBean81(moduleDefinition: ModuleDefinition): (ParameterList) -> IMe2MeRequestFragmentViewModel = Me2MeRequestFragmentViewModelFactory(moduleDefinition)::invoke
/**
 * Me2MeSetDefAccountFragmentViewModelFactory, built here and bound.
 */
fun appBean82(moduleDefinition: ModuleDefinition): (ParameterList) -> IMe2MeSetDefAccountFragmentViewModel = Me2MeSetDefAccountFragmentViewModelFactory(moduleDefinition)::invoke
/**
 * FPS settings view model factory, bound. Its imports place appBean84 and appBean85 under the same
 * settings package.
 */
fun appBean83(moduleDefinition: ModuleDefinition): (ParameterList) -> IFpsSettingsFragmentViewModel = FpsSettingsFragmentViewModelFactory(moduleDefinition)::invoke
/**
 * Install bank view model factory, bound.
 */
fun appBean84(moduleDefinition: ModuleDefinition): (ParameterList) -> IFpsInstallBankFragmentViewModel = FpsInstallBankFragmentViewModelFactory(moduleDefinition)::invoke
/**
 * Customization view model factory, bound.
 */
fun appBean85(moduleDefinition: ModuleDefinition): (ParameterList) -> IFpsCustomizationFragmentViewModel = FpsCustomizationFragmentViewModelFactory(moduleDefinition)::invoke
/**
 * Intra settings view model factory, bound to moduleDefinition.
 */
fun appBean86(moduleDefinition: ModuleDefinition): (ParameterList) -> IIntraSettingsViewModel = IntraSettingsViewModelFactory(moduleDefinition)::invoke
/**
 * The parameter-forward shape resumes for the phone transfer save interactor.
 */
fun appBean87(parameters: ParameterList): IPhoneTransferSaveInteractor = PhoneTransferSaveInteractorFactory.invoke(parameters)
/**
 * Main page info bean, forwarded directly.
 */
fun appBean88(parameters: ParameterList): IMainPageInfoInteractor = MainPageInfoInteractorFactory.invoke(parameters)
/**
 * Notes bean, forwarded directly to NotesInteractorFactory.
 */
fun appBean89(parameters: ParameterList): INotesInteractor = NotesInteractorFactory.invoke(parameters)
/**
 * ChargeSubscriptionViewModelFactory, bound to moduleDefinition.
 */
fun appBean90(moduleDefinition: ModuleDefinition): (ParameterList) -> IChargeSubscriptionViewModel = ChargeSubscriptionViewModelFactory(moduleDefinition)::invoke
/**
 * Product showcase bean, forwarded directly.
 */
fun appBean91(parameters: ParameterList): IProductShowcaseInteractor = ProductShowcaseInteractorFactory.invoke(parameters)
/**
 * Payment for services bean, forwarded directly.
 */
fun appBean92(parameters: ParameterList): IPaymentForServicesInteractor = PaymentForServicesInteractorFactory.invoke(parameters)
/**
 * Fingerprint-on-display bean, forwarded directly.
 */
fun appBean93(parameters: ParameterList): IFingerprintOnDisplayInteractor = FingerprintOnDisplayInteractorFactory.invoke(parameters)
/**
 * Pay interactor, forwarded directly; its view model counterpart in appBean95 uses the bound
 * shape.
 */
fun appBean94(parameters: ParameterList): IAndroidPayInteractor = AndroidPayInteractorFactory.invoke(parameters)
/**
 * AndroidPayViewModelFactory is built here; its interface comes from the api.tapandpay package,
 * not from ui.
 */
fun appBean95(moduleDefinition: ModuleDefinition): (ParameterList) -> IAndroidPayViewModel = AndroidPayViewModelFactory(moduleDefinition)::invoke
/**
 * Last bean. Its declared type is ApiProvider, taken from the network package rather than an
 * I-prefixed interface.
 */
fun appBean96(parameters: ParameterList): ApiProvider = ApiProviderFactory.invoke(parameters)
