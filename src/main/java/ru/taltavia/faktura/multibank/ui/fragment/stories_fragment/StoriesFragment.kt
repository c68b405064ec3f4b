/*
 * Shows the stories in a ViewPager, starting at the index passed to newInstance. When the stories
 * list first arrives it builds the pager. Dragging a page stops the interactor, and settling on a
 * page starts it at that position through the view model. Each completion signal moves the pager
 * forward one page, and after the last page the fragment goes back.
 */
package ru.taltavia.faktura.multibank.ui.fragment.stories_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import org.koin.android.ext.android.inject

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Story
import ru.taltavia.faktura.multibank.ui.adapter.ViewPagerStoryAdapter
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment

class StoriesFragment : BaseFragment() {
    private val storiesFragmentViewModel: IStoriesFragmentViewModel by inject()
    /**
     * Stops the pager being rebuilt when the stories LiveData emits again; onViewCreated resets it
     * so a recreated view gets a new pager.
     */
    private var isCreated = false
    private var storyNumber: Int? = null
    /**
     * Holds the story count from the last pager build. It stays 0 until stories arrive, so a
     * completion before then takes the back path.
     */
    private var size: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_stories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to 0 when the argument is absent, as Bundle.getInt does.
        storyNumber = requireArguments().getInt(STORY_NUMBER_KEY)
        isCreated = false
        initUi()
    }

    private fun initUi() {
        storiesFragmentViewModel.storiesData().observe(viewLifecycleOwner, Observer { sourceStories ->
            sourceStories?.let { stories ->
                if (!isCreated) {
                    createViewPager(stories)
                    isCreated = true
                }
            }
        })
        storiesFragmentViewModel.onStoryComplete().observe(viewLifecycleOwner, Observer {
            // With 3 stories, a completion on page 1 moves to page 2, while a completion on page 2
            // (size - 1) calls onBackPressed.
            if (requireView().findViewById<ViewPager>(R.id.storiesViewPager).currentItem < size - 1) {
                with(requireView().findViewById<ViewPager>(R.id.storiesViewPager)) {
                    currentItem += 1
                }
            } else {
                onBackPressed()
            }
        })
    }

    // Stops the story while the user drags and restarts it once the pager settles
    private val onPageChangeListener: ViewPager.OnPageChangeListener by lazy {
        object : ViewPager.OnPageChangeListener {
            /**
             * Starts at the launch index so that a settle before any onPageSelected restarts the
             * original story; after that it follows the selected page.
             */
            var position = requireArguments().getInt(STORY_NUMBER_KEY)

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    storiesFragmentViewModel.onPageScrollStateChanged()
                }
                // Idle follows both finished swipes and cancelled drags, so the interactor
                // restarts on whichever page is still selected.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    storiesFragmentViewModel.onPageSelected(position)
                }

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                this.position = position
            }

        }
    }

    private fun createViewPager(stories: List<Story>) {
        requireView().findViewById<ViewPager>(R.id.storiesViewPager).run {
            adapter = ViewPagerStoryAdapter(stories, childFragmentManager)
        }
        requireView().findViewById<ViewPager>(R.id.storiesViewPager)
            .addOnPageChangeListener(onPageChangeListener)
        requireView().findViewById<ViewPager>(R.id.storiesViewPager)
            .setPageTransformer(true, DepthPageTransformer())
        requireView().findViewById<ViewPager>(R.id.storiesViewPager).currentItem = storyNumber!!
        // Starts the first story explicitly, since this programmatic jump involves no
        // drag-and-settle cycle that would trigger it.
        storiesFragmentViewModel.onPageSelected(storyNumber!!)

        size = stories.size
    }

    companion object {
        const val STORY_NUMBER_KEY = "storyNumberKey"
        const val STATE_STOP = 0
        const val STATE_MOVE = 1

        fun newInstance(storyNumber: Int): StoriesFragment {
            val fragment = StoriesFragment()
            val bundle = Bundle()
            bundle.putInt(STORY_NUMBER_KEY, storyNumber)
            fragment.arguments = bundle
            return fragment
        }
    }
}
