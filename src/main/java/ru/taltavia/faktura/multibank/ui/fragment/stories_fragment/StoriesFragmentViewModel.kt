/*
 * Turns the stories interactor's Rx streams into LiveData for the stories pager and forwards its
 * scroll events: a drag stops the interactor, and a selected page starts it at that position.
 */
package ru.taltavia.faktura.multibank.ui.fragment.stories_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy

import ru.taltavia.faktura.multibank.model.Story
import ru.taltavia.faktura.multibank.storage.IStoriesListInteractor

class StoriesFragmentViewModel(private val storiesListInteractor: IStoriesListInteractor) :
    IStoriesFragmentViewModel {
    /**
     * BackpressureStrategy.LATEST keeps only the newest list if the observer falls behind, and
     * each call builds a new LiveData.
     */
    override fun storiesData(): LiveData<List<Story>> =

        LiveDataReactiveStreams.fromPublisher(
            storiesListInteractor.get().toFlowable(BackpressureStrategy.LATEST)
        )

    override fun onPageScrollStateChanged() {
        storiesListInteractor.stop()
    }

    override fun onPageSelected(position: Int) {
        storiesListInteractor.start(position)
    }

    override fun onStoryComplete(): LiveData<Unit> =

        LiveDataReactiveStreams.fromPublisher(
            storiesListInteractor.nextStory().toFlowable(BackpressureStrategy.LATEST)
        )


}
