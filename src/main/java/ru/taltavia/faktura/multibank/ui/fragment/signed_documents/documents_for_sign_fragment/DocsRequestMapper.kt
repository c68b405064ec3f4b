/*
 * Turns each refresh trigger into a documents-to-sign request for the selected bank, run on the IO
 * scheduler and observed on the main thread, with each response passed to DocsResponseMapper.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.network.ApiProvider

class DocsRequestMapper(
        val model: DocumentsForSignFragmentViewModel) : Function<Unit, ObservableSource<out Unit?>> {

    override fun apply(t: Unit): ObservableSource<out Unit?> {
        val commonInfo = ApiProvider.generateCommonInfo()
        commonInfo["bankId"] = BanksHelper.getSelectedBankId().toString() + ""
        return ApiProvider.get().getDocsToSign(commonInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(DocsErrorConsumer(this))
                .onErrorResumeNext(Observable.empty())
                .map(DocsResponseMapper(this))
    }
}
