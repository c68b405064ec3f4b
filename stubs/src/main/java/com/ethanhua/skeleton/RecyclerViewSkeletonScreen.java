// Stand-in for the skeleton library's RecyclerView placeholder (library not served): shows shimmering copies of a stub layout in place of the list's adapter until hide().
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.supercharge.shimmerlayout.ShimmerLayout;

public class RecyclerViewSkeletonScreen implements SkeletonScreen {

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter<?> actualAdapter;
    private final StubAdapter stubAdapter;

    private RecyclerViewSkeletonScreen(Builder builder) {
        recyclerView = builder.recyclerView;
        actualAdapter = builder.adapter;
        stubAdapter = new StubAdapter(builder.layoutRes, builder.count,
                ContextCompat.getColor(recyclerView.getContext(), builder.colorRes), builder.angle);
    }

    @Override
    public void show() {
        recyclerView.setAdapter(stubAdapter);
    }

    /** Puts the list's own adapter back. */
    @Override
    public void hide() {
        recyclerView.setAdapter(actualAdapter);
    }

    public static class Builder {

        private final RecyclerView recyclerView;
        private RecyclerView.Adapter<?> adapter;
        private int layoutRes;
        private int colorRes = android.R.color.darker_gray;
        private int count = 10;
        private int angle = 20;

        Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /** The adapter that hide() puts back. */
        public Builder adapter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        /** The layout of one placeholder item. */
        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /** The shimmer colour resource. */
        public Builder color(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        /** How many placeholder items are shown. */
        public Builder count(int count) {
            this.count = count;
            return this;
        }

        /** The tilt of the shimmer, in degrees. */
        public Builder angle(int angle) {
            this.angle = angle;
            return this;
        }

        public SkeletonScreen show() {
            RecyclerViewSkeletonScreen screen = new RecyclerViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }

    private static final class StubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int layoutRes;
        private final int count;
        private final int color;
        private final int angle;

        StubAdapter(int layoutRes, int count, int color, int angle) {
            this.layoutRes = layoutRes;
            this.count = count;
            this.color = color;
            this.angle = angle;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            ShimmerLayout shimmer = new ShimmerLayout(parent.getContext());
            shimmer.setLayoutParams(item.getLayoutParams());
            shimmer.setShimmerColor(color);
            // An angle outside -45 to 45 is clamped here. The library passes the angle to
            // ShimmerLayout unchanged, and ShimmerLayout throws IllegalArgumentException for it.
            shimmer.setShimmerAngle(Math.max(-45, Math.min(45, angle)));
            shimmer.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(shimmer) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            ((ShimmerLayout) holder.itemView).startShimmerAnimation();
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            ((ShimmerLayout) holder.itemView).stopShimmerAnimation();
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
