/*
 * Describes one registered device as a serializable value built through the nested Builder, which
 * is obtained from builder(). Callers set values with the builder's methods, can check
 * deviceWithError for missing identifiers, and then call build to copy the values into a new
 * instance that exposes getters only. The status string is converted to an enum, and unknown text
 * leaves it null. The two QR fields are copied into the instance but have no getters here.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;

public class DSSDevice implements Serializable {

    private static final String TAG = "DSSDevice";

    public enum DSSDeviceStatus {
        Created, Installed, NotVerified, ApproveRequired, Rejected, Active, Expired, Inactive
    }

    private String DSSUserId;
    private String deviceName;
    private String myDSSKeyID;
    private boolean nonceRequired;
    private long notAfter;
    private long notBefore;
    private String profile;
    private String qrCode;
    private String qrCodeData;
    private DSSDeviceStatus status;
    private String userName;

    /**
     * Protected and static, so it is reachable from this package and from subclasses only.
     */
    protected static Builder builder() {
        return new Builder();
    }

    public String getDSSUserId() {
        return DSSUserId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMyDSSKeyID() {
        return myDSSKeyID;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public String getProfile() {
        return profile;
    }

    public DSSDeviceStatus getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isNonceRequired() {
        return nonceRequired;
    }

    @Override
    public String toString() {
        // Joins user id, key id, user name, profile, device name and status with newlines; null
        // fields print as the text null, and the dates, nonce flag and QR fields are left out.
        return DSSUserId + "\n" +
                myDSSKeyID + "\n" +
                userName + "\n" +
                profile + "\n" +
                deviceName + "\n" +
                status;
    }


    protected static final class Builder {

        private String DSSUserId;
        private String deviceName;
        private String myDSSKeyID;
        private boolean nonceRequired;
        private long notAfter;
        private long notBefore;
        private String profile;
        private String qrCode;
        private String qrCodeData;
        private DSSDeviceStatus status;
        private String userName;

        /**
         * Package-private, so builders come from builder() or from other code in this package.
         */
        Builder() {
        }

        public void DSSUserId(String DSSUserId) {
            this.DSSUserId = DSSUserId;
        }

        /**
         * Copies each builder field, both QR values included, into a fresh device; later builds
         * from the same builder are independent because every copied field is a string, a
         * primitive or an enum.
         */
        protected DSSDevice build() {
            DSSDevice result = new DSSDevice();
            result.myDSSKeyID = myDSSKeyID;
            result.DSSUserId = DSSUserId;
            result.userName = userName;
            result.deviceName = deviceName;
            result.status = status;
            result.notBefore = notBefore;
            result.notAfter = notAfter;
            result.nonceRequired = nonceRequired;
            result.profile = profile;
            result.qrCode = qrCode;
            result.qrCodeData = qrCodeData;
            return result;
        }

        public void deviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        /**
         * True when either identifier is null or empty; a key id of "k1" with an empty user id
         * still counts as an error. Other fields, status included, are not checked.
         */
        protected boolean deviceWithError() {
            return (myDSSKeyID == null) ||
                    (myDSSKeyID.isEmpty()) ||
                    (DSSUserId == null) ||
                    (DSSUserId.isEmpty());
        }

        public void myDSSKeyID(String myDSSKeyID) {
            this.myDSSKeyID = myDSSKeyID;
        }

        public void nonceRequired(boolean nonceRequired) {
            this.nonceRequired = nonceRequired;
        }

        public void notAfter(long notAfter) {
            this.notAfter = notAfter;
        }

        public void notBefore(long notBefore) {
            this.notBefore = notBefore;
        }

        public void profile(String profile) {
            this.profile = profile;
        }

        public void qrCode(String qrCode) {
            this.qrCode = qrCode;
        }

        public void qrCodeData(String qrCodeData) {
            this.qrCodeData = qrCodeData;
        }

        /**
         * Resets status before parsing so a rejected value cannot keep an older status; valueOf
         * needs the exact constant name, so "Active" works while "active" or null is logged and
         * leaves null.
         */
        public void status(String status) {
            this.status = null;
            try {
                this.status = DSSDeviceStatus.valueOf(status);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(TAG, "Device status is unknown", e);
            }
        }

        public void userName(String userName) {
            this.userName = userName;
        }
    }
}
