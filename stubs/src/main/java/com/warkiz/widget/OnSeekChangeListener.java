// Stand-in for indicatorseekbar's OnSeekChangeListener (library not served): told of progress changes and of touches on an IndicatorSeekBar.
package com.warkiz.widget;

public interface OnSeekChangeListener {

    /** The progress changed, by the user's touch or by a call. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
