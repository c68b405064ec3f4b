/*
 * Owns a private key held by the CSP together with the context it lives in. create makes a named
 * container after a licence check and generates a key pair in it, createEPH generates one in a
 * context without a container, and open loads the exchange key of an existing container and
 * rebuilds params from the key's own OIDs. Each of them sets the context and container fields only
 * after the CSP calls succeed and releases the new context on failure. signature and
 * generatePublic use the held key and fail once clear has destroyed the key and released the
 * context.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.AccessController;
import java.security.InvalidAlgorithmParameterException;
import java.security.PrivilegedActionException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.spec.InvalidKeySpecException;

import ru.ZalteVio.JCP.Key.KeyInterface;
import ru.ZalteVio.JCP.KeyStore.InvalidPasswordException;
import ru.ZalteVio.JCP.Sign.SignValue;
import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.params.AlgIdSpec;
import ru.ZalteVio.JCP.params.OID;
import ru.ZalteVio.JCSP.MSCAPI.CAPI;
import ru.ZalteVio.JCSP.MSCAPI.CSPProv2001;
import ru.ZalteVio.JCSP.MSCAPI.CapiHash;
import ru.ZalteVio.JCSP.MSCAPI.CryptContext;
import ru.ZalteVio.JCSP.MSCAPI.CryptKey;
import ru.ZalteVio.JCSP.MSCAPI.MSException;
import ru.ZalteVio.JCSP.Sign.GostSignature;
import ru.ZalteVio.JCSP.params.NameAlgIdSpec;

/**
 * Закрытый ключ ГОСТ в CSP: в именованном контейнере под паролем (create/open) или
 * в памяти CSP без контейнера (createEPH).
 */
public abstract class AbstractKeySpec implements JCSPPrivateKeyInterface, JCSPForgetKeyPasswordInterface {

    /** Номер ключа в контейнере: ключ обмена. */
    public static final int AT_KEYEXCHANGE = CAPI.AT_KEYEXCHANGE;

    protected AlgIdInterface params;
    protected final boolean exportable;
    protected final boolean dhAllowed;
    private CryptContext context;
    private CryptKey key;
    private KeyContainer container;

    protected AbstractKeySpec(AlgIdInterface params, boolean exportable, boolean dhAllowed) {
        this.params = params;
        this.exportable = exportable;
        this.dhAllowed = dhAllowed;
    }

    /**
     * The cause's message is preferred when present, since the IllegalArgumentException caught
     * from CSP calls may wrap the underlying error.
     */
    private static InvalidAlgorithmParameterException paramError(IllegalArgumentException e) {
        InvalidAlgorithmParameterException ex = new InvalidAlgorithmParameterException(e.getCause() != null
            ? e.getCause().getMessage() : e.getMessage());
        ex.initCause(e);
        return ex;
    }

    private int flags() {
        // Without CRYPT_EXPORTABLE the key is generated non-exportable.
        return exportable ? CAPI.CRYPT_EXPORTABLE : 0;
    }

    private CryptKey generate(CryptContext ctx) {
        // The key algorithm ID comes from the key OID, where an unknown OID maps to 0; the
        // signature and digest parameter OIDs are passed to the CSP with it.
        return ctx.generateKeyPair(CspAlgorithms.keyAlgId(params.getOID()), flags(),
            params.getSignParams().getOID(), params.getDigestParams().getOID());
    }

    /**
     * Создать ключ в новом контейнере под паролем. Имя контейнера берётся из NameAlgIdSpec,
     * иначе создаётся.
     */
    public void create(boolean silent, char[] password)
        throws InvalidAlgorithmParameterException, UnrecoverableKeyException {
        // Without a name in NameAlgIdSpec, the name is "key-" plus the hex of System.nanoTime(),
        // for example key-1a2b3c4d5e, so two quick creations are not guaranteed distinct names.
        String name = params instanceof NameAlgIdSpec && ((NameAlgIdSpec) params).getName() != null
            ? ((NameAlgIdSpec) params).getName()
            : "key-" + Long.toHexString(System.nanoTime());
        try {
            // The licence is checked before any CSP context is opened, so a missing licence leaves
            // nothing to release; the action's exception is unwrapped into
            // UnrecoverableKeyException.
            AccessController.doPrivileged(new LicenseCheckAction(this));
        } catch (PrivilegedActionException e) {
            UnrecoverableKeyException ex = new UnrecoverableKeyException(e.getException().getMessage());
            ex.initCause(e.getException());
            throw ex;
        }
        CryptContext ctx = new CSPProv2001();
        try {
            // create passes true here, where open passes false.
            ctx.acquire(name, true);
            ctx.setPassword(password);
            key = generate(ctx);
        } catch (IllegalArgumentException e) {
            // Only the fresh context is released on failure; fields left by an earlier create or
            // open are not touched.
            ctx.releaseContext(0);
            throw paramError(e);
        }
        context = ctx;
        container = new KeyContainer(name, AlgIdSpec.getKeySize(params.getOID()));
    }

