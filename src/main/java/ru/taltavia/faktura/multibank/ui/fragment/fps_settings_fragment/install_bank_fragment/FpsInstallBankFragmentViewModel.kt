/*
 * Exposes the stored FPS phone number, and whether the FPS account list is empty, as LiveData by
 * turning each interactor's stream into a Flowable that keeps only the newest value. Each call
 * builds a new LiveData that subscribes only while it is observed.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.install_bank_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy

import ru.taltavia.faktura.multibank.storage.IFpsAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IFpsPhoneNumberInteractor

class FpsInstallBankFragmentViewModel(private val fpsPhoneNumberInteractor: IFpsPhoneNumberInteractor,
                                      private val fpsAccountListInteractor: IFpsAccountListInteractor
) : IFpsInstallBankFragmentViewModel{

    override fun fpsPhoneNumberData(): LiveData<String> {
        return LiveDataReactiveStreams
            .fromPublisher(fpsPhoneNumberInteractor.get()
                .toFlowable(BackpressureStrategy.LATEST))
    }

    override fun isFpsAccountListEmpty(): LiveData<Boolean> {
        return LiveDataReactiveStreams
            .fromPublisher(fpsAccountListInteractor.get()
                .map{
                    // An empty account list emits true; a list of two accounts emits false.
                    it.isEmpty()
                }
                .toFlowable(BackpressureStrategy.LATEST))
    }
}
