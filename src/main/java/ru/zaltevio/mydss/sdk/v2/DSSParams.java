package ru.zaltevio.mydss.sdk.v2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DSSParams объект содержит параметры, описывающие текущее поведение DSS.
 */
public class DSSParams {
    /**
     * Log tag used when parsing keyProtectionFlags fails.
     */
    private final static String TAG = "DSSParams";
    private boolean selfRegistrationEnabled; //Позволяет пользователям самостоятельно регистрировать устройства
    private boolean externalLoginRequired; //Требуется внешняя авторизация
    private boolean keyActivationRequired; //Требуется активация ключа
    /**
     * Null when the server JSON has no keyProtectionFlags object; callers of getKeyProtectionFlags
     * must handle null.
     */
    private KeyProtectionFlags keyProtectionFlags;
    /**
     * Stays 0 when the server omits the value, because parse uses getIntOrZero.
     */
    private int activationCodeLength;


    //  builder
    protected static Builder builder() {
        // Instances are created only through Builder, which fills the fields from server JSON and
        // then copies them in build.
        return new Builder();
    }

    /**
     * Получить количество цифр, которыми кодируется код активации.
     * @return  Количество цифр, которыми кодируется код активации, 0 если значение не получено.
     */
    public int getActivationCodeLength() { return activationCodeLength; }
    /**
     * Получить параметры защиты ключа
     * @return Параметры защиты ключа
     */
    public KeyProtectionFlags getKeyProtectionFlags() { return keyProtectionFlags; }
    /**
     * Определить, требуется ли внешняя авторизация
     * @return Необходимость внешней авторизации
     */
    public boolean isExternalLoginRequired() { return externalLoginRequired; }
    /**
     * Определить, требуется ли активация ключа пользователя
     * @return Необходимость активации ключа пользователя
     */
    public boolean isKeyActivationRequired() { return keyActivationRequired; }
    /**
     * Определить, включена ли у приложения возможность самостоятельной регистрации пользователями устройств
     * @return Включена ли возможность самостоятельной регистрации пользователями устройств
     */
    public boolean isSelfRegistrationEnabled() { return selfRegistrationEnabled; }


    //  Flags class

    /**
     * Класс, содержащий флаги, устанавливающие правила защиты закрытого ключа в клиентских приложении
     */
    public static class KeyProtectionFlags {
        private boolean collectDeviceInfo;
        private boolean collectEvents;
        private boolean collectLocation;
        private boolean collectSimInfo;
        private boolean denyOSProtection;
        private boolean fingerprintRequired;
        /**
         * An integer code taken straight from the server, defaulting to 0 when absent. Its values
         * are not interpreted here.
         */
        private int passwordPolicy;
        private boolean scoringEnabled;
        private boolean strongKeyProtectionType;

        /**
         * Определить политику ввода пароля для закрытого ключа, хранящегося на устройстве
         * @return Политика ввода пароля для закрытого ключа, хранящегося на устройстве
         */
        public int getPasswordPolicy() { return passwordPolicy; }
        /**
         * Определить, собирается ли информация об устройстве, на котором установлено приложение
         * @return Собирается ли информация об устройстве
         */
        public boolean isCollectDeviceInfo() { return collectDeviceInfo; }
        /**
         * Определить, фиксируются ли события, происходящие во времени работы приложения
         * @return Фиксируются ли события
         */
        public boolean isCollectEvents() { return collectEvents; }
        /**
         * Определить, собирается ли информация о местоположении устройства
         * @return Собирается ли информация о местоположении устройства
         */
        public boolean isCollectLocation() { return collectLocation; }
        /**
         * Определить, собирается ли информация о SIM-карте устройства, на котором установлено приложение
         * @return Собирается ли информация о SIM-карте
         */
        public boolean isCollectSimInfo() { return collectSimInfo; }
        /**
         * Определить, запрещена ли защита закрытого ключа средствами ОС
         * @return Запрещена ли защита средствами ОС
         */
        public boolean isDenyOSProtection() { return denyOSProtection; }
        /**
         * Определить, требуется ли считывание отпечатка пальца для доступа к закрытому ключу
         * @return Требуется ли считывание отпечатка пальца для доступа к закрытому ключу
         */
        public boolean isFingerprintRequired() { return fingerprintRequired; }
        /**
         * Определить, включено ли использование скоринга
         * @return Включено ли использование скоринга
         */
        public boolean isScoringEnabled() { return scoringEnabled; }
        /**
         * Определить, используется ли сильная защита закрытого ключа
         * @return Используется ли сильная защита закрытого ключа
         */
        public boolean isStrongKeyProtectionType() { return strongKeyProtectionType; }

