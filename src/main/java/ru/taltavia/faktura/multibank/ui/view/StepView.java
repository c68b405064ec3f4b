/*
 * A LinearLayout that shows a numbered chain of steps, one inflated credit_step row per name in a
 * text-array attribute. Each row keeps a StepHolder as its tag so that go() can restyle it without
 * looking up views again. go(step) marks every step before the target as done, the target as
 * selected and every later one as pending, using colors and circle drawables from attributes or
 * their defaults. The constructor calls go(0), so the first step starts selected.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.taltavia.faktura.multibank.R;

public class StepView extends LinearLayout {
    private int nextTextColor;
    private int selectedTextColor;
    private int prevTextColor;
    private int nextCircleTextColor;
    private int prevCircleTextColor;
    private int selectedCircleTextColor;
    private int nextCircleDrawable;
    private int prevCircleDrawable;
    private int selectedCircleDrawable;
    private int nextArrowColor;
    private int prevArrowColor;
    private View[] stepViews;

    /**
     * -1 means no step selected yet, so the first go(0) is not skipped as a repeat.
     */
    private int currentStep = -1;


    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StepView, defStyleAttr, 0);
        // Attributes are read by index in the order of R.styleable.StepView; every one except the
        // step names has a fallback color or drawable.
        nextTextColor = ta.getColor(3, ContextCompat.getColor(getContext(), R.color.secondary_text));
        selectedTextColor = ta.getColor(10, ContextCompat.getColor(getContext(), R.color.primary_text));
        prevTextColor = ta.getColor(7, ContextCompat.getColor(getContext(), R.color.secondary_text));

        nextCircleTextColor = ta.getColor(2, ContextCompat.getColor(getContext(), R.color.header_text));
        prevCircleTextColor = ta.getColor(6, ContextCompat.getColor(getContext(), R.color.toolbar_text));
        selectedCircleTextColor = ta.getColor(9, ContextCompat.getColor(getContext(), R.color.toolbar_bg));

        nextCircleDrawable = ta.getResourceId(1, R.drawable.pfm_bg_border_circle);
        prevCircleDrawable = ta.getResourceId(5, R.drawable.circle_toolbar);
        selectedCircleDrawable = ta.getResourceId(8, R.drawable.pfm_bg_border_circle);

        nextArrowColor = ta.getColor(0, ContextCompat.getColor(getContext(), R.color.secondary_text));
        prevArrowColor = ta.getColor(4, ContextCompat.getColor(getContext(), R.color.toolbar_bg));

        // The step-names array must be set, because its length fixes how many steps are created.
        CharSequence[] stepNames = ta.getTextArray(11);
        ta.recycle();

        stepViews = new View[stepNames.length];
        for (int i = 0; i < stepNames.length; i++) {
            stepViews[i] = View.inflate(getContext(), R.layout.credit_step, null);
            StepHolder stepHolder = new StepHolder(stepViews[i]);
            stepViews[i].setTag(stepHolder);
            stepHolder.text.setText(stepNames[i]);
            // Circles are numbered from 1, so the step at index 0 shows "1".
            stepHolder.circle.setText(String.valueOf(i + 1));
            addView(stepViews[i]);
            // The last step has no following step, so its arrow is hidden.
            if (i == stepNames.length - 1) {
                stepHolder.arrow.setVisibility(GONE);
            }
        }

        go(0);
    }

    /**
     * Repeating the current step or passing an index outside 0..length-1 changes nothing. Example
     * with four steps: go(2) styles steps 0 and 1 as done, 2 as selected and 3 as pending. With no
     * steps, go(0) returns early and the current step stays -1.
     */
    public void go(int step) {
        if (currentStep == step) {
            return;
        }

        if (step < 0 || step >= stepViews.length) {
            return;
        }

        for (int i = 0; i < step; i++) {
            setPrev(stepViews[i]);
        }
        setCurrent(stepViews[step]);
        for (int i = step + 1; i < stepViews.length; i++) {
            setNext(stepViews[i]);
        }
        currentStep = step;
    }

    private void setCurrent(View v) {
        StepHolder holder = (StepHolder) v.getTag();
        holder.circle.setBackgroundResource(selectedCircleDrawable);
        holder.circle.setTextColor(selectedCircleTextColor);
        holder.text.setTextColor(selectedTextColor);
        // The selected step's arrow uses the pending color, since it points to a step not yet
        // reached.
        holder.arrow.setColorFilter(nextArrowColor, PorterDuff.Mode.SRC_IN);
        // On API 21 and above the selected circle is raised to translationZ 8, above the others at
        // 1.
        if (Build.VERSION.SDK_INT >= 21) {
            holder.circle.setTranslationZ(8);
        }
    }

    private void setPrev(View v) {
        StepHolder holder = (StepHolder) v.getTag();
        holder.circle.setBackgroundResource(prevCircleDrawable);
        holder.circle.setTextColor(prevCircleTextColor);
        holder.text.setTextColor(prevTextColor);
        holder.arrow.setColorFilter(prevArrowColor, PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= 21) {
            holder.circle.setTranslationZ(1);
        }
    }

    private void setNext(View v) {
        StepHolder holder = (StepHolder) v.getTag();
        holder.circle.setBackgroundResource(nextCircleDrawable);
        holder.circle.setTextColor(nextCircleTextColor);
        holder.text.setTextColor(nextTextColor);
        holder.arrow.setColorFilter(nextArrowColor, PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= 21) {
            holder.circle.setTranslationZ(1);
        }
    }

    /**
     * Returns -1 only when no step was ever selected, as with an empty name list.
     */
    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Caches the circle, label and arrow of one inflated step row.
     */
    private static class StepHolder {
        private TextView circle;
        private TextView text;
        private ImageView arrow;

        public StepHolder(View v) {
            circle = (TextView) v.findViewById(R.id.circle);
            text = (TextView) v.findViewById(R.id.text);
            arrow = (ImageView) v.findViewById(R.id.arrow);
        }
    }
}
