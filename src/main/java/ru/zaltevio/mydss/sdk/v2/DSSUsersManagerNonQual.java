package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/**
 * Операции с пользователем без UI: регистрация устройства, активация, сохранение, пароль, статус,
 * подтверждение изменений профиля и отзыв. Результат — в колбэке или кодом DSSError (0 — успех).
 */
public class DSSUsersManagerNonQual {

    private static final String TAG = "DSSUsersManagerNonQual";

    private static String rootCert() {
        return MyDss.getInstance().getRootCertificate();
    }

    private static String pushToken(PushNotificationData pushNotificationData) {
        return pushNotificationData != null ? pushNotificationData.getDeviceToken() : null;
    }

    /**
     * Заполняет адрес сервиса и корневой сертификат, если сервер их не вернул, и способ регистрации
     * (сам пользователь или выданный оператором Kinit).
     */
    private static DSSUserCallback completing(final String serviceUrl, final User.SourceType sourceType, final DSSUserCallback callback) {
        return new DSSUserCallback() {
            @Override
            public void error(DSSError error) {
                Utilities.dispatchError(callback, error);
            }

            @Override
            public void success(DSSUser user) {
                if (Utilities.isNullOrEmpty(user.getServiceUrl())) user.setServiceUrl(serviceUrl);
                if (Utilities.isNullOrEmpty(user.getRootCert())) user.setRootCert(rootCert());
                user.setSourceType(sourceType);
                Utilities.notifyUserSuccess(callback, user);
            }

            @Override
            public void error(DSSNetworkError error) {
                Utilities.reportNetworkError(callback, error);
            }
        };
    }

    public static void createDSSUser(String name, String displayName, String serviceUrl, String deviceName,
                                     PushNotificationData pushNotificationData, DSSUserCallback callback) {
        NetworkService.getInstance().registerDevice(serviceUrl, rootCert(), name, deviceName, displayName,
                pushToken(pushNotificationData), completing(serviceUrl, User.SourceType.SelfRegistration, callback));
    }

    public static void createDSSUserWithApproval(String name, String displayName, String serviceUrl, String deviceName,
                                                 PushNotificationData pushNotificationData, String approvingCode,
                                                 DSSUserCallback callback) {
        NetworkService.getInstance().registerNewDevice(serviceUrl, rootCert(), name, deviceName, displayName,
                approvingCode, pushToken(pushNotificationData), completing(serviceUrl, User.SourceType.SelfRegistration, callback));
    }

    public static void createDSSUserWithInitQR(String name, String displayName, DSSQRCodeKinit qrCode, String serviceUrl,
                                               String deviceName, PushNotificationData pushNotificationData,
                                               DSSUserCallback callback) {
        if (qrCode == null || !qrCode.isActivated() || qrCode.getUserKey() == null) {
            Utilities.reportError(callback, DSSError.DSS_ERROR_QR_TYPE_INVALID);
            return;
        }
        String url = Utilities.isNullOrEmpty(qrCode.getServiceURL()) ? serviceUrl : qrCode.getServiceURL();
        NetworkService.getInstance().registerDeviceWithKey(url, rootCert(), name, deviceName, displayName,
                pushToken(pushNotificationData), qrCode.getUserKey(), completing(url, User.SourceType.OfflineRegistration, callback));
    }

    /**
     * Открывает ключи, полученные при регистрации, кодом активации. Неверный код — ошибка 10.
     */
    public static int activate(DSSUser user, String activationCode) {
        if (user == null) return DSSError.DSS_ERROR_USER_NOT_FOUND;
        if (user.isActivated()) return DSSError.DSS_ERROR_ALREADY_ACTIVATED;
        if (Utilities.isNullOrEmpty(activationCode)) return DSSError.DSS_ERROR_ACTIVATION_CODE_EMPTY;
        if (user.importEncryptedKey(user.getkHMAC(), activationCode, User.KEY_TYPE_HMAC) != 0
                || user.importEncryptedKey(user.getkAuth(), activationCode, User.KEY_TYPE_AUTH) != 0) {
            return DSSError.DSS_ERROR_ACTIVATION_CODE_INCORRECT;
        }
        user.setActivationState(User.ActivationState.ACTIVATED);
        return 0;
    }

    /**
     * Подтверждает ключ на сервере и сохраняет пользователя под именем name, защитив ключ паролем.
     */
    public static void store(final DSSUser user, final String name, final String password, final DSSUserCallback callback) {
        int code = StorageSchema.getInstance().validateUser(user, name, password, true);
        if (code != 0) {
            Utilities.reportError(callback, code);
            return;
        }
        // Ключи, не требовавшие активации, защищены паролем по умолчанию.
        if ((user.handleHmac == 0 && user.importEncryptedKey(user.getkHMAC(), "KrB+DDJh,.),7R5V", User.KEY_TYPE_HMAC) != 0)
                || (user.handleAuth == 0 && user.importEncryptedKey(user.getkAuth(), "KrB+DDJh,.),7R5V", User.KEY_TYPE_AUTH) != 0)) {
            Utilities.reportError(callback, DSSError.DSS_ERROR_USER_NOT_READY_TO_SIGN);
            return;
        }
        NetworkService.getInstance().getDevice(user, new DSSDeviceNetworkCallback() {
            @Override
            public void success(DSSDevice device) {
                if (device != null && device.getStatus() != null) {
                    user.setStatus(device.getStatus());
                }
                int res = StorageSchema.getInstance().registerUser(user, Utilities.isNullOrEmpty(name) ? user.getMyDSSKeyID() : name, password);
                if (res != 0) {
                    Utilities.reportError(callback, res);
                } else {
                    Logger2.logInfo(TAG, "User stored: " + user.getStorageID());
                    Utilities.notifyUserSuccess(callback, user);
                }
            }

            @Override
            public void error(DSSNetworkError error) {
                Utilities.reportNetworkError(callback, error);
            }
        });
    }

