package ru.taltavia.faktura.multibank.ui.fragment.stories_fragment

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Turns between stories: the page leaving to the left slides away, the page coming from the right
 * grows out of the depth while fading in.
 */
class DepthPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        when {
            position < -1 -> page.alpha = 0f
            position <= 0 -> {
                page.alpha = 1f
                page.translationX = 0f
                page.scaleX = 1f
                page.scaleY = 1f
            }
            position <= 1 -> {
                page.alpha = 1 - position
                page.translationX = page.width * -position
                val scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position))
                page.scaleX = scale
                page.scaleY = scale
            }
            else -> page.alpha = 0f
        }
    }

    private companion object {
        const val MIN_SCALE = 0.75f
    }
}
