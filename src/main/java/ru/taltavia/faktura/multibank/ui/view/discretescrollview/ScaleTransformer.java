/*
 * Maps an item's offset from the centre linearly to a scale, from maxScale when centred down to
 * minScale at one item width or more, and applies it on both axes. The Builder sets the bounds on
 * a single instance.
 */
package ru.taltavia.faktura.multibank.ui.view.discretescrollview;

import android.view.View;

/**
 * Shrinks the items away from the centre of a DiscreteScrollView down to minScale.
 */
public class ScaleTransformer {
    private float minScale = 0.8f;
    private float maxScale = 1f;

    /**
     * @param position the item's offset from the centre, in item widths (0 = centred)
     */
    public void transformItem(View item, float position) {
        // For example, position −0.5 gives closeness 0.5 and scale 0.8 + 0.2 × 0.5 = 0.9, while
        // |position| ≥ 1 gives minScale.
        float closeness = 1f - Math.min(1f, Math.abs(position));
        float scale = minScale + (maxScale - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        /**
         * build returns this same instance, so setter calls made after build still change the
         * built transformer.
         */
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public Builder setMaxScale(float scale) {
            transformer.maxScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
