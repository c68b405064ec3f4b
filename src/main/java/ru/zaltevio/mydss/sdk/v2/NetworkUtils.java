/*
 * Static HTTP helpers that open a configured connection, send a request, read the reply as text,
 * bytes or a cache file, and turn the status code into a result object. postJson and
 * sendGetRequest each build a UrlRequest, call openConnection, read the status code and log the
 * headers. They then pick a reader by a target file name or by the reply's Content-Type. Every
 * reader gets its stream from getResponseStream, which chooses the error stream for codes outside
 * 2xx and the listed redirects. buildAuthHeader and buildUserAuthHeader produce an Authorization
 * value from a fresh nonce, and toResponseItem maps a returned Payload to success or failure.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.os.Bundle;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

/**
 * Набор методов для взаимодействия с удаленным источником
 */
class NetworkUtils {

    /**
     * Joins base, version and local path with slashes and trims nothing; for example base B,
     * version 2 and local "devices" give "B/v2/devices", and a base ending in "/" yields a double
     * slash.
     */
    protected static String buildVersionedUrl(String localUrl, String baseUrl, int version) {
        return String.format("%1$s/v%2$d/%3$s", baseUrl, version, localUrl);
    }



    /**
     * Данных сетевого запроса
     */
    protected static class UrlRequest {
        /**
         * Holder of everything openConnection needs. A null auth or mdag means the matching header
         * is not sent, and a null cerRoot selects URL.openConnection instead of
         * SslConnectionFactory.
         */
        private String url;
        private String cerRoot;
        private String auth;
        /**
         * Value of the MDAG-UPLOAD header; postJson fills it only for METHOD_DATA_UPLOAD.
         */
        private String mdag; //MDAG-UPLOAD
        private String contentType;
        /**
         * Passed unchanged to setRequestMethod, so it must be an HTTP method name such as a
         * TYPE_REQUEST constant name.
         */
        private String requestMethod;


        protected UrlRequest(String url, String cerRoot, String auth, String mdag, String contentType, String requestMethod) {
            this.url = url;
            this.cerRoot = cerRoot;
            this.auth = auth;
            this.mdag = mdag;
            this.contentType = contentType;
            this.requestMethod = requestMethod;
        }

        protected String getAuth() {
            return auth;
        }

        protected String getCerRoot() {
            return cerRoot;
        }

        protected String getContentType() {
            return contentType;
        }

        protected String getMdag() {
            return mdag;
        }

        protected String getRequestMethod() {
            return requestMethod;
        }

        protected String getUrl() {
            return url;
        }
    }

    /**
     * Метод запроса
     */
    protected enum TYPE_REQUEST {
        /**
         * The constant names double as HTTP method strings: postJson passes name() and
         * sendGetRequest passes GET.toString() to setRequestMethod.
         */
        GET, POST, PATCH, PUT
    }

    /**
     * Получить входной поток ответа от сервера
     *
     * @param connection           соединение
     * @param requestResponseCode  код ответа
     * @return                     входной поток данных или поток ошибки при некорректном коде ответа
     * @throws IOException         в случае ошибки ввода-вывода
     */
    private static InputStream getResponseStream(HttpURLConnection connection, int requestResponseCode) throws IOException {
        InputStream response;
        // Every other code uses the error stream, including 300, 304, 305, 306 and anything below
        // 200. HttpURLConnection gives null for that stream when the server sent no error body, so
        // callers must handle a null result.
        if (requestResponseCode >= 200 && (requestResponseCode < 300 || requestResponseCode == 301
                || requestResponseCode == 302 || requestResponseCode == 303 || requestResponseCode == 307 || requestResponseCode == 308)) // для успешных ответов и перенаправлений (301, 302, 303, 307, 308) используем стандартный входной поток
            response = connection.getInputStream();
        else
            response = connection.getErrorStream();
        return response;
    }