    /** Создать ключ без контейнера (эфемерный). */
    public void createEPH(AlgIdInterface algId)
        throws InvalidAlgorithmParameterException, UnrecoverableKeyException {
        // A null argument keeps the params given to the constructor.
        if (algId != null)
            params = algId;
        CryptContext ctx = new CSPProv2001();
        try {
            ctx.createWithoutContainer();
            key = generate(ctx);
        } catch (IllegalArgumentException e) {
            ctx.releaseContext(0);
            throw paramError(e);
        }
        context = ctx;
        // Unlike create and open, the container record has no name here.
        container = new KeyContainer(null, AlgIdSpec.getKeySize(params.getOID()));
    }

    /** Открыть ключ существующего контейнера; неверный пароль даёт InvalidPasswordException. */
    public void open(String name, char[] password) throws java.security.UnrecoverableEntryException {
        CryptContext ctx = new CSPProv2001();
        try {
            ctx.acquire(name, false);
            ctx.setPassword(password);
            // Only the AT_KEYEXCHANGE slot is read.
            key = ctx.getUserKey(AT_KEYEXCHANGE);
        } catch (IllegalArgumentException e) {
            ctx.releaseContext(0);
            // Only the SCARD_W_WRONG_CHV code becomes InvalidPasswordException; every other
            // failure becomes a general UnrecoverableEntryException with the cause's message.
            if (CryptContext.codeOf(e) == CAPI.SCARD_W_WRONG_CHV)
                throw new InvalidPasswordException("Неверный пароль контейнера " + name);
            java.security.UnrecoverableEntryException ex = new java.security.UnrecoverableEntryException(
                e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
            ex.initCause(e);
            throw ex;
        }
        String[] oids = key.getKeyOids();
        OID keyOid = CspAlgorithms.keyOid(key.getAlgorithmId());
        // oids[0] and oids[1] become the second and third arguments of the rebuilt spec, in the
        // same roles that generate reads through getSignParams and getDigestParams.
        params = new AlgIdSpec(keyOid, new OID(oids[0]), new OID(oids[1]), null);
        context = ctx;
        container = new KeyContainer(name, AlgIdSpec.getKeySize(keyOid));
    }

    /** Проверка лицензии CSP для сертификата этого ключа. */
    public void checkCertificateLicense(byte[] certificate) throws PrivilegedActionException {
        AccessController.doPrivileged(new CertificateLicenseCheckAction(this, certificate));
    }

    private void checkKey() throws InvalidKeyException {
        if (key == null)
            throw new InvalidKeyException("Ключ не создан или уже удалён");
    }

    public KeyInterface generatePublic() throws InvalidKeySpecException, InvalidKeyException {
        checkKey();
        try {
            return new PublicKeySpec(key.exportPublicKey(), true);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeySpecException(e);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        }
    }

    public SignValue signature(byte[] digest, OID digestOid) throws SignatureException, InvalidKeyException {
        checkKey();
        try {
            // A fresh hash object is built for each call and loaded with the caller's ready digest
            // instead of hashing data; finally destroys it on every path.
            CapiHash hash = context.createHash(CspAlgorithms.hashAlgId(digestOid));
            try {
                hash.setHashValue(digest);
                int[] len = new int[1];
                // The first signHash call, with a null buffer, only fills len with the needed
                // size; the second call writes the signature into an array of that size.
                hash.signHash(AT_KEYEXCHANGE, null, 0, null, len);
                byte[] sig = new byte[len[0]];
                hash.signHash(AT_KEYEXCHANGE, null, 0, sig, len);
                return new GostSignature(sig);
            } finally {
                hash.destroy();
            }
        } catch (MSException e) {
            throw new SignatureException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new SignatureException(e.getMessage(), e);
        }
    }

    public AlgIdInterface getParams() {
        return params;
    }

    public KeyContainer getContainer() {
        return container;
    }

    public boolean isExportable() {
        return exportable;
    }

    /** Забыть пароль: ключ закрывается, контейнер остаётся. */
    public void forget() {
        // The open key and context are dropped through clear, so the password has to be given
        // again through open; the container record is kept.
        clear();
    }

    /**
     * synchronized so that concurrent calls cannot destroy the key or release the context twice;
     * afterwards checkKey rejects signature and generatePublic.
     */
    public synchronized void clear() {
        if (key != null) {
            key.destroy();
            key = null;
        }
        if (context != null) {
            context.releaseContext(0);
            context = null;
        }
    }

    public String toString() {
        // Prints "-" only when no container record exists at all.
        return "container: " + (container == null ? "-" : container.getName()) + ", params: " + params;
    }
}
