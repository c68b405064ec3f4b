/*
 * Holds the stories list, a "next story" event stream and the current story, each in its own
 * subject.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlin.Unit
import ru.taltavia.faktura.multibank.model.Story

internal class StoriesListInteractor : IStoriesListInteractor {

    private val list: BehaviorSubject<List<Story>> = BehaviorSubject.create()

    private val event: PublishSubject<Unit> = PublishSubject.create()

    private val currentStory: BehaviorSubject<Story> = BehaviorSubject.create()

    override fun update(stories: List<Story>) = list.onNext(stories)

    override fun get(): Observable<List<Story>> = list

    override fun onStoryComplete() {
        event.onNext(Unit)
    }

    override fun nextStory(): PublishSubject<Unit> = event

    override fun stop() {
        // An empty Story is emitted to show that no story is current.
        currentStory.onNext(Story())
    }

    override fun start(position: Int) {
        list.value?.let {
            // position must be a valid index of the current list, otherwise this throws. With no
            // list set yet, nothing is marked.
            it[position].isRead = true
            currentStory.onNext(it[position])
        }
        // Re-emits the same list so subscribers see the changed isRead flag. An empty list is
        // emitted if no list exists yet.
        list.onNext(list.value ?: arrayListOf())
    }

    override fun currentStory(): BehaviorSubject<Story> = currentStory
}
