/*
 * Shared constants for the VPN client: a user agent string, HTTP status lines and separators,
 * numeric state, sender and error codes, intent ids and string parameter keys. It extends
 * ACSPConstants, so anything implementing or referencing it also sees those inherited members.
 */
package ru.alrotia.ACSPVPN.tools;

import ru.ZalteVio.JCP.Util.GetProperty;
import ru.alrotia.ACSP.tools.common.ACSPConstants;

public interface Constants extends ACSPConstants {
	String TAG = "ACSPVPN";

	String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) " +
		"AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
	/**
	 * Evaluated once when the interface is initialized, with DEFAULT_USER_AGENT passed as the
	 * fallback value.
	 */
	String USER_AGENT = GetProperty.getStringProperty("http.agent", DEFAULT_USER_AGENT);

	String LINE_SEPARATOR = "\r\n";             // Разделитель строк в HTTP заголовке.
	/**
	 * Two CRLF pairs, the blank line that ends an HTTP header block.
	 */
	String HEADER_SEPARATOR = LINE_SEPARATOR + LINE_SEPARATOR;

	String HTTP_10_OK_200 = "HTTP/1.0 200 OK";
	String HTTP_11_OK_200 = "HTTP/1.1 200 OK";
	String HTTP_10_UNAUTHORIZED = "HTTP/1.0 401 Unauthorized";
	String HTTP_11_UNAUTHORIZED = "HTTP/1.1 401 Unauthorized";

	int VPN_STARTING = 0;
	int VPN_STARTED = 1;
	int VPN_STOPPED = 2;
	int VPN_ERROR = 4;
	int VPN_EXIT = 5;
	int VPN_STOPPING = 6;
	int VPN_SENDER_NO_MATTER = 80;
	int VPN_SENDER_CONNECT = 81;
	int VPN_SENDER_DISCONNECT = 82;

	/**
	 * 0x1000 is a single bit above all detailed codes 32 to 38, so it can be ORed onto one of
	 * them, as in 0x1000 | 37 = 4133, and masked off again without loss.
	 */
	int VPN_ERROR_DETAILED_CODE_ESTABLISHED_FLAG = 0x1000;
	int VPN_ERROR_DETAILED_CODE_TLS_FAILURE = 32;
	int VPN_ERROR_DETAILED_CODE_DECODE_SETTINGS_FAILURE = 33;
	int VPN_ERROR_DETAILED_CODE_WSS_CLIENT_FAILURE = 34;
	int VPN_ERROR_DETAILED_CODE_VPN_BUILDER_FAILURE = 35;
	int VPN_ERROR_DETAILED_CODE_VPN_FAILURE = 36;
	int VPN_ERROR_DETAILED_CODE_UNAUTHORIZED = 37;
	int VPN_ERROR_DETAILED_CODE_LICENSE_EXPIRED = 38;

	int VPN_SERVER_CERTIFICATE_OK = 119;
	int VPN_SERVER_CERTIFICATE_ERROR = 120;

	/**
	 * These strings are keys shared between sender and receiver; changing one breaks any side
	 * still using the old text.
	 */
	String INTENT_PARAM_SERVICE_ACTION = "serviceAction";
	String INTENT_PARAM_CALLER_MESSAGE = "callerMessage";
	String INTENT_PARAM_AUTH_TYPE = "authType";
	String INTENT_PARAM_SERVER_ALIAS = "serverAlias";
	String INTENT_PARAM_KEY_ALIAS = "keyAlias";
	String INTENT_PARAM_KEY_STORE_TYPE = "keyStoreType";
	String INTENT_PARAM_PASSWORD_REQUIRED = "passwordRequired";
	String INTENT_PARAM_ENTERED_PASSWORD = "enteredPassword";

	int INTENT_CONNECTION_ID = 0x1001;
	int INTENT_VPN_ID = 0x1002;
	int INTENT_STORE_ID = 0x1003;
	int INTENT_LOG_ID = 0x1004;
	int INTENT_CONTAINER_ID = 0x1005;
	int INTENT_SETTINGS_ID = 0x1006;

	// errors
	int RESULT_ERROR_EXISTS = 1000;

	int RESULT_CHECK_ERROR_BASE = 1000;
	/**
	 * Unlike the codes below it, this one is not derived from the base and lies outside the 1001
	 * to 1008 range.
	 */
	int RESULT_CHECK_ERROR_OK = 1280;
	int RESULT_CHECK_ERROR_BAD_PASSWORD = RESULT_CHECK_ERROR_BASE + 0x001;    // 1001
	int RESULT_CHECK_ERROR_NO_CERT = RESULT_CHECK_ERROR_BASE + 0x002;        // 1002
	int RESULT_CHECK_ERROR_NO_POLICY = RESULT_CHECK_ERROR_BASE + 0x003;        // 1003
	int RESULT_CHECK_ERROR_OTHER = RESULT_CHECK_ERROR_BASE + 0x004;            // 1004
	int RESULT_CHECK_ERROR_INVALID_CERT = RESULT_CHECK_ERROR_BASE + 0x005;    // 1005
	int RESULT_CHECK_ERROR_NO_DATA = RESULT_CHECK_ERROR_BASE + 0x006;        // 1006
	int RESULT_CHECK_ERROR_EXPIRED_CERT = RESULT_CHECK_ERROR_BASE + 0x0007;    // 1007
	int RESULT_CHECK_ERROR_KEY_NOT_FOUND = RESULT_CHECK_ERROR_BASE + 0x008;    // 1008
}
