/*
 * Receives FCM messages and token refreshes and turns messages into system notifications.
 * onMessageReceived checks that notifications are enabled, then getMessage builds a Message from
 * the data map, confirms receipt to the server and records analytics. If the message is not marked
 * as delivered another way, sendNotification posts it. A failed confirmation is retried by
 * AcceptedPushListener through the static counter countAttemptSendConfirmPush, which every message
 * shares. Remote, local and chat notifications all go through createBuilder and publish. On API 26
 * and above, createChannels has to run before posting so both channel ids exist.
 */
package ru.taltavia.faktura.multibank.api.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Map;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.listener.EmptyRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.AcceptedPushMessageRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.ChangePushId;
import ru.taltavia.faktura.multibank.api.datadroid.request.LogErrorRequest;
import ru.taltavia.faktura.multibank.api.fcm.message.Message;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.fragment.EntryFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;
import ru.taltavia.faktura.utils.FakturaLog;

public class MyFcmListenerService extends FirebaseMessagingService {

	public static final String TAG = MyFcmListenerService.class.getSimpleName();
	/**
	 * Channel ids shared by createBuilder and createChannels: "1" is created with high importance,
	 * "2" with default importance.
	 */
	public static final String DEFAULT_CHANNEL_ID = "1";
	public static final String LOW_PRIORITY_CHANNEL_ID = "2";
	/**
	 * Fixed ids make a new local or chat notification replace the previous one, while remote
	 * messages get random ids and stay separate.
	 */
	public static final int LOCAL_NOTIFICATION_ID = 1;
	public static final int CHAT_NOTIFICATION_ID = 3;
	/**
	 * Number of extra confirmation attempts after the first one fails.
	 */
	private static final int NUMBER_ATTEMPT_SENDING_CONFIRM_PUSH = 2;
	/**
	 * Delays in milliseconds before the first and second retry.
	 */
	private static final int FIRST_DELAY = 1000;
	private static final int SECOND_DELAY = 5000;
	/**
	 * Counts failed confirmations; onMessageReceived resets it to zero for every incoming message.
	 */
	private static int countAttemptSendConfirmPush;
	private static CompositeDisposable compositeDisposable = new CompositeDisposable();

	/**
	 * Returns the message to show, or null when data is null, parsing fails, or the message is
	 * flagged as delivered another way.
	 */
	private static Message getMessage(Map<String, String> data) {
		if (data == null) {
			return null;
		}

		RequestManager requestManager = RequestManager.from();
		// Only the length of this value is used, for analytics; its content is never read here.
		String bytes = data.get("key");
		try {
			Message msg = Message.newInstanceFromMap(data);

			// Confirmation is sent only for messages with a non-empty id, so id-less messages
			// never trigger retries.
			if (!TextUtils.isEmpty(msg.getMessageId())) {
				AcceptedPushMessageRequest request = new AcceptedPushMessageRequest(msg.getMessageId(), EntryFragment.getUserId());
				request.addListener(new AcceptedPushListener(msg.getMessageId(), data));
				requestManager.execute(request, FakturaApp.getContext(), !FakturaApp.isApplicationInForeground());
			}

			if (bytes != null) {
				String log = "symmetricKey(length = " + bytes.length() + " symbols)";
				Analytics.logEventPush("push_received", log);
				Bundle bundle = new Bundle();
				bundle.putInt("symm_key_lenght", bytes.length());
				Analytics.logEvent("symm_key_right", bundle);
			}
			// Flagged messages are still confirmed above but return null, so no notification
			// appears.
			if (!msg.isSendByOtherWay()) {
				return msg;
			}
		} catch (DataException e) {
			FakturaApp.crashlytics.recordException(e);
			FakturaLog.e(TAG, "decrypt error", e);
			requestManager.execute(new LogErrorRequest(LogErrorRequest.getDecryptPushErrorStack(e)));
			Analytics.logEventPush("push_decrypt_error", data.get("messageId"));
			if (bytes != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("symm_key_lenght", bytes.length());
				Analytics.logEvent("symm_key_wrong", bundle);
				FakturaApp.crashlytics.log("DROID-12140. Decrypt error with key(length = " + bytes.length() + ")");
			}
		}
		return null;
	}

