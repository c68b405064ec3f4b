/*
 * Gives the current time shifted by a correction in seconds, kept in the default SharedPreferences
 * under "timeCorrectionSeconds". The correction is read lazily and cached under a lock. The
 * preference listener and the setter clear the cache, so the next read reloads the stored value.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class TimeInfo implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Integer correctionSeconds;
    private final Object lock = new Object();
    private final SharedPreferences preferences;

    protected TimeInfo(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences = defaultSharedPreferences;
        // SharedPreferences keeps listeners through weak references, so change notifications
        // arrive only while this object stays referenced elsewhere.
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    protected long correctedTimeMillis() {
        // A correction of 30 adds 30,000 ms to the system clock. A negative correction moves the
        // time back.
        return System.currentTimeMillis() + (getCorrectionSeconds() * 1000L);
    }

    protected long getSeconds() {
        return Utilities.toSeconds(correctedTimeMillis());
    }

    protected int getCorrectionSeconds() {
        synchronized (this.lock) {
            if (this.correctionSeconds == null) {
                try {
                    this.correctionSeconds = Integer.valueOf(this.preferences.getInt("timeCorrectionSeconds", 0));
                } catch (ClassCastException unused) {
                    // A value stored as a string makes getInt throw ClassCastException, so it is
                    // read and parsed as a string instead.
                    this.correctionSeconds = Integer.valueOf(this.preferences.getString("timeCorrectionSeconds", "0"));
                }
            }
            return this.correctionSeconds.intValue();
        }
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        "timeCorrectionMinutes".equals(str);
        // A null key also clears the cache, so any notification without a key forces a reload on
        // the next read.
        if (str == null || str.equals("timeCorrectionSeconds")) {
            this.correctionSeconds = null;
        }
    }

    protected void setCorrectionSeconds(int i) {
        synchronized (this.lock) {
            // commit() writes synchronously before the cache is cleared, so the next
            // getCorrectionSeconds reads the new value.
            this.preferences.edit().putInt("timeCorrectionSeconds", i).commit();
            this.correctionSeconds = null;
        }
    }
}
