/*
 * Holds static shared clock state: timeInfo stays null until assigned, and the default listener
 * only logs corrections, so it is silent unless Logger2 is enabled.
 */
package ru.zaltevio.mydss.sdk.v2;

/**
 * Общие часы SDK (с поправкой) и слушатель синхронизации времени.
 */
class TimeSyncHelper {
    static TimeInfo timeInfo;

    static SyncTimeController.SyncTimeListener syncTimeListener = new SyncTimeController.SyncTimeListener() {
        @Override
        public void onTimeSynced(int correctionSeconds) {
            Logger2.logInfo("TimeSyncHelper", "Time correction, s: " + correctionSeconds);
        }
    };
}
