/*
 * Story list plus playback: nextStory and currentStory hand out the subjects themselves, so
 * callers can also push into them; start takes a position.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlin.Unit
import ru.taltavia.faktura.multibank.model.Story

interface IStoriesListInteractor {
    fun update(stories: List<Story>)
    fun get(): Observable<List<Story>>
    fun onStoryComplete()
    fun nextStory(): PublishSubject<Unit>
    fun stop()
    fun start(position: Int)
    fun currentStory(): BehaviorSubject<Story>
}