	@Override
	public void onNewToken(String newToken) {
		super.onNewToken(newToken);
		try {
			FakturaLog.d("MyInstanceIDListenerService", "onNewToken " + newToken);
			FakturaApp.crashlytics.log("DROID-10274, MyFcmListenerService: 58");
			RequestService.syncCall(new ChangePushId());
		} catch (ConnectionException | DataException | CustomRequestException e) {
			FakturaLog.e("MyInstanceIDListenerService", "onTokenRefresh error", e);
			FakturaApp.crashlytics.recordException(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		compositeDisposable.clear();
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);
		// SenderId
		String from = message.getFrom();
		// Данные сообщения
		Map<String, String> data = message.getData();

		FakturaLog.i(TAG, "From: " + from);
		FakturaLog.i(TAG, "Received: " + (data == null ? "null" : data.keySet().toString()));
		Analytics.logEventPush("push_received", data != null ? data.get("messageId") : "null");

		Context context = FakturaApp.getContext();
		if (context != null && NotificationManagerCompat.from(context).areNotificationsEnabled()) {
			countAttemptSendConfirmPush = 0;
			sendNotification(getBaseContext(), getMessage(data));
		}
	}

	public static void sendNotification(Context context, Message message) {
		if (context == null || message == null) {
			return;
		}

		// The same random number serves as both the PendingIntent request code and the
		// notification id, so each push gets its own notification and its own intent. If two
		// pushes ever draw the same number, FLAG_UPDATE_CURRENT replaces the older intent's
		// extras.
		int requestCode = NumberUtils.getRndInt();

		Intent intent = getPushIntent(context, message);

		PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = createBuilder(context, pendingIntent, message.getText(),
				NotificationCompat.PRIORITY_HIGH, DEFAULT_CHANNEL_ID);

		publish(context, requestCode, builder);
	}

	private static Intent getPushIntent(Context context, Message message) {
		Intent intent = new Intent(context, MainActivity.class).putExtra("text", message.getText());
		// A non-empty deep link selects the "deep_link" action and carries the link; otherwise the
		// "n_p" action is used. The text extra is set in both cases.
		if (message.getDeepLink() != null && !message.getDeepLink().isEmpty()) {
			intent.setAction("deep_link")
					.putExtra("deep_link", message.getDeepLink());
		} else {
			intent.setAction("n_p");
		}
		return intent;
	}

	public static void sendLocalNotification(Context context, String text) {
		if (context != null) {
			Intent intent = new Intent(context, MainActivity.class).setAction("r_p");
			// Request code 0 and the fixed notification id reuse one slot, so repeated local
			// notifications replace each other.
			PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);

			NotificationCompat.Builder builder = createBuilder(context, pendingIntent, text,
					NotificationCompat.PRIORITY_DEFAULT, LOW_PRIORITY_CHANNEL_ID);

			publish(context, LOCAL_NOTIFICATION_ID, builder);
		}
	}

	public static void showChatMessage(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, MainActivity.class).setAction("p_ch");
			// Uses the high-priority channel, unlike the local notification above, which uses the
			// low-priority one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);

			NotificationCompat.Builder builder = createBuilder(context, pendingIntent,
					context.getString(R.string.chat_you_have_received_message),
					NotificationCompat.PRIORITY_HIGH, DEFAULT_CHANNEL_ID);

