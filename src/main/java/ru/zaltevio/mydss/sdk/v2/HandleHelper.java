/*
 * Keeps a process-wide map from logical handle ids to native key handles and owns their release.
 * Whenever a native handle leaves the map, whether by replacement, per-user removal or background
 * expiry, it is passed to DSSMobileLibraryWrapper.freeHandle. saveHandles records when the app
 * went to the background, and a later cleanExpiredHandles decides from that time whether to purge.
 * All map access is synchronized on the class.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Реестр открытых ключей библиотеки: логический номер -> нативный дескриптор.
 * После ухода приложения в фон дольше MyDss.HANDLES_BACKGROUND_TIMEOUT дескрипторы освобождаются,
 * и ключ придётся открыть паролем заново.
 */
class HandleHelper {

    private static final Map<Long, Long> handles = new HashMap<>();
    /**
     * 0 means no background time is pending.
     */
    private static long backgroundSince = 0;

    static synchronized void addHandle(long handleId, long nativeHandle) {
        // Replacing an id's handle frees the previous native handle; re-adding the same value, or
        // replacing a stored 0, frees nothing.
        Long old = handles.put(handleId, nativeHandle);
        if (old != null && old != 0 && old != nativeHandle) {
            DSSMobileLibraryWrapper.freeHandle(old);
        }
    }

    static synchronized long getHandleValue(long handleId) {
        Long value = handles.get(handleId);
        return value == null ? 0 : value;
    }

    static synchronized boolean hasHandle(long handleId) {
        // Id 0 is never valid, so it reports false.
        return handleId != 0 && getHandleValue(handleId) != 0;
    }

    /**
     * Убирает дескрипторы ключей пользователя (кроме транспортного, общего для всех).
     */
    static synchronized void removeUserHandle(DSSUser user) {
        removeAndFree(user.calculateHandle(User.KEY_TYPE_HMAC));
        removeAndFree(user.calculateHandle(User.KEY_TYPE_AUTH));
        removeAndFree(user.calculateHandle(User.KEY_TYPE_PASSWORD));
    }

    private static void removeAndFree(long handleId) {
        Long old = handles.remove(handleId);
        if (old != null && old != 0) DSSMobileLibraryWrapper.freeHandle(old);
    }

    static synchronized void saveHandles(long nowMillis) {
        backgroundSince = nowMillis;
    }

    static synchronized void cleanExpiredHandles(long nowMillis) {
        // Without a prior saveHandles there is nothing to measure, so nothing is freed.
        if (backgroundSince == 0) return;
        // Example: a save at 1000 checked at 1000 + timeout + 1 purges, but a check at exactly
        // 1000 + timeout does not, because the test is strict.
        if (nowMillis - backgroundSince > MyDss.HANDLES_BACKGROUND_TIMEOUT) {
            long transport = User.calculateTransportHandle();
            Iterator<Map.Entry<Long, Long>> it = handles.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, Long> e = it.next();
                // The transport handle is shared by all users and survives expiry.
                if (e.getKey() == transport) continue;
                if (e.getValue() != 0) DSSMobileLibraryWrapper.freeHandle(e.getValue());
                // Removing through the iterator is what allows deletion inside this loop without a
                // ConcurrentModificationException.
                it.remove();
            }
            Logger2.logInfo("HandleHelper", "Handles expired after background timeout");
        }
        // Reset in both branches, so each saveHandles is followed by at most one check.
        backgroundSince = 0;
    }

    static byte[] copyBytesRange(byte[] data, int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }

    static byte[] concatBytes(byte[] first, byte[] second) {
        // Example: {1,2} and {3} give {1,2,3}; copyOf pads to the full length, then the second
        // array fills the tail.
        byte[] res = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, res, first.length, second.length);
        return res;
    }
}