        //  setters
        protected void setCollectDeviceInfo(boolean collectDeviceInfo) {
            this.collectDeviceInfo = collectDeviceInfo;
        }
        protected void setCollectEvents(boolean collectEvents) {
            this.collectEvents = collectEvents;
        }
        protected void setCollectLocation(boolean collectLocation) {
            this.collectLocation = collectLocation;
        }
        protected void setCollectSimInfo(boolean collectSimInfo) {
            this.collectSimInfo = collectSimInfo;
        }
        protected void setDenyOSProtection(boolean denyOSProtection) {
            this.denyOSProtection = denyOSProtection;
        }
        protected void setFingerprintRequired(boolean fingerprintRequired) {
            this.fingerprintRequired = fingerprintRequired;
        }
        protected void setPasswordPolicy(int passwordPolicy) { this.passwordPolicy = passwordPolicy; }
        protected void setScoringEnabled(boolean scoringEnabled) {
            this.scoringEnabled = scoringEnabled;
        }
        protected void setStrongKeyProtectionType(boolean strongKeyProtectionType) {
            this.strongKeyProtectionType = strongKeyProtectionType;
        }
    }

    //  Builder
    protected static final class Builder {
        /**
         * Mirrors the DSSParams fields one to one. build copies each of them, so any new field
         * must be added in both places.
         */
        private boolean selfRegistrationEnabled; //Позволяет пользователям самостоятельно регистрировать устройства
        private boolean externalLoginRequired; //Требуется внешняя авторизация
        private boolean keyActivationRequired; //Требуется активация ключа
        private KeyProtectionFlags keyProtectionFlags;
        private int activationCodeLength;

        Builder() {}

        public void activationCodeLength(int activationCodeLength) {
            this.activationCodeLength = activationCodeLength;
        }

        public void externalLoginRequired(boolean externalLoginRequired) {
            this.externalLoginRequired = externalLoginRequired;
        }

        public void keyActivationRequired(boolean keyActivationRequired) {
            this.keyActivationRequired = keyActivationRequired;
        }

        public void selfRegistrationEnabled(boolean selfRegistrationEnabled) {
            this.selfRegistrationEnabled = selfRegistrationEnabled;
        }

        public void setKeyProtectionFlags(KeyProtectionFlags keyProtectionFlags) {
            this.keyProtectionFlags = keyProtectionFlags;
        }

        /**
         * Missing boolean fields become false and missing integers become 0, so an absent key
         * cannot be told apart from an explicit false or 0.
         */
        protected void parse(JSONObject json) {
            selfRegistrationEnabled(Utilities.getBoolOrFalse(json, "selfRegistrationEnabled"));
            externalLoginRequired(Utilities.getBoolOrFalse(json, "externalLoginRequired"));
            keyActivationRequired(Utilities.getBoolOrFalse(json, "keyActivationRequired"));
            activationCodeLength(Utilities.getIntOrZero(json, "activationCodeLength"));
            // Only the nested object can throw here. The top-level flags are already set when an
            // exception occurs, so a malformed keyProtectionFlags leaves them in place and the
            // flags null.
            try {
                if (json.has("keyProtectionFlags")) {
                    // Filled in fully before being attached, so a failure partway through never
                    // leaves a partly built flags object on the builder.
                    KeyProtectionFlags kpf = new KeyProtectionFlags();
                    JSONObject kpfJson = json.getJSONObject("keyProtectionFlags");
                    kpf.setCollectDeviceInfo(Utilities.getBoolOrFalse(kpfJson, "collectDeviceInfo"));
                    kpf.setCollectEvents(Utilities.getBoolOrFalse(kpfJson, "collectEvents"));
                    kpf.setCollectLocation(Utilities.getBoolOrFalse(kpfJson, "collectLocation"));
                    kpf.setCollectSimInfo(Utilities.getBoolOrFalse(kpfJson, "collectSimInfo"));
                    kpf.setDenyOSProtection(Utilities.getBoolOrFalse(kpfJson, "denyOSProtection"));
                    kpf.setFingerprintRequired(Utilities.getBoolOrFalse(kpfJson, "fingerprintRequired"));
                    kpf.setPasswordPolicy(Utilities.getIntOrZero(kpfJson, "passwordPolicy"));
                    kpf.setScoringEnabled(Utilities.getBoolOrFalse(kpfJson, "scoringEnabled"));
                    kpf.setStrongKeyProtectionType(Utilities.getBoolOrFalse(kpfJson, "strongKeyProtectionType"));
                    setKeyProtectionFlags(kpf);
                }
            } catch (JSONException e) {
                // The error is logged and swallowed; build still returns a DSSParams without
                // protection flags.
                Logger2.logErrorWithThrowable(TAG, "Cannot parse JSON with DSSParams", e);
            }
        }

        /**
         * The KeyProtectionFlags reference is shared, not copied, with the built DSSParams.
         */
        protected DSSParams build() {
            DSSParams dc = new DSSParams();
            dc.selfRegistrationEnabled = selfRegistrationEnabled;
            dc.externalLoginRequired = externalLoginRequired;
            dc.keyActivationRequired = keyActivationRequired;
            dc.keyProtectionFlags = keyProtectionFlags;
            dc.activationCodeLength = activationCodeLength;
            return dc;
        }
    }
}
