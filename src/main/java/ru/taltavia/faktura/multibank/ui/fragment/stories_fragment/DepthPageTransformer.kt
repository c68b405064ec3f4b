package ru.taltavia.faktura.multibank.ui.fragment.stories_fragment

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Page change of the stories pager: the page leaving to the left slides away as usual, the one
 * coming from the right fades in and grows from behind it.
 */
class DepthPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        when {
            position < -1 -> view.alpha = 0f
            position <= 0 -> {
                view.alpha = 1f
                view.translationX = 0f
                view.scaleX = 1f
                view.scaleY = 1f
            }
            position <= 1 -> {
                view.alpha = 1 - position
                // Counters the default slide so the page stays in place while it fades.
                view.translationX = pageWidth * -position
                val scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position))
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
            }
            else -> view.alpha = 0f
        }
    }

    companion object {
        private const val MIN_SCALE = 0.75f
    }
}
