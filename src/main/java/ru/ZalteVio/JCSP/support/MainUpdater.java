package ru.ZalteVio.JCSP.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public abstract class MainUpdater {
    // Константы, определяющие состояние обновления
    private static final int UPDATE_UNKNOWN         = 0;
    private static final int UPDATE_REQUIRED        = 1;
    private static final int UPDATE_COMPLETED       = 2;

    // Маркер обновления для текущей версии приложения
    private final String updateMark;

    // SharedPreferences для хранения инфор. о необходимости обновления
    private final SharedPreferences sharedPreferences;

    // Текущее состояние обновления
    private int needUpdate = UPDATE_UNKNOWN;

    /**
     * Создание экземрпляра самообновлялки.
     *
     * @param context             {@link Context}
     * @param sharedPreferencesId SharedPreferences для хранения
     *                            инфор. о необходимости обновления
     * @param updateMark          маркер обновления для текущей версии приложения
     */
    protected MainUpdater(final Context context
            , final String sharedPreferencesId, final String updateMark) {
        this.updateMark = updateMark;
        sharedPreferences = context.getSharedPreferences
                (sharedPreferencesId, Context.MODE_PRIVATE);
        // A missing key reads as UPDATE_UNKNOWN, so a fresh install or a new updateMark reports
        // that an update is needed.
        needUpdate = sharedPreferences.getInt(updateMark, UPDATE_UNKNOWN);
    }

    /**
     * Помечаем завершение обновления.
     *
     * @return true - сохранено; иначе - false.
     */
    public boolean markUpdated() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(updateMark, UPDATE_COMPLETED);
        // The in-memory state changes only after commit succeeds, so a failed write leaves
        // needUpdate() returning true.
        if (editor.commit()) {
            needUpdate = UPDATE_COMPLETED;
            Log.d("ACSP", "Updating completed." );
            return true;
        }
        Log.e("ACSP", "Updating failed.");
        return false;
    }

    /**
     * Anything other than UPDATE_COMPLETED counts as pending; a stored value outside the three
     * constants reads as not needing an update.
     */
    public boolean needUpdate() {
        return (needUpdate == UPDATE_UNKNOWN || needUpdate == UPDATE_REQUIRED);
    }
}
