/*
 * Builds a push message from a Firebase message's data map. Without a key, the text and deep link
 * are taken as sent. With a key, the key is Base64-decoded and decrypted with the app's RSA
 * private key from KeyStoreClient, and the resulting bytes become the AES key that decrypt applies
 * to both fields. Any crypto or Base64 failure is turned into one DataException that carries a
 * string resource.
 */
package ru.taltavia.faktura.multibank.api.fcm.message;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ru.taltavia.faktura.R;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.security.KeyStoreClient;

/**
 * A push message of the bank. When it carries "key" (an AES key encrypted with the app's public
 * key, sent to the bank at sign-in), its text and deep link are encrypted with that key: Base64 of
 * a 16-byte IV followed by the AES/CBC/PKCS5 cipher text.
 */
public class Message {

	private String messageId;
	private String text;
	private String deepLink;
	private boolean sendByOtherWay;

	protected Message() {
	}

	public static Message newInstanceFromMap(Map<String, String> data) throws DataException {
		Message message = new Message();
		message.messageId = data.get("messageId");
		// A missing value parses as false, and only "true" in any letter case gives true.
		message.sendByOtherWay = Boolean.parseBoolean(data.get("sendByOtherWay"));
		String key = data.get("key");
		// isEmpty treats both a missing key and an empty string as no key.
		if (TextUtils.isEmpty(key)) {
			message.text = data.get("text");
			message.deepLink = data.get("deepLink");
			return message;
		}
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, KeyStoreClient.getAppPrivateKey());
			// The decrypted key's length sets the AES size: 16 bytes gives AES-128 and 32 gives
			// AES-256. Other lengths fail in cipher.init and reach the catch below.
			SecretKeySpec aes = new SecretKeySpec(rsa.doFinal(Base64.decode(key, Base64.DEFAULT)), "AES");
			message.text = decrypt(aes, data.get("text"));
			message.deepLink = decrypt(aes, data.get("deepLink"));
			return message;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new DataException(R.string.core_push_decrypt_error, e);
		}
	}

	private static String decrypt(SecretKeySpec key, String value) throws GeneralSecurityException {
		// A missing or empty field is returned unchanged, so an absent deep link stays null.
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		byte[] bytes = Base64.decode(value, Base64.DEFAULT);
		// A value of 16 bytes or fewer has an IV but no cipher text. For example, 48 decoded bytes
		// split into a 16-byte IV and 32 bytes of cipher text.
		if (bytes.length <= 16) {
			throw new GeneralSecurityException("short cipher text");
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(bytes, 16)));
		return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
	}

	public String getMessageId() {
		return messageId;
	}

	public String getText() {
		return text;
	}

	public String getDeepLink() {
		return deepLink;
	}

	public boolean isSendByOtherWay() {
		return sendByOtherWay;
	}
}