    /**
     * Считать текст, полученный в ответ от сервера, и логировать его
     *
     * @param connection соединение
     * @param requestResponseCode http код ответа
     * @return           текст ответа
     * @throws IOException         в случае ошибки ввода-вывода
     */
    protected static String readResponse(HttpURLConnection connection, int requestResponseCode) throws IOException {
        String response;
        // A 504 returns null without touching any stream, while a missing stream further down
        // returns the empty string instead.
        if (requestResponseCode == 504) {
            return null;
        }
        // For 401 only the status line's message is returned, and the body is neither read nor
        // logged. postJson also lands here when getResponseCode threw, because 401 is its default
        // code.
        if (requestResponseCode == 401) {
            return connection.getResponseMessage();
        }
        InputStream is = getResponseStream(connection, requestResponseCode);
        if (null == is) {
            return "";
        }
        // Only this path logs the body and calls disconnect; the early returns above do not
        // disconnect.
        response = readStream(is);
        logResponse(connection, response);
        connection.disconnect();
        return response;
    }

    /**
     * Formats only when the argument is non-null. With null the pattern is returned untouched, so
     * a "%s" placeholder stays in the text literally.
     */
    protected static String formatIfArgPresent(String string, String argument) {
        return (argument != null) ? String.format(string, argument) : string;
    }

    /**
     * Считать входной поток и конвертировать в строку.
     *
     * @param in входной поток
     * @return строка
     */
    protected static String readStream(InputStream in) {
        // The \A delimiter matches only at the start of input, so the first token is the whole
        // stream and an empty stream gives "". Scanner decodes with the platform default charset
        // here.
        Scanner scanner = new Scanner(in).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Проинициализировать соединение
     *
     * @param request данные для соединения
     * @return        соединение
     * @throws IOException         в случае ошибки ввода-вывода
     */
    protected static HttpURLConnection openConnection(UrlRequest request) throws IOException {
        HttpURLConnection connection;
        // A null cerRoot uses URL.openConnection and the platform's default trust setup; otherwise
        // SslConnectionFactory builds the connection from cerRoot and the URL.
        if (request.getCerRoot() == null) {
            URL urlConnection = new URL(request.getUrl());
            // Case-sensitive prefix test on the raw string; forceTls12 is called before each HTTPS
            // connection is opened.
            if (request.getUrl().startsWith("https")) { // ссылка https вместо http
                Utilities.forceTls12();
                connection = (HttpsURLConnection) urlConnection.openConnection();
            } else // http
                connection = (HttpURLConnection) urlConnection.openConnection();
        } else
            connection = SslConnectionFactory.getInstance().createConnection(request.getCerRoot(), request.getUrl());
        // Method and headers must be set before connect(), because HttpURLConnection rejects
        // request properties once connected.
        connection.setRequestMethod(request.getRequestMethod());
        if (request.getAuth() != null)
            connection.setRequestProperty("Authorization", request.getAuth()); // DSS авторизация
        if (request.getMdag() != null)
            connection.setRequestProperty("MDAG-UPLOAD", request.getMdag()); // Добавление отпечатка для загрузки данных
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        connection.setRequestProperty("Accept-Language", "ru-RU,ru,en-US,en;q=0.5");
        // Content-Type is sent on every request, GET included, taken from the UrlRequest.
        connection.setRequestProperty("Content-Type", request.getContentType());
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("Connection", "close");
        // Connecting and each read wait at most 15 seconds (15 × 1000 ms); a timeout surfaces as
        // an exception from the blocking call.
        connection.setConnectTimeout(15 * 1000);
        connection.setReadTimeout(15 * 1000);
        connection.connect();
        return connection;
    }

    /**
     * Сформировать тело запроса
     *
     * @param request тип запроса
     * @param params    параметры запроса
     * @return          строка тела запроса или пустая строка, если JSON не задан
     */
    protected static String buildRequestBody(Request request, Bundle params, DeviceInfo deviceInfo) {
        // Only the "json" entry of params affects the result; request and deviceInfo are not read.
        String jsonString = params.getString("json", null);

        JSONObject jsonObject = new JSONObject();
        if (jsonString != null)
            try {
                // If parsing fails, the error is logged and the empty object stays, so the body
                // becomes "{}" rather than the raw text.
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                Logger.logErrorWithThrowable("NetworkUtils", "Caught exception while constructing JSON for request", e);
            }

        // A missing "json" entry gives "" (no body). Otherwise the parsed object is re-serialized,
        // so whitespace may differ from the input string.
        return jsonString == null ? "" : Utilities.toUtf8(jsonObject.toString());
    }

    /**
     * Логировать полученный от сервера ответ
     *
     * @param connection  соединение
     * @param response    ответ
     */
    private static void logResponse(HttpURLConnection connection, String response) {
        // Each header is logged as "name - v1,v2," with a trailing comma. HttpURLConnection puts
        // the status line under a null key, which logs as "null - ...".
        Map<String, List<String>> headers = connection.getHeaderFields();
        for (String key : headers.keySet()) {
            StringBuilder sb = new StringBuilder();
            List<String> stringC = headers.get(key);
            for (String value : stringC)
                sb.append(value).append(",");
            Logger.logInfo("Response", key + " - " + sb);
        }

        if (response == null)
            Logger.logInfo("NetworkUtils", "Response body is null");
        else {
            // The body is logged in slices of at most 800 characters. For a 2000-character body i
            // runs 0 to 2, logging 0–800, 800–1600 and 1600–2000.
            int maxLogStringSize = 800;
            for (int i = 0; i <= response.length() / maxLogStringSize; i++) {
                int start = i * maxLogStringSize;
                int end = (i + 1) * maxLogStringSize;
                end = Math.min(end, response.length());
                Logger.logInfo("NetworkUtils", response.substring(start, end));
            }
        }
    }

    /**
     * Считать бинарные данные, полученные в ответ от сервера
     * При этом сами данные не логируются.
     *
     * @param connection           соединение
     * @param requestResponseCode  код ответа
     * @return                     байтовый массив прочитанных данных
     * @throws IOException         в случае ошибки ввода-вывода
     */
    protected static byte[] readBytes(HttpURLConnection connection, int requestResponseCode) throws IOException {
        // Copies the whole body into memory in 4 KB chunks. A null stream returns null before any
        // disconnect, unlike readResponse, which returns "".
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream is = getResponseStream(connection, requestResponseCode);
        if (null == is) {
            return null;
        }

        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }

        connection.disconnect();
        return os.toByteArray();
    }

