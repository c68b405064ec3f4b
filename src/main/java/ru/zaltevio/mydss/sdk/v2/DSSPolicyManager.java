package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicyNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicySignServerNetworkCallback;

/**
 * Класс с методами, позволяющими получить параметры с сервера.
 */
public class DSSPolicyManager {

    /**
     * Получить параметры DSS для пользователя.
     * @param user Пользователь DSS.
     * @param callback Функция, исполняемая при ответе сервера.
     */
    public static void getDSSParams(DSSUser user, DSSPolicyNetworkCallback callback) {
        // Uses the user's own service URL and root certificate, unlike the URL overload, which
        // takes the certificate from MyDss.
        String serviceUrl = user.getServiceUrl();
        NetworkService.getInstance().fetchPolicy(serviceUrl, user.getRootCert(), callback);
    }

    /**
     * Получить параметры сервера подписи DSS
     * @param user Пользователь DSS
     * @param callback Функция, исполняемая при ответе сервера
     */
    public static void getDSSSignParams(DSSUser user, DSSPolicySignServerNetworkCallback callback) {
        // The false flag requests the basic sign-server policy, and getDSSSignParamsExtended
        // passes true.
        NetworkService.getInstance().fetchSignServerPolicy(user, false, callback);
    }

    /**
     * Получить расширенные параметры сервера подписи DSS
     * @param user Пользователь DSS
     * @param callback Функция, исполняемая при ответе сервера
     */
    public static void getDSSSignParamsExtended(DSSUser user, DSSPolicySignServerNetworkCallback callback) {
        NetworkService.getInstance().fetchSignServerPolicy(user, true, callback);
    }

    /**
     * Получить параметры DSS по адресу сервиса
     * @param url Адрес сервиса
     * @param callback Функция, исполняемая при ответе сервера
     */
    public static void  getDSSParams(String url, DSSPolicyNetworkCallback callback) {
        String rootCertificate = MyDss.getInstance().getRootCertificate();
        // Without a root certificate no request is sent; error 22 is delivered through the
        // callback instead, and the method returns.
        if (null == rootCertificate) {
            Utilities.dispatchError(callback, new DSSError(22));
            return;
        }

        NetworkService.getInstance().fetchPolicy(url, rootCertificate, callback);
    }
}
