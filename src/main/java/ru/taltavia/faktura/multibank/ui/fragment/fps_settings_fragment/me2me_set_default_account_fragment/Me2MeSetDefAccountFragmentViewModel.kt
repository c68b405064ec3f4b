/*
 * Loads a form for the currently selected bank from the API and spreads it across shared
 * interactors, which every LiveData getter reads back as a stream. getForm pushes the form, bank
 * list and selected banks into those interactors. showDialogData combines selected banks, all
 * banks and a member id, and uses the isDataUpdated flag to look the member up once per successful
 * load. Errors and progress go through PublishSubjects, so values emitted while no LiveData
 * observer is active are lost. onDestroy cancels pending requests and empties the selected-bank
 * list.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.me2me_set_default_account_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.net.SocketTimeoutException

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.BankSelectItem
import ru.taltavia.faktura.multibank.model.InfoBlock
import ru.taltavia.faktura.multibank.model.Me2MeSetDefAccForm
import ru.taltavia.faktura.multibank.model.forms.SelectItem
import ru.taltavia.faktura.multibank.network.ApiProvider
import ru.taltavia.faktura.multibank.network.ApiResponse
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IBankListInteractor
import ru.taltavia.faktura.multibank.storage.IMe2MeMemberIdIntractor
import ru.taltavia.faktura.multibank.storage.IMe2MeSetDefAccFormInteractor
import ru.taltavia.faktura.multibank.storage.ISelectedBankListInteractor
import ru.taltavia.faktura.network.exception.CustomRequestException

class Me2MeSetDefAccountFragmentViewModel(
    private val bankListInteractor: IBankListInteractor,
    private val selectedBankListInteractor: ISelectedBankListInteractor,
    private val me2MeSetDefAccFormInteractor: IMe2MeSetDefAccFormInteractor,
    private val accountListInteractor: IAccountListInteractor,
    private val me2MeMemberIdIntractor: IMe2MeMemberIdIntractor
) : IMe2MeSetDefAccountFragmentViewModel {

    /**
     * Set only after a successful form load and reset by the first showDialogData emission, so the
     * member lookup runs once per load.
     */
    private var isDataUpdated = false
    private var compositeDisposable = CompositeDisposable()
    private var customError: PublishSubject<CustomRequestException> = PublishSubject.create()
    private var progress: PublishSubject<Boolean> = PublishSubject.create()

    override fun onDestroy() {
        // A disposed CompositeDisposable disposes anything added later, so a fresh one is created
        // to let getForm work after onDestroy.
        compositeDisposable.dispose()
        compositeDisposable = CompositeDisposable()
        // Also makes listVisibility emit false.
        selectedBankListInteractor.update(listOf())
    }

    override fun getForm() {
        val externalParams = ApiProvider.generateCommonInfo()
        // The request carries the common parameters plus the selected bank id as a string.
        externalParams["bankId"] = BanksHelper.getSelectedBankId().toString()

        val disposable = ApiProvider.get().getMe2MeSetDefAccForm(externalParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // The subscribe lambda is skipped on error, so progress is switched off here.
                progress.onNext(false)
                // A timeout yields code -505 and any other failure yields -101.
                if (it is SocketTimeoutException) {
                    customError.onNext(CustomRequestException(-505))
                } else {
                    customError.onNext(CustomRequestException(-101))
                }
            }.onErrorResumeNext(Observable.empty())
            .subscribe { response: ApiResponse<Me2MeSetDefAccForm> ->
                when (response.resultCode) {
                    // Result code 0 is treated as success; any other code goes to ErrorHandler.
                    0 -> {
                        val me2MeSetDefAccForm = response.`object`
                        me2MeSetDefAccFormInteractor.update(me2MeSetDefAccForm)
                        bankListInteractor.update(me2MeSetDefAccForm.banks)
                        // The flag is set before the selected-bank update, so any combineLatest
                        // emission triggered by that update already sees it as true.
                        isDataUpdated = true
                        // A null selectedBanks becomes an empty list, which hides the list.
                        selectedBankListInteractor.update(me2MeSetDefAccForm.selectedBanks.orEmpty())
                    }
                    else -> try {
                        // Only a CustomRequestException thrown here is forwarded to customError;
                        // other throwables are not caught.
                        ErrorHandler.processErrors(response.raw)
                    } catch (e: CustomRequestException) {
                        customError.onNext(e)
                    }
                }

                // Runs after both the success and error-code branches.
                progress.onNext(false)
            }

        compositeDisposable.add(disposable)
    }

    /**
     * The filter runs before map so that map never gets a null infoBlock.
     */
    override fun infoBlockData(): LiveData<InfoBlock?> {
        return LiveDataReactiveStreams.fromPublisher(
            me2MeSetDefAccFormInteractor.get()
                .filter { it.infoBlock != null }.map { it.infoBlock }
                .toFlowable(BackpressureStrategy.LATEST)
        )
    }

    override fun progressData(): LiveData<Boolean> {
        return LiveDataReactiveStreams.fromPublisher(
            progress
                .toFlowable(BackpressureStrategy.LATEST)
        )
    }

    override fun customErrorData(): LiveData<CustomRequestException> {
        return LiveDataReactiveStreams.fromPublisher(
            customError.toFlowable(BackpressureStrategy.LATEST)
        )
    }

    override fun formData(): LiveData<Me2MeSetDefAccForm> {
        return LiveDataReactiveStreams.fromPublisher(
            me2MeSetDefAccFormInteractor
                .get()
                .toFlowable(BackpressureStrategy.LATEST)
        )
    }

    override fun selectedBanksData(): LiveData<List<SelectItem>> {
        return LiveDataReactiveStreams.fromPublisher(
            selectedBankListInteractor.get()
                .toFlowable(BackpressureStrategy.LATEST)
        )
    }

    /**
     * Emits true once at least one bank is selected, e.g. a list of two items gives true and an
     * empty list gives false.
     */
    override fun listVisibility(): LiveData<Boolean> {
        return LiveDataReactiveStreams.fromPublisher(
            selectedBankListInteractor.get()
                .map { it.isNotEmpty() }
                .toFlowable(BackpressureStrategy.LATEST)
        )
    }

    override fun accountsData(): LiveData<List<Account>> {
        return LiveDataReactiveStreams.fromPublisher(
            accountListInteractor
                .get()
                .toFlowable(BackpressureStrategy.LATEST)
        )
    }

    /**
     * combineLatest emits only after all three sources have emitted once. For example, with the
     * flag set and memberId "X", a bank "X" that is only in banksList is emitted, while a bank "X"
     * that is already selected, or any emission without the flag, gives BankSelectItem("", "").
     */
    override fun showDialogData(): LiveData<SelectItem> {
        return LiveDataReactiveStreams.fromPublisher(
            Observable.combineLatest(
                selectedBankListInteractor.get(),
                bankListInteractor.get(),
                me2MeMemberIdIntractor.get(),
                Function3<List<SelectItem>, List<SelectItem>, String, SelectItem>
                { selectedBanks, banksList, memberId ->
                    if (isDataUpdated) {
                        // Cleared before the lookup, so later emissions from any source yield the
                        // empty item until the next successful getForm.
                        isDataUpdated = false

                        // A bank that is already selected yields an empty item
                        val fromSelected = selectedBanks.find { it.id == memberId }
                        if (fromSelected != null) {
                            BankSelectItem("", "")
                        } else {
                            banksList.find { it.id == memberId } ?: BankSelectItem("", "")
                        }
                    } else {
                        BankSelectItem("", "")
                    }
                }
            ).toFlowable(BackpressureStrategy.LATEST)
        )
    }

    override fun updateSelectedBanks(selectItem: SelectItem) {
        // Returns without change if the interactor has no current value. The copy gives update a
        // new list, and duplicates are not checked, so adding one item twice stores it twice.
        val selectedList = selectedBankListInteractor.value()?.toMutableList() ?: return
        selectedList.add(selectItem)
        selectedBankListInteractor.update(selectedList)
    }

    override fun clearMemberId() {
        // A new member id makes showDialogData recompute if the interactor emits on update.
        me2MeMemberIdIntractor.update("")
    }
}