    /**
     * Сохранить тело ответа в файл и вернуть ссылку на него
     * При этом сами данные не логируются, только имя файла
     *
     * @param connection           соединение
     * @param requestResponseCode  код ответа
     * @return                     файл или null при неудаче
     * @throws IOException         в случае ошибки ввода-вывода
     */
    protected static File saveResponseToFile(HttpURLConnection connection, int requestResponseCode, String filename, BaseDssNetworkClient.ProgressListener progressListener) throws IOException {
        FileOutputStream os = null;

        try {
            // Files go into a fixed subdirectory of the app's cache directory. mkdir creates only
            // that one level, so the cache directory itself must already exist.
            File path = new File(MyDss.getInstance().getContext().getCacheDir(), MyDss.DSS_DOCUMENTS_DIRECTORY);
            if (!path.exists()) {
                boolean mkdir = path.mkdir();
                if (!mkdir) {
                    Logger.logError("NetworkUtils", "Cannot write to designated area");
                    return null; // couldn't create directory
                }
            }
            File file = new File(path, filename);
            Logger.logInfo("NetworkUtils", "File to save data in: " + file.getAbsolutePath());

            // An existing file with the same name is reused; the stream opened with append=false
            // below truncates it.
            if (!file.exists()) {
                boolean created = file.createNewFile();
                if (!created) {
                    Logger.logError("NetworkUtils", "Cannot write to designated file");
                    return null; // couldn't create file
                }
            }

            os = new FileOutputStream(file, false); // overwrite file

            byte[] buffer = new byte[16384]; //16 Kb
            int len, read = 0;
            // getContentLength returns -1 when the server sends no length, and that value is
            // passed to the listener as the total.
            int contentLength = connection.getContentLength();
            InputStream is = getResponseStream(connection, requestResponseCode);
            // At this point the file has already been truncated, so this early return leaves it
            // empty on disk.
            if (null == is) {
                Logger.logError("NetworkUtils", "No input stream available, nothing to be written to file");
                return null;
            }

            while ((len = is.read(buffer)) != -1) {
                Logger.logDebug("NetworkUtils", "Adding " + len + " bytes to file");
                // read += len is evaluated before the call, so the listener gets the running total
                // including this chunk; chunks of 16384 and 1000 report 16384 and then 17384. The
                // listener must be non-null, or the call throws and the method returns null
                // through the catch.
                progressListener.onSomeBytesDownloaded(read += len, contentLength);
                os.write(buffer, 0, len);
            }

            connection.disconnect();
            return file;
        } catch (Exception e) {
            Logger.logErrorWithThrowable("NetworkUtils", "Caught exception reading output from file: ", e);
            return null;
        } finally {
            // The file stream is closed on every path; a failure while closing is swallowed.
            if (os != null)
                try {
                    os.close();
                } catch (Exception ignored) {
                }
        }
    }

