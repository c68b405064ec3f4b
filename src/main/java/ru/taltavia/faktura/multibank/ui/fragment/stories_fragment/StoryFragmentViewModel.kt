/*
 * Backs one story page by turning the interactor's current-story stream into LiveData and passing
 * the page's completion on to the interactor.
 */
package ru.taltavia.faktura.multibank.ui.fragment.stories_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy

import ru.taltavia.faktura.multibank.model.Story
import ru.taltavia.faktura.multibank.storage.IStoriesListInteractor

class StoryFragmentViewModel(private val storiesListInteractor: IStoriesListInteractor) :
    IStoryFragmentViewModel {

    /**
     * LATEST keeps only the newest story, and each call creates a separate LiveData with its own
     * subscription.
     */
    override fun currentStoryData(): LiveData<Story> =
        LiveDataReactiveStreams.fromPublisher(
            storiesListInteractor.currentStory().toFlowable(BackpressureStrategy.LATEST)
        )

    override fun onComplete() {
        storiesListInteractor.onStoryComplete()
    }
}
