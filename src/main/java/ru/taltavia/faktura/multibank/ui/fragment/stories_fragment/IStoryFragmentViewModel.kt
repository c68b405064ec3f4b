/*
 * Lets one story page observe its current story and report when it has finished.
 */
package ru.taltavia.faktura.multibank.ui.fragment.stories_fragment

import androidx.lifecycle.LiveData

import ru.taltavia.faktura.multibank.model.Story

interface IStoryFragmentViewModel {

    fun currentStoryData(): LiveData<Story>

    fun onComplete()
}