    /**
     * Выполнить http POST запрос
     *
     * @param localUrl    адрес
     * @param cerRoot     указатель на директорию с корневыми сертификатами
     * @param request     объект, метод, набор параметров запроса
     * @param requestBody тело запроса
     * @return            ответ сервера
     * @throws IOException         в случае ошибки ввода-вывода
     */
    protected static Payload postJson(String localUrl, String cerRoot, NetworkRequest request, String requestBody) throws IOException {
        // true means a JSON text body. Only METHOD_DATA_UPLOAD switches to raw bytes from the
        // extras "data" entry, sent as application/octet-stream together with the mdag header.
        boolean sending_raw = true;
        String uploadContentType = "application/json; charset=utf-8";
        byte[] requestData = null;
        // what content to upload, byte[] or String?
        if (request.getRequest().getRequestType() == Request.RequestEnum.METHOD_DATA_UPLOAD) { // sending byte[]
            sending_raw = false;
            uploadContentType = "application/octet-stream";
        }
        // prepare connection with appropriate content-type
        String auth = request.wrapPayload(requestBody);
        // Read from the extras "mdag" entry only for byte uploads; text requests send no
        // MDAG-UPLOAD header.
        String mdag = null;
        if (!sending_raw) {
            mdag = request.getExtras().getString("mdag");
            Logger.logDebug("NetworkUtils", "mdag = " + mdag);
        }
        // The HTTP method comes from the request's TYPE_REQUEST, so this path also sends PUT or
        // PATCH, not only POST.
        NetworkUtils.TYPE_REQUEST typeRequest = request.getRequestType();
        // The Authorization value comes from wrapPayload over requestBody, even when the actual
        // body sent is the byte array.
        HttpURLConnection urlConnection = openConnection(new UrlRequest(localUrl, cerRoot, auth, mdag, uploadContentType, typeRequest.name()));
        // prepare connection to upload
        DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
        if (sending_raw) {
            // for POST requests with JSON-body
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(dataOutputStream, Charset.forName("UTF-8")));
            // Text bodies are encoded as UTF-8 whatever the platform default charset is.
            bufferedWriter.write(requestBody);
            bufferedWriter.close();
        } else {
            // that's for uploading actual data
            requestData = request.getExtras().getByteArray("data");
            dataOutputStream.write(requestData);
        }
        dataOutputStream.flush();
        dataOutputStream.close();
        // If getResponseCode throws, the code stays 401, and readResponse then returns only the
        // status message without reading the body.
        int requestResponseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
        try {
            requestResponseCode = urlConnection.getResponseCode();
        } catch (Exception e) {
            Logger.logErrorWithThrowable("NetworkUtils", "Caught exception while getting response code", e);
        }
        String response;

        // Compared case-insensitively with the exact string application/octet-stream. A value
        // carrying parameters, such as a charset suffix, goes to the text reader instead.
        String contentType = urlConnection.getHeaderField("Content-Type");

        Logger.logInfo("NetworkUtils", "Sending 'POST' with json request to URL : " + localUrl);
        Logger.logInfo("NetworkUtils", "Response Code : " + requestResponseCode);
        Logger.logInfo("NetworkUtils", "Response Content-Type : " + contentType);

        // Only HTTPS connections report a negotiated cipher suite, which is available once the
        // handshake has happened.
        if (urlConnection instanceof HttpsURLConnection) {
            String cipherSuite = ((HttpsURLConnection) urlConnection).getCipherSuite();
            Logger.logInfo("NetworkUtils", "Chosen cipher suite: " + cipherSuite);
        }

