/*
 * Creates a new StoryFragment for each page and gives it its own story plus the whole list.
 * FragmentStatePagerAdapter saves and removes pages that are out of view.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed.
 */
package ru.taltavia.faktura.multibank.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import ru.taltavia.faktura.multibank.model.Story
import ru.taltavia.faktura.multibank.ui.fragment.stories_fragment.StoryFragment

/**
 * One page per story; each page knows all the stories so it can move on to the next.
 */
class ViewPagerStoryAdapter(private val stories: List<Story>, fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = StoryFragment.newInstance(stories[position], stories)

    override fun getCount(): Int = stories.size
}
