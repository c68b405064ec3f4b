/*
 * Carries the outcome of a deep link to whoever shares this view model. The form parameters may
 * arrive from any thread, while the dialog answer is set on the main thread.
 */
package ru.taltavia.faktura.multibank.util.deeplink;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ru.taltavia.faktura.multibank.model.FormParams;

/**
 * What a deep link of a server answer (code 18) brought: the form to open and whether the user
 * agreed in the dialog.
 */
public class DeepLinkViewModel extends ViewModel {

	private final MutableLiveData<FormParams> formParams = new MutableLiveData<>();
	private final MutableLiveData<Boolean> pressOkInDialog = new MutableLiveData<>();

	public void setFormParams(FormParams params) {
		// postValue may be called off the main thread. Observers see the value later on the main
		// thread, and if several values are posted before that, only the last one is delivered.
		formParams.postValue(params);
	}

	public void setPressOkInDialog(boolean pressed) {
		// setValue must run on the main thread and notifies active observers at once.
		pressOkInDialog.setValue(pressed);
	}
}
