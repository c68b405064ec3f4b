// Stand-in for indicatorseekbar's SeekParams (library not served): one progress change of an IndicatorSeekBar.
package com.warkiz.widget;

/**
 * Has no progressFloat or tickText, unlike the library's SeekParams.
 */
public class SeekParams {

    public final IndicatorSeekBar seekBar;
    /** The new progress, rounded. */
    public int progress;
    /** True when the change came from the user's touch. */
    public boolean fromUser;
    /** Where the thumb stands along the track, scaled so that the track runs from 0 to the bar's max. */
    public float thumbPosition;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