    /**
     * Открывает ключ подписи сохранённого пользователя паролем.
     */
    public static int submitPassword(DSSUser user, String password) {
        if (user == null) return DSSError.DSS_ERROR_USER_NOT_FOUND;
        if (Utilities.isNullOrEmpty(password)) return DSSError.DSS_ERROR_PASS_EMPTY;
        byte[] key = CryptoStoreFactory.decode(user.getkHMAC());
        if (key == null || !user.validateCheckSum(user.getChecksumKHMAC(), key)) {
            return DSSError.DSS_ERROR_HARDWARE_DECRYPTION;
        }
        return user.importEncryptedKey(key, password, User.KEY_TYPE_HMAC) == 0 ? 0 : DSSError.DSS_ERROR_PASS_INCORRECT;
    }

    /**
     * Перешифровывает открытый ключ подписи новым паролем и обновляет запись.
     */
    public static DSSError changePassword(DSSUser user, String newPassword) {
        if (user == null) return new DSSError(DSSError.DSS_ERROR_USER_NOT_FOUND);
        int code = StorageSchema.getInstance().validateUser(user, user.getName(), newPassword, true);
        if (code != 0) return new DSSError(code);
        if (!user.hasValidHmacHandle()) return new DSSError(DSSError.DSS_ERROR_USER_NOT_READY_TO_SIGN);
        byte[] kAuth = CryptoStoreFactory.decode(user.getkAuth());
        if (user.exportKey(newPassword, User.KEY_TYPE_HMAC) != 0) {
            return new DSSError(DSSError.DSS_ERROR_KEY_SAVE_FAILED);
        }
        user.setKAuth(kAuth);
        user.saveChecksum();
        user.setKhmac(CryptoStoreFactory.encode(user.getkHMAC()));
        user.setKAuth(CryptoStoreFactory.encode(user.getkAuth()));
        return new DSSError(StorageSchema.getInstance().updateRecord(user));
    }

    /**
     * Спрашивает сервер о статусе устройства пользователя.
     */
    public static void checkApprovalStatus(final DSSUser user, final DSSUserCallback callback) {
        NetworkService.getInstance().getDevices(user, new ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback() {
            @Override
            public void success(DSSDevice[] devices) {
                checkStatus(devices != null && devices.length > 0 ? devices[0] : null, user, null, true, callback);
            }

            @Override
            public void error(DSSNetworkError error) {
                Utilities.reportNetworkError(callback, error);
            }
        });
    }

    /**
     * Переносит статус устройства на пользователя и сохраняет его. Ожидание одобрения — сетевая
     * ошибка 8, отказ — 9; approval=true требует статуса Active.
     */
    public static void checkStatus(DSSDevice device, DSSUser user, Object unused, boolean approval, DSSUserCallback callback) {
        if (device == null) {
            Utilities.reportError(callback, DSSError.DSS_ERROR_DEVICE_NOT_FOUND);
            return;
        }
        user.setStatus(device.getStatus());
        user.setProfile(device.getProfile());
        user.setNonceRequired(device.isNonceRequired());
        if (!Utilities.isNullOrEmpty(user.getStorageID())) {
            StorageSchema.getInstance().updateRecord(user);
        }
        if (device.getStatus() == DSSDevice.DSSDeviceStatus.ApproveRequired) {
            Utilities.reportNetworkError(callback, new DSSNetworkError(DSSNetworkError.DSS_ERROR_AWAITING_USER_CONFIRMATION));
        } else if (device.getStatus() == DSSDevice.DSSDeviceStatus.Rejected) {
            Utilities.reportNetworkError(callback, new DSSNetworkError(DSSNetworkError.DSS_ERROR_ACTION_REJECTED_BY_USER));
        } else if (approval && device.getStatus() != DSSDevice.DSSDeviceStatus.Active) {
            Utilities.reportError(callback, DSSError.DSS_ERROR_DEVICE_STATUS_INCORRECT);
        } else {
            Utilities.notifyUserSuccess(callback, user);
        }
    }

    /**
     * Подтверждает профиль устройства на сервере (с nonce из QR-кода проверки, если он есть).
     */
    public static void acceptAccountChanges(final DSSUser user, DSSQRCodeVerification qrCode, final DSSUserCallback callback) {
        if (qrCode != null && !Utilities.isNullOrEmpty(qrCode.getSeed())) {
            DSSUser.addEntropy(BinaryCodec.decodeBase64(qrCode.getSeed()));
        }
        String profile = Utilities.isNullOrEmpty(user.getProfile()) ? "{}" : user.getProfile();
        NetworkService.getInstance().verifyDeviceProfile(user, qrCode != null ? qrCode.getNonce() : null, profile,
                new DSSDeviceNetworkCallback() {
                    @Override
                    public void success(DSSDevice device) {
                        checkStatus(device, user, null, false, callback);
                    }

                    @Override
                    public void error(DSSNetworkError error) {
                        Utilities.reportNetworkError(callback, error);
                    }
                });
    }

    /**
     * Отзывает ключ устройства на сервере и удаляет пользователя с устройства.
     */
    public static void revoke(final DSSUser user, final DSSNetworkCallback callback) {
        NetworkService.getInstance().sendStringRequestAlt(user, user.getMyDSSKeyID(), new DSSNetworkCallback() {
            @Override
            public void success() {
                DSSUsersManager.delete(user);
                if (callback != null) callback.success();
            }

            @Override
            public void error(DSSNetworkError error) {
                if (callback != null) callback.error(error);
            }
        });
    }
}
