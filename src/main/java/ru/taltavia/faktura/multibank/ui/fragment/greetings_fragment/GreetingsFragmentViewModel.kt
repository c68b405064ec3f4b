/*
 * Builds the greeting screen's links from two parallel string-array resources, read through the
 * app context. It returns them as a LiveData that emits the list once per subscription.
 * updateState records the greeting screen as current and marks the user as logged out.
 */
package ru.taltavia.faktura.multibank.ui.fragment.greetings_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Link
import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor
import ru.taltavia.faktura.multibank.storage.ILoggedInteractor
import ru.taltavia.faktura.multibank.util.FakturaApp

class GreetingsFragmentViewModel(private val currentScreenTagInteractor: ICurrentScreenTagInteractor,
                                 private val loggedInteractor: ILoggedInteractor) : IGreetingsFragmentViewModel {

	override fun linksData(): LiveData<List<Link>> {
		val linksDescription = FakturaApp.getContext().resources.getStringArray(R.array.new_products_name)
		val links = FakturaApp.getContext().resources.getStringArray(R.array.new_products_link)
		val linksList = ArrayList<Link>()
		// Pairs names and links by index. A links array shorter than the names array throws
		// IndexOutOfBoundsException, and extra links are ignored.
		for (i in linksDescription.indices) {
			linksList.add(Link(linksDescription[i], links[i]))
		}
		// Each call builds a new list and a new LiveData; the single value reaches observers once
		// the LiveData becomes active.
		return LiveDataReactiveStreams.fromPublisher<List<Link>>(Observable
			.just<List<Link>>(linksList)
			.toFlowable(BackpressureStrategy.LATEST))
	}

	override fun updateState() {
		currentScreenTagInteractor.update("GreetingsFragment")
		loggedInteractor.update(false)
	}

}
