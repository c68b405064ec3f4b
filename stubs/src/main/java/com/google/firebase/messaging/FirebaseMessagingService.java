// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (push delivery can't be had here): a plain Service that is handed a message by an Intent.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain started service. Instead of a push connection, whoever wants to deliver a message starts
 * the service with an Intent whose extra {@link #EXTRA_FROM} names the sender and whose other
 * string extras are the message data; {@link #onMessageReceived} then gets that message.
 */
public class FirebaseMessagingService extends Service {

    /** Extra naming the sender of a message handed over by Intent. */
    public static final String EXTRA_FROM = "from";

    /** A message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** A new registration token was issued. */
    public void onNewToken(String token) {
    }

    /**
     * Any intent with extras becomes a message, its sender null if the from extra is missing;
     * nothing here calls onNewToken, which FCM calls when a new token is issued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!EXTRA_FROM.equals(key) && value instanceof String) {
                    data.put(key, (String) value);
                }
            }
            onMessageReceived(new RemoteMessage(extras.getString(EXTRA_FROM), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
