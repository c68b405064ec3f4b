/*
 * Turns the interactor's stream of document lists into a LiveData count of documents whose status
 * is NEED_TO_SIGN or WARNING_SIGN. Each emitted list is filtered, reduced to its size, and then
 * bridged to LiveData.
 */
package ru.taltavia.faktura.multibank.ui.fragment.profile_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.multibank.storage.IDocToSignListInteractor

class ProfileFragmentViewModel(private val docToSignListInteractor: IDocToSignListInteractor) : IProfileFragmentViewModel {

    override fun numberDocumentsToSignData(): LiveData<Int> {
        val docToSignFlowable = docToSignListInteractor.get()
        // LATEST keeps only the newest count when the LiveData side lags and drops any counts in
        // between.
        val countDocuments: Flowable<Int> = docToSignFlowable
                .map { docToSignList: ArrayList<DocToSign> ->
                    docToSignList.filter {
                        it.status.code == DocToSign.Status.DocToSignStatus.NEED_TO_SIGN ||
                                it.status.code == DocToSign.Status.DocToSignStatus.WARNING_SIGN
                    }
                }
                .map { docToSignList ->
                    docToSignList.size
                }
                .toFlowable(BackpressureStrategy.LATEST)
        // Subscribes only while the LiveData has active observers, and each call builds a new
        // chain.
        return LiveDataReactiveStreams.fromPublisher(countDocuments)
    }
}
