/*
 * start reports the current TimeInfo correction to the listener once, synchronously, and does
 * nothing when either the listener or the TimeInfo is null.
 */
package ru.zaltevio.mydss.sdk.v2;

/**
 * Следит за поправкой часов SDK (TimeInfo) и сообщает её слушателю.
 */
class SyncTimeController {

    interface SyncTimeListener {
        void onTimeSynced(int correctionSeconds);
    }

    private final TimeInfo timeInfo;

    SyncTimeController(TimeInfo timeInfo) {
        this.timeInfo = timeInfo;
    }

    void start(SyncTimeListener listener) {
        if (listener != null && timeInfo != null) {
            listener.onTimeSynced(timeInfo.getCorrectionSeconds());
        }
    }
}
