/*
 * The contract the fragment injects: it calls updateState first, then observes linksData for the
 * link list.
 */
package ru.taltavia.faktura.multibank.ui.fragment.greetings_fragment

import androidx.lifecycle.LiveData

import ru.taltavia.faktura.multibank.model.Link

interface IGreetingsFragmentViewModel {
	fun updateState()
	fun linksData(): LiveData<List<Link>>
}