        if(contentType != null && contentType.equalsIgnoreCase("application/octet-stream")) {
            return new Payload(readBytes(urlConnection, requestResponseCode), requestResponseCode);
        } else {
            response = readResponse(urlConnection, requestResponseCode);
            return new Payload(response, requestResponseCode);
        }
    }

    /**
     * Appends the query built from extra to url and sends a GET. The returned Payload holds a File
     * when fileForBody is set, bytes plus the page count for octet-stream replies, and text
     * otherwise.
     */
    protected static Payload sendGetRequest(String url, String rootCaStoreFolder, String auth, Bundle extra, String fileForBody, BaseDssNetworkClient.ProgressListener progressListener) throws IOException {
        String response;
        Logger.logInfo("NetworkUtils", "Sending GET request to " + url + "; response will be saved to: " + (fileForBody == null ? "RAM" : fileForBody));
        // adding parameters to get
        url += Utilities.buildQuery(extra, false);
        // The JSON Content-Type header is sent even though a GET carries no body.
        HttpURLConnection urlConnection = openConnection(new UrlRequest(url, rootCaStoreFolder, auth, null, "application/json; charset=utf-8", TYPE_REQUEST.GET.toString()));
        // If getResponseCode throws, the default 400 makes the readers below take the error
        // stream.
        int requestResponseCode = HttpURLConnection.HTTP_BAD_REQUEST;
        try {
            requestResponseCode = urlConnection.getResponseCode();
        } catch (Exception e) {
            Logger.logErrorWithThrowable("NetworkUtils", "Caught exception while getting response code", e);
        }

        String contentType = urlConnection.getHeaderField("Content-Type");
        // This header is passed on only with octet-stream bodies read into memory; when the header
        // is absent, parseSignedInt receives null.
        String totalPageCount = urlConnection.getHeaderField("CPDSS-TotalPageCount");

        Logger.logInfo("NetworkUtils", "Sending 'GET' request to URL : " + url);
        Logger.logInfo("NetworkUtils", "Message: " + urlConnection.getResponseMessage());
        Logger.logInfo("NetworkUtils", "Response Code : " + requestResponseCode);
        Logger.logInfo("NetworkUtils", "Response Content-Type : " + contentType);
        Logger.logInfo("NetworkUtils", "Response totalPageCount : " + totalPageCount);

        if (urlConnection instanceof HttpsURLConnection) {
            String cipherSuite = ((HttpsURLConnection) urlConnection).getCipherSuite();
            Logger.logInfo("NetworkUtils", "Chosen cipher suite: " + cipherSuite);
        }

        // A target file name takes priority over Content-Type: the body is always saved, and the
        // Payload holds null when saving failed.
        if (fileForBody != null) {
            File file = saveResponseToFile(urlConnection, requestResponseCode, fileForBody, progressListener);
            return new Payload(file, requestResponseCode);
        } else {
            if (contentType != null && contentType.equalsIgnoreCase("application/octet-stream")) {
                return new Payload(readBytes(urlConnection, requestResponseCode), requestResponseCode, Utilities.parseSignedInt(totalPageCount));
            } else {
                response = readResponse(urlConnection, requestResponseCode);
                return new Payload(response, requestResponseCode);
            }
        }
    }


    /**
     * Сформировать DSS авторизационный заголок к запросу на сервер
     *
     * @param user       данные авторизации
     * @param reqType    тип запроса
     * @param paramsMap  параметры запроса
     * @return           заголовок авторизации
     */
    protected static String buildAuthHeader(DSSUser user, Request.RequestEnum reqType, String paramsMap) {
        // The log label reused for this method's nonce message.
        final String LOGTAG_OF_METHOD = "getReqAuthCode";

        // Each call generates a new nonce, so two headers for the same request differ. The hex
        // form is only logged; the raw bytes feed the signed value and the header.
        byte[] nonceBytes = DSSUser.genNonce();
        String nonce = BinaryCodec.toHex(nonceBytes);
        Logger.logInfo("NetworkUtils", LOGTAG_OF_METHOD + "::nonce = " + nonce);

        // The value to sign comes back as hex and is decoded to bytes before the HMAC step.
        String sValue = DSSUsersManager.calculateAuthorizationValue(user, reqType, paramsMap, nonceBytes);

        // The HMAC also comes back as hex and is re-encoded from raw bytes as Base64 for the
        // header.
        String hexHmac = DSSUsersManager.calculateAuthorization(user, reqType, BinaryCodec.fromHex(sValue));

        String b64Hmac = BinaryCodec.encodeBase64(BinaryCodec.fromHex(hexHmac));

        // "myDSS " + KeyID + ":" + Base64(HMAC) + ":" + Base64(Nonce)
        String b64Nonce = BinaryCodec.encodeBase64(nonceBytes);
        String header = String.format("myDSS %1$s:%2$s:%3$s", user.getMyDSSKeyID(), b64Hmac, b64Nonce);

        return header;
    }

    /**
     * Сформировать авторизацию для запроса
     *
     * @param userRequestData  данные пользовательского запроса
     * @param paramsMap  параметры запроса
     * @return           строка авторизации
     */

    protected static String buildUserAuthHeader(User.UserRequestData userRequestData, String paramsMap) {
        // Same scheme as buildAuthHeader, but the signed value and the HMAC come from
        // userRequestData, and the first header field is its token rather than a key ID.
        final String LOGTAG_OF_METHOD = "getReqAuthCode";

        byte[] nonceBytes = DSSUser.genNonce();
        String nonce = BinaryCodec.toHex(nonceBytes);
        Logger.logInfo("NetworkUtils", LOGTAG_OF_METHOD + "::nonce = " + nonce);

        String sValue = DSSUsersManager.calculateAuthorizationValue(userRequestData, paramsMap, nonceBytes);

        String hexHmac = DSSUsersManager.calculateAuthorization(userRequestData, BinaryCodec.fromHex(sValue));

        String b64Hmac = BinaryCodec.encodeBase64(BinaryCodec.fromHex(hexHmac));

        // "myDSS " + token + ":" + Base64(HMAC) + ":" + Base64(Nonce)
        String b64Nonce = BinaryCodec.encodeBase64(nonceBytes);
        String header = String.format("myDSS %1$s:%2$s:%3$s", userRequestData.token, b64Hmac, b64Nonce);

        return header;
    }

    /**
     * Обработать ответ сервера
     *
     * @param request     запрос
     * @param response    полученный ответ
     * @return            обработанный объект ответа
     */
    protected static ResponseItem toResponseItem(NetworkRequest request, Payload response) {
        // Starts as RequestSuccess and is overridden by the checks below; a null response counts
        // as a failure reported with code 404.
        ResponseItem item = new ResponseItem();
        item.setResponseType(ResponseItem.ResponseEnum.RequestSuccess);
        Logger.logInfo("NetworkUtils", "response result response = " + response + ", response code = " + (response == null ? 0 : response.getType()));
        // 404 is tested first and maps to JsonNotSupported with no error data attached.
        if (response != null && response.getType() == 404) {
            item.setResponseType(ResponseItem.ResponseEnum.JsonNotSupported);
            return item;
        }
        // Failure covers null, codes below 200, 300, and any code above 303 except 307 and 308.
        // For example, 500 and 304 land here, while 200–299 and the five redirects do not.
        if (response == null || response.getType() < 200 || response.getType() == 300 ||
                (response.getType() > 303 && response.getType() != 307 && response.getType() != 308)) {
            String result = response != null ? response.getText() : null;
            Logger.logInfo("NetworkUtils", "response result fail = " + result);
            item.setResponseType(ResponseItem.ResponseEnum.RequestFail);
            // The error carries 3, the HTTP code (404 for a null response) and the body text,
            // which may be null.
            item.setData(new DSSNetworkError(3,
                    response != null ? response.getType() : 404, result));
            return item;
        } else
        if ((response.getType() >= 301 && response.getType() <= 303) ||
                response.getType() == 307 ||
                response.getType() == 308) {
            Logger.logInfo("NetworkUtils", "response json redirect");
            String result = response.getText();
            item.setResponseType(ResponseItem.ResponseEnum.RequestFail);
            item.setData(new DSSNetworkError(3, response.getType(), result));
            return item;
        }
        // Only 2xx codes reach here. They keep RequestSuccess with no data set, so getData later
        // yields "".
        return item;
    }
}