			publish(context, CHAT_NOTIFICATION_ID, builder);
		}
	}

	/**
	 * Builds a notification with big-text style so long messages expand, auto-cancel on tap, and
	 * gray lights blinking 500 ms on and 1500 ms off.
	 */
	private static NotificationCompat.Builder createBuilder(Context context, PendingIntent intent, String text,
															int priority, String channelName) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelName)
				.setLargeIcon(UiUtils.getAppIcon(context))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setTicker(text).setContentText(text)
				.setLights(Color.GRAY, 500, 1500)
				.setContentIntent(intent).setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_small_push);

		// On API 24 and above the notification header already shows the app name, so the title is
		// set only on older versions.
		if (Build.VERSION.SDK_INT < 24) {
			builder.setContentTitle(context.getString(R.string.ab_title));
		}

		// Priority matters only below API 26; from API 26 on, the channel's importance decides
		// instead.
		builder.setPriority(priority);
		return builder;
	}

	private static void publish(Context context, int requestCode, NotificationCompat.Builder builder) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}

		// The first try plays the default notification sound. If building or posting throws a
		// RuntimeException, the error is recorded and the notification is posted once more without
		// sound.
		try {
			manager.notify(requestCode, builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.build());
		} catch (RuntimeException e) {
			FakturaApp.crashlytics.recordException(e);
			manager.notify(requestCode, builder.setSound(null).build());
		}

	}

	public static void createChannels(Context context) {
		// Channels exist only from API 26. Recreating an existing channel id updates its name but
		// keeps the importance the user already has.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				NotificationChannel info = new NotificationChannel(DEFAULT_CHANNEL_ID, context.getString(R.string.default_channel), NotificationManager.IMPORTANCE_HIGH);
				info.enableVibration(true);
				info.enableLights(true);
				info.setLightColor(context.getColor(R.color.toolbar_bg));
				NotificationChannel lowInfo = new NotificationChannel(LOW_PRIORITY_CHANNEL_ID, context.getString(R.string.low_priority_channel), NotificationManager.IMPORTANCE_DEFAULT);
				manager.createNotificationChannel(info);
				manager.createNotificationChannel(lowInfo);

			}
		}
	}

	/**
	 * Keeps the message id and the original data map so a retry can rebuild the message and resend
	 * the confirmation.
	 */
	public static class AcceptedPushListener extends EmptyRequestListener {

		private String messageId;
		private Map<String, String> data;

		AcceptedPushListener(String messageId, Map<String, String> data) {
			this.messageId = messageId;
			this.data = data;
		}

		@Override
		public void onRequestFinished(Request request, Bundle bundle) {
			super.onRequestFinished(request, bundle);

			// A success after failures is logged by attempt: a counter of 1 logs
			// "push_accepted_second_attempt" and 2 logs "push_accepted_third_attempt".
			if (countAttemptSendConfirmPush > 0) {
				String b = countAttemptSendConfirmPush == NUMBER_ATTEMPT_SENDING_CONFIRM_PUSH ?
						"push_accepted_third_attempt" : "push_accepted_second_attempt";
				Analytics.logEventPush(b, messageId);

			}
		}

		@Override
		public void onRequestConnectionError(Request request, String error) {
			Analytics.logEventPush("push_accepted_error", messageId);
			// Example: the first error raises the counter to 1 and retries after 1000 ms; the
			// second raises it to 2 and retries after 5000 ms; the third raises it to 3, which
			// exceeds the limit, so no retry follows.
			countAttemptSendConfirmPush++;
			if (countAttemptSendConfirmPush <= NUMBER_ATTEMPT_SENDING_CONFIRM_PUSH) {
				// повторная отправка подтверждения получения push
				new Handler().postDelayed(() -> {
					getMessage(data);
				}, countAttemptSendConfirmPush == NUMBER_ATTEMPT_SENDING_CONFIRM_PUSH ?
						SECOND_DELAY : FIRST_DELAY);
				String b = countAttemptSendConfirmPush == NUMBER_ATTEMPT_SENDING_CONFIRM_PUSH ?
						"push_accepted_error_third_attempt" : "push_accepted_error_second_attempt";
				Analytics.logEventPush(b, messageId);
			}
		}
	}
}
