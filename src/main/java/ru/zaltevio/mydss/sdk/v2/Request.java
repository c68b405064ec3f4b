/*
 * Pairs a RequestEnum with an optional path argument and renders the relative URL path for one
 * request. getPath substitutes pathArg into the constant's pattern when it is set, and otherwise
 * returns the pattern as it is.
 */
package ru.zaltevio.mydss.sdk.v2;

/**
 * Класс для создания запросов любой типа
 */

class Request {
    /**
     * Set once by the constructor; there is no setter.
     */
    private RequestEnum requestType;
    /**
     * The constructor leaves this null, so getPath returns the raw pattern, such as "devices/%s"
     * for METHOD_DEVICE_GET_BY_KID.
     */
    private String pathArg;


    /**
     * Создать запрос
     *
     * @param type  - Тип запроса
     */
    public Request(RequestEnum type) {
        this.requestType = type;
    }

    /**
     * Получить тип запроса
     * @return  тип запроса
     */

    public RequestEnum getRequestType() {
        return requestType;
    }

    /**
     *
     * Возвращает путь для данного request
     */

    protected String getPath() {
        if(pathArg!=null){
            // With pathArg "42", METHOD_DATA_PREVIEW gives "data/42/preview". A pattern without %s
            // ignores the argument, because String.format drops extra arguments.
            return String.format(requestType.requestId, pathArg);
        }
        return requestType.requestId;
    }

    /**
     * Перечисление значений для запроса.
     */
    protected enum RequestEnum {
        /**
         * Each value is a path relative to the versioned base URL. Several constants share a path
         * (devices, devices/verify), so the constant rather than the path identifies the
         * operation.
         */
        METHOD_POLICY("policy"),
        METHOD_POLICY_SIGN_SERVER("policy/signserver"),
        METHOD_POLICY_SIGN_SERVER_EXTENDED("policy/signserverex"),

        METHOD_DEVICES("devices"),

        METHOD_DEVICE_ONLINE("devices"),
        METHOD_DEVICE_ONLINE_WITH_KINIT("devices/kinit"),
        METHOD_DEVICE_GET_BY_KID("devices/%s"),
        METHOD_DEVICE_OFFLINE("devices/offline"),
        METHOD_DEVICE_CONFIRM("devices/confirm"),
        METHOD_DEVICE_UPDATE("devices/update"),
        METHOD_DEVICE_DELETE("devices/delete"),
        METHOD_DEVICE_VERIFY("devices/verify"),
        METHOD_DEVICE_VERIFY_PROFILE("devices/verify"),
        METHOD_DEVICE_ADD("devices/add"),
        METHOD_DEVICE_CHECK("devices/check"),
        METHOD_DEVICE_APPROVE("devices/approve"),
        METHOD_DEVICE_REJECT("devices/reject"),

        METHOD_OPERATIONS("operations"),
        METHOD_OPERATIONS_CONFIRM("operations/confirm"),
        METHOD_OPERATIONS_SIGN("operations/sign"),

        METHOD_DATA_UPLOAD("data"),
        METHOD_DATA_DOC_ID("data/%s"),
        METHOD_DATA_PREVIEW("data/%s/preview"),
        METHOD_DATA_CONTENT("data/%s/content"),

        METHOD_CERTIFICATE_CREATE("certificates/create"),

        METHOD_CERTIFICATES("certificates/get"),
        METHOD_CERTIFICATE_DELETE("certificates/delete"),
        METHOD_CERTIFICATE_INSTALL("certificates/install"),

        METHOD_CERTIFICATE_NAME("certificates/friendlyname"),
        METHOD_CERTIFICATE_DEFAULT("certificates/default"),
        METHOD_CERTIFICATE_REVOKE("certificates/revoke"),
        METHOD_CERTIFICATE_HOLD("certificates/hold"),
        METHOD_CERTIFICATE_UNHOLD("certificates/unhold"),
        METHOD_OPERATIONS_HISTORY("history"),

        /**
         * An empty path, which leaves only the versioned base and a trailing slash after
         * buildVersionedUrl.
         */
        METHOD_NONE("");

        private final String requestId;

        RequestEnum(String requestId) {
            this.requestId = requestId;
        }
    }
}
