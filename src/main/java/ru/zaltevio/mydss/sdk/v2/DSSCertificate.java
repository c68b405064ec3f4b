/*
 * Holds one certificate or certificate request record as a serializable value that is assembled
 * through the nested Builder. Callers create a Builder, call its setter methods one at a time, may
 * call certificateWithError to reject incomplete input, and then call build, which copies the
 * builder fields into a new instance that exposes getters only. State and type arrive as strings
 * and are converted to enums, and text that matches no constant leaves the field null.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;
import java.util.HashMap;

public class DSSCertificate implements Serializable {

    private static final String TAG = "DSSCertificate";
    private int caID;
    private String content;
    /**
     * Starts as an empty map but is replaced by whatever map the builder held, so it is null if dn
     * was given null.
     */
    private HashMap<String, String> dn = new HashMap<>();
    private String dssCertificateId;
    private String dssCertificateRequestId;
    private String friendlyName;
    private boolean isDefault;
    private long notAfter;
    private long notBefore;
    private State state;
    private Type type;

    public enum State {
        registration, pending, accepted, rejected, active, out_of_order, hold, revoked, not_valid
    }

    public enum Type {
        Req, Crt
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getCaID() {
        return caID;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the held map itself, so a caller's changes show up in this record and in any other
     * record built from the same builder.
     */
    public HashMap<String, String> getDn() {
        return dn;
    }

    public String getDssCertificateId() {
        return dssCertificateId;
    }

    public String getDssCertificateRequestId() {
        return dssCertificateRequestId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public State getState() {
        return state;
    }

    public Type getType() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public static final class Builder {

        private int caId;
        private String content;
        private HashMap<String, String> dn = new HashMap<>();
        private String dssCertificateId;
        private String dssCertificateRequestId;
        private String friendlyName;
        private boolean isDefault;
        private long notAfter;
        private long notBefore;
        private State state;
        private Type type;

        /**
         * Each call makes a new record but hands it the builder's own dn map; state and type stay
         * null if their setters were never called or received unknown text.
         */
        public DSSCertificate build() {
            DSSCertificate result = new DSSCertificate();
            result.type = type;
            result.dssCertificateId = dssCertificateId;
            result.dssCertificateRequestId = dssCertificateRequestId;
            result.content = content;
            result.caID = caId;
            result.dn = dn;
            result.notAfter = notAfter;
            result.notBefore = notBefore;
            result.state = state;
            result.friendlyName = friendlyName;
            result.isDefault = isDefault;
            return result;
        }

        public void caId(int caId) {
            this.caId = caId;
        }

        /**
         * True when type is unset, when a Req has a request id for which Utilities.isNullOrEmpty
         * holds, when a Crt has such a certificate id, or when content is such; for example a Crt
         * with a certificate id and content passes, while a Req with only a certificate id fails.
         */
        public boolean certificateWithError() {
            return (type == null) ||
                    (type == Type.Req && Utilities.isNullOrEmpty(dssCertificateRequestId)) ||
                    (type == Type.Crt && Utilities.isNullOrEmpty(dssCertificateId)) ||
                    Utilities.isNullOrEmpty(content);
        }

        public void content(String content) {
            this.content = content;
        }

        public void dn(HashMap<String, String> dn) {
            this.dn = dn;
        }

        public void dssCertificateId(String dssCertificateId) {
            this.dssCertificateId = dssCertificateId;
        }

        public void dssCertificateRequestId(String dssCertificateRequestId) {
            this.dssCertificateRequestId = dssCertificateRequestId;
        }

        public void friendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
        }

        public void notAfter(long notAfter) {
            this.notAfter = notAfter;
        }

        public void notBefore(long notBefore) {
            this.notBefore = notBefore;
        }

        public void setDefault(boolean aDefault) {
            isDefault = aDefault;
        }

        /**
         * Clears the old state first so an unrecognised or null string ends as null rather than a
         * stale value; valueOf needs the exact constant name, so "active" matches and "Active" is
         * logged and rejected.
         */
        public void state(String state) {
            this.state = null;
            try {
                this.state = State.valueOf(state);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(TAG, "Certificate state is unknown", e);
            }
        }

        /**
         * Same pattern as state: only "Req" and "Crt" match exactly, and any other text, null
         * included, is logged and leaves type null.
         */
        public void type(String type) {
            this.type = null;
            try {
                this.type = Type.valueOf(type);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(TAG, "Certificate type is unknown", e);
            }
        }
    }
}
