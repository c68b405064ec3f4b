/*
 * Holds one DSS user's registration data and key material, and resolves the key handles that the
 * rest of the SDK uses. Data enters through Builder.build, which fills a new DSSUser, or through
 * update and updateValues, which copy from another DSSUser; the setters change single fields.
 * Handles for the HMAC, auth and password keys come from their fields when nonzero and are
 * otherwise derived from CryptoUtils.sha256String of uuid plus key type, then checked with
 * HandleHelper. When the HMAC or auth handle is not usable, the stored key goes through
 * CryptoStoreFactory.decode, is checked against its Base64 checksum, and is re-imported with a
 * fixed default password through the abstract import methods that subclasses supply.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;

/**
 * Being Serializable with no transient fields, every field below, the key byte arrays included, is
 * part of its serialized form; subclasses supply the key import, export and reset logic.
 */
abstract class User implements Serializable {
  /**
   * Key type codes: calculateHandle uses 1 to 3 to pick the matching handle field and appends the
   * code as decimal text to the uuid when deriving a handle, so uuid "u1" with KEY_TYPE_PASSWORD
   * hashes "u13"; KEY_TYPE_TRANSPORT is used only by calculateTransportHandle, with no uuid.
   */
  protected static final byte KEY_TYPE_HMAC = 1;
  protected static final byte KEY_TYPE_AUTH = 2;
  protected static final byte KEY_TYPE_PASSWORD = 3;
  protected static final byte KEY_TYPE_TRANSPORT = 4;

  protected String DSSUserId;
  protected String name;
  protected String myDSSKeyID;
  protected TypeSystem type;
  protected long notAfter;
  protected long notBefore;
  /**
   * Set to 180 by the constructor, and by Builder.build when the builder value is 0.
   */
  protected int codeExpirationInterval;
  protected String serviceUrl;
  protected String rootCert;
  protected int confirmKeyFlags;
  protected int authKeyFlags;
  /**
   * Stored, encoded key bytes: hasValidHmacHandle and getHandleAuth pass them through
   * CryptoStoreFactory.decode before checking the checksum and importing, and getFullKeyValue
   * joins them with the HMAC key first.
   */
  protected byte[] kHMAC;
  protected byte[] kAuth;
  /**
   * A handle of 0 means not yet known; calculateHandle then derives one from uuid, and both
   * hasValid methods store the derived value only once HandleHelper.hasHandle accepts it.
   */
  protected long handleHmac;
  protected long handleAuth;
  protected long handlePassword;
  protected int storageVersion;
  protected String storageID;
  protected String uuid;
  protected boolean isFingerPrintSet;
  protected String externalId;
  protected String userName;
  protected String registeredPushToken;
  protected String registeredMFMSecurityToken;
  /**
   * Base64 text of key bytes, written by saveChecksum or copied in; a null or empty value makes
   * validateCheckSum accept any bytes.
   */
  protected String checksumKHMAC;
  protected String checksumKAuth;
  protected SourceType sourceType;
  protected String alias;
  protected ActivationState activationState = ActivationState.INIT;
  protected String publicKey;
  protected String seed;
  protected String profile;
  protected String qrCode;
  protected boolean nonceRequired;
  protected DSSDevice.DSSDeviceStatus status;
  protected String encryptedBlobs;

  /**
   * User has only this constructor, so every instance, including one made by Builder.build, starts
   * with the default expiration interval.
   */
  public User() {
    initCodeExpirationInterval();
  }

  protected static Builder builder() {
    return new Builder();
  }

  /**
   * Derives the same value for every user, since the input is just the text "4": the hex form of
   * CryptoUtils.sha256String("4") is reduced to its String.hashCode, an int widened to long that
   * can be negative.
   */
  protected static long calculateTransportHandle() {
    return BinaryCodec.toHex(CryptoUtils.sha256String(String.valueOf(KEY_TYPE_TRANSPORT))).hashCode();
  }

  protected void setAlias(final String alias) {
    this.alias = alias;
  }

  protected void setType(final TypeSystem type) {
    this.type = type;
  }

  protected void setUuid(final String uuid) {
    this.uuid = uuid;
  }

  protected void setDSSUserId(final String dSSUserId) {
    DSSUserId = dSSUserId;
  }

  protected boolean isFingerPrintSet() {
    return isFingerPrintSet;
  }

  protected void setFingerPrintSet(final boolean isFingerPrintSet) {
    this.isFingerPrintSet = isFingerPrintSet;
  }

  public void setUserName(final String userName) {
    this.userName = userName;
  }

  protected void setExternalId(final String externalId) {
    this.externalId = externalId;
  }

  protected void setRegisteredPushToken(final String registeredPushToken) {
    this.registeredPushToken = registeredPushToken;
  }

  protected void setRegisteredMFMSecurityToken(final String registeredMFMSecurityToken) {
    this.registeredMFMSecurityToken = registeredMFMSecurityToken;
  }

  protected void setStorageID(final String storageID) {
    this.storageID = storageID;
  }

  protected void setStorageVersion(final int storageVersion) {
    this.storageVersion = storageVersion;
  }

  protected void setName(final String name) {
    this.name = name;
  }

  protected void setMyDSSKeyID(final String myDSSKeyID) {
    this.myDSSKeyID = myDSSKeyID;
  }

  protected void setNotAfter(final long notAfter) {
    this.notAfter = notAfter;
  }

  protected void setNotBefore(final long notBefore) {
    this.notBefore = notBefore;
  }

  protected void setCodeExpirationInterval(final int codeExpirationInterval) {
    this.codeExpirationInterval = codeExpirationInterval;
  }

  protected void setServiceUrl(final String serviceUrl) {
    this.serviceUrl = serviceUrl;
  }

  protected void setRootCert(final String rootCert) {
    this.rootCert = rootCert;
  }

  protected void setConfirmKeyFlags(final int confirmKeyFlags) {
    this.confirmKeyFlags = confirmKeyFlags;
  }

  protected void setAuthKeyFlags(final int authKeyFlags) {
    this.authKeyFlags = authKeyFlags;
  }

  protected void setKhmac(final byte[] kHMAC) {
    this.kHMAC = kHMAC;
  }

  protected void setKAuth(final byte[] kAuth) {
    this.kAuth = kAuth;
  }

  protected void setHandleHmac(final long handleHmac) {
    this.handleHmac = handleHmac;
  }

  protected void setHandleAuth(final long handleAuth) {
    this.handleAuth = handleAuth;
  }

  protected void setHandlePassword(final long handlePassword) {
    this.handlePassword = handlePassword;
  }

  protected void setChecksumKHMAC(final String checksumKHMAC) {
    this.checksumKHMAC = checksumKHMAC;
  }

  protected void setChecksumKAuth(final String checksumKAuth) {
    this.checksumKAuth = checksumKAuth;
  }

  protected void setSourceType(SourceType sourceType) {
    this.sourceType = sourceType;
  }

  protected void setActivationState(ActivationState activationState) {
    this.activationState = activationState;
  }

  protected void setPublicKey(String publicKey) {
    this.publicKey = publicKey;
  }

  protected void setSeed(String seed) {
    this.seed = seed;
  }

  protected void setProfile(String profile) {
    this.profile = profile;
  }

  protected void setNonceRequired(boolean nonceRequired) {
    this.nonceRequired = nonceRequired;
  }

  protected void setStatus(DSSDevice.DSSDeviceStatus status) {
    this.status = status;
  }

  protected void setEncryptedBlobs(String encryptedBlobs) {
    this.encryptedBlobs = encryptedBlobs;
  }

  protected abstract int exportKeys(String password);

  protected abstract int importRawKeys(byte[] rawKeys);

  protected abstract int importRawKey(final byte[] rawKey, final int authType);

  protected abstract int importEncryptedKey(final byte[] encKeys, final String password, final int authType);

  protected abstract int exportKey(String password, final int authType);

  protected abstract int decryptEncryptedKey(byte[] encKeys, byte[] password);

  protected abstract int importEncryptedKeys(final byte[] encKeys, final String password);

  protected String getEncryptedBlobs() {
    return encryptedBlobs;
  }

  protected String getUuid() {
    return uuid;
  }

  protected long getHandleHmac() {
    return handleHmac;
  }

  protected byte[] getkHMAC() {
    return kHMAC;
  }

  protected byte[] getkAuth() {
    return kAuth;
  }

  protected ActivationState getActivationState() {
    return activationState;
  }

  protected String getPublicKey() {
    return publicKey;
  }

  protected String getSeed() {
    return seed;
  }

  protected String getQrCode() {
    return qrCode;
  }

  protected boolean isNonceRequired() {
    return nonceRequired;
  }

  /**
   * Returns kHMAC followed by kAuth as joined by HandleHelper.concatBytes; any caller splitting
   * the result depends on that order.
   */
  protected byte[] getFullKeyValue() {
    byte[] res;
    res = HandleHelper.concatBytes(getkHMAC(), getkAuth());
    return res;
  }

  public String getUserName() {
    return userName;
  }

  protected int getStorageVersion() {
    return storageVersion;
  }

  public abstract int reset();

  protected abstract int getCodeExpirationInterval();

  /**
   * Copies almost every field from newData, key arrays by reference rather than by value; the
   * three handles, storageID, sourceType, activationState, qrCode and both registered tokens keep
   * their current values, so a cached nonzero handle survives even when uuid changes.
   */
  protected void update(DSSUser newData) {
    type = newData.getType();
    notAfter = newData.getNotAfter();
    notBefore = newData.getNotBefore();
    myDSSKeyID = newData.getMyDSSKeyID();
    DSSUserId = newData.getDSSUserId();
    name = newData.getName();
    confirmKeyFlags = newData.getConfirmKeyFlags();
    authKeyFlags = newData.getAuthKeyFlags();
    isFingerPrintSet = newData.isFingerPrintSet();
    externalId = newData.getExternalId();
    userName = newData.getUserName();
    codeExpirationInterval = newData.getCodeExpirationInterval();
    serviceUrl = newData.getServiceUrl();
    rootCert = newData.getRootCert();
    encryptedBlobs = newData.getEncryptedBlobs();
    alias = newData.getAlias();
    seed = newData.getSeed();
    publicKey = newData.getPublicKey();
    uuid = newData.getUuid();
    checksumKHMAC = newData.getChecksumKHMAC();
    checksumKAuth = newData.getChecksumKAuth();
    storageVersion = newData.getStorageVersion();
    profile = newData.getProfile();
    nonceRequired = newData.isNonceRequired();
    status = newData.status;
    kHMAC = newData.getkHMAC();
    kAuth = newData.getkAuth();
  }

  /**
   * Narrower refresh than update: validity dates, ids, service URL, user name, sourceType, and
   * both keys together with their checksums; type, flags, alias, uuid and the other profile fields
   * stay as they are.
   */
  protected void updateValues(DSSUser newData) {
    notAfter = newData.getNotAfter();
    notBefore = newData.getNotBefore();
    myDSSKeyID = newData.getMyDSSKeyID();
    DSSUserId = newData.getDSSUserId();
    serviceUrl = newData.getServiceUrl();
    userName = newData.getUserName();
    kHMAC = newData.getkHMAC();
    kAuth = newData.getkAuth();
    sourceType = newData.getSourceType();
    checksumKAuth = newData.getChecksumKAuth();
    checksumKHMAC = newData.getChecksumKHMAC();
  }

  /**
   * 120 + 60 = 180, the same default that Builder.build applies to a zero interval.
   */
  private void initCodeExpirationInterval() {
    codeExpirationInterval = 120 + 60;
  }

  /**
   * With no stored handle, derives one from uuid and caches it only if HandleHelper.hasHandle
   * accepts it; a stored nonzero handle is checked as is and never replaced here.
   */
  protected boolean hasValidHandlePassword() {
    long handle = getHandlePassword();
    if (getHandlePassword() == 0) {
      handle = calculateHandle(KEY_TYPE_PASSWORD);
      if (!HandleHelper.hasHandle(handle)) {
        return false;
      }
      else {
        setHandlePassword(handle);
        return true;
      }
    }

    return HandleHelper.hasHandle(handle);
  }

  /**
   * Returns the stored handle for types 1 to 3, or derives one when that field is 0; any other
   * type, KEY_TYPE_TRANSPORT included, always derives. The derivation hashes uuid plus the decimal
   * type code, hex encodes the digest and takes String.hashCode, so a null uuid yields the text
   * "null3" for the password type. It reads the handle fields but never writes them.
   */
  protected long calculateHandle(final byte type) {
    long res = 0L;
    switch (type) {
      case KEY_TYPE_HMAC :
        res = handleHmac;
        break;
      case KEY_TYPE_AUTH:
        res = handleAuth;
        break;
      case KEY_TYPE_PASSWORD:
        res = handlePassword;
        break;
    }
    if (res == 0) {
      final String strHandle = BinaryCodec.toHex(CryptoUtils.sha256String(getUuid() + type));
      res = strHandle.hashCode();
    }
    Logger2.logInfo("DSSUser", "  -- handle: " + res);
    return res;
  }

  /**
   * Returns true when a stored or derived HMAC handle is accepted by HandleHelper.hasHandle;
   * otherwise it tries to restore the key from kHMAC and returns whether that import succeeded.
   */
  protected boolean hasValidHmacHandle() {
    final boolean isCalculatedHandleValid;
    // A derived handle is cached only when accepted, so a rejected one leaves handleHmac at 0 and
    // the next call derives again.
    if(handleHmac == 0L) {
      final long calculatedHandle = calculateHandle(KEY_TYPE_HMAC);
      isCalculatedHandleValid = HandleHelper.hasHandle(calculatedHandle);
      if (isCalculatedHandleValid) {
        handleHmac = calculatedHandle;
      }
    } else {
      isCalculatedHandleValid = HandleHelper.hasHandle(handleHmac);
    }
    if (!isCalculatedHandleValid) {
      // Order matters: unwrap with decode, check the checksum of the result, then import with the
      // fixed password. Importing before the checksum check would feed unverified bytes to the
      // import.
      final byte[] localEncryptedKey = CryptoStoreFactory.decode(kHMAC);
      if (!validateCheckSum(checksumKHMAC, localEncryptedKey)) {
        Logger2.logError("DSSUser", "Checksums don't match for kHMAC after hardware decryption");
        return false;
      }
      final String rawPass = "KrB+DDJh,.),7R5V";
      // importEncryptedKey signals success with 0; any other code is logged as the key likely
      // being protected by a user-chosen password, and this method leaves handleHmac unchanged.
      if (importEncryptedKey(localEncryptedKey, rawPass, KEY_TYPE_HMAC) != 0) {
        Logger2.logWarning("DSSUser", "Decoding kHMAC with default password failed, " +
          "probably it was encoded with user-defined password");
        return false;
      } else {
        Logger2.logDebug("DSSUser", "kHMAC was decoded with default password");
        return true;
      }
    } else {
      Logger2.logDebug("DSSUser","handleHMac is correct");
      return true;
    }
  }

  /**
   * Returns handleAuth, re-importing kAuth first when the handle is 0 or
   * HandleHelper.getHandleValue reports 0 for it; 0L is returned on a checksum mismatch or failed
   * import, otherwise the field as the import left it.
   */
  protected long getHandleAuth() {
    if(handleAuth == 0L || HandleHelper.getHandleValue(handleAuth) == 0L) {
      byte[] localEncKeyBytes = CryptoStoreFactory.decode(kAuth);
      if(!validateCheckSum(checksumKAuth, localEncKeyBytes)) {
        Logger2.logError("DSSUser", "Checksums don't match for KAuth after hardware decryption");
        return 0L;
      }
      if (importEncryptedKey(localEncKeyBytes, "KrB+DDJh,.),7R5V", KEY_TYPE_AUTH) != 0) {
        Logger2.logError("DSSUser", "Decoding KAuth with default password failed");
        return 0L;
      }
    }
    return handleAuth;
  }

  /**
   * An absent checksum passes, so keys stored without checksums still load; otherwise the Base64
   * of the given bytes must equal it, ignoring case.
   */
  protected boolean validateCheckSum(String sCheckSum, byte[] localEncKeyBytes) {
    if(Utilities.isNullOrEmpty(sCheckSum)) {
      return true;
    }
    return sCheckSum.equalsIgnoreCase(CryptoUtils.encodeBase64(localEncKeyBytes));
  }

  protected String getRegisteredMFMSecurityToken() {
    return registeredMFMSecurityToken;
  }

  protected String getRegisteredPushToken() {
    return registeredPushToken;
  }

  protected long getHandlePassword() {
    return handlePassword;
  }

  protected String getChecksumKHMAC() {
    return checksumKHMAC;
  }

  protected String getChecksumKAuth() {
    return checksumKAuth;
  }

  /**
   * Records Base64 of the current kHMAC and kAuth via CryptoUtils; setKhmac and setKAuth do not
   * refresh the checksums, so call this again after replacing either key.
   */
  protected void saveChecksum() {
    checksumKHMAC = CryptoUtils.encodeBase64(getkHMAC());
    checksumKAuth = CryptoUtils.encodeBase64(getkAuth());
  }

  protected enum TypeSystem {
    Dss;
  }

  /**
   * INIT is the field default and what activationRequired(false) gives; NOT_ACTIVATED comes from
   * activationRequired(true); ACTIVATED must be passed explicitly to activationState or
   * setActivationState.
   */
  protected enum ActivationState {
    INIT,
    NOT_ACTIVATED,
    ACTIVATED;
  }

  protected enum SourceType {
    SelfRegistration,
    OfflineRegistration;
  }

  protected enum CodeType {
    CODE_TYPE_SIGN,
    CODE_TYPE_AUTH
  }

  /**
   * Collects values through void setters, so calls cannot be chained, and build copies them into a
   * new DSSUser.
   */
  protected static final class Builder {
    private String DSSUserId;
    private String name;
    private String myDSSKeyID;
    protected String deviceName;
    private TypeSystem type;
    private long notAfter;
    private long notBefore;
    private int codeExpirationInterval;
    private String serviceUrl;
    private String rootCert;
    private int confirmKeyFlags;
    private String encryptedBlobs;
    private int authKeyFlags;
    private String alias;
    private byte[] kHmac;
    private byte[] kAuth;
    private String seed;
    private String storageId;
    private int storageVersion;
    private String uuid;
    private boolean isFingerPrintSet;
    private String externalId;
    private String userName;
    private String registeredPushToken;
    private String registeredMFMSecurityToken;
    private String checksumKHMAC;
    private String checksumKAuth;
    private SourceType sourceType;
    private DSSDevice.DSSDeviceStatus status;
    private ActivationState activationState;
    private String publicKey;
    protected String profile;
    protected String qrCode;
    protected boolean nonceRequired;

    Builder() {
    }

    public void sourceType(final SourceType sourceType) {
      this.sourceType = sourceType;
    }

    public void qrCode(final String qrCode) {
      this.qrCode = qrCode;
    }

    /**
     * Enum.valueOf throws for a null or unknown name; the exception is logged and status stays
     * null instead of propagating.
     */
    public void status(final String statusString) {
      status = null;
      try {
        status = DSSDevice.DSSDeviceStatus.valueOf(statusString);
      } catch (Exception e) {
        Logger2.logErrorWithThrowable("DSSUser", "Unknown status", e);
      }
    }

    public void alias(final String alias) {
      this.alias = alias;
    }

    protected void type(final TypeSystem type) {
      this.type = type;
    }

    protected void DSSUserId(final String str) {
      this.DSSUserId = str;
    }

    protected void uuid(final String uuid) {
      this.uuid = uuid;
    }

    protected void fingerPrintSet(final boolean isFingerPrintSet) {
      this.isFingerPrintSet = isFingerPrintSet;
    }

    protected void userName(final String userName) {
      this.userName = userName;
    }

    protected void externalId(final String externalId) {
      this.externalId = externalId;
    }

    protected void storageVersion(final int storageVersion) {
      this.storageVersion = storageVersion;
    }

    protected void registeredPushToken(final String registeredPushToken) {
      this.registeredPushToken = registeredPushToken;
    }

    protected void registeredMFMSecurityToken(final String registeredMFMSecurityToken) {
      this.registeredMFMSecurityToken = registeredMFMSecurityToken;
    }

    protected void name(final String name) {
      this.name = name;
    }

    public void seed(final String seed) {
      this.seed = seed;
    }

    public void publicKey(final String publicKey) {
      this.publicKey = publicKey;
    }

    public void encryptedBlobs(String encryptedBlobs) {
      this.encryptedBlobs = encryptedBlobs;
    }

    protected void myDSSKeyID(final String myDSSKeyID) {
      this.myDSSKeyID = myDSSKeyID;
    }

    protected void notAfter(final long notAfter) {
      this.notAfter = notAfter;
    }

    protected void notBefore(final long notBefore) {
      this.notBefore = notBefore;
    }

    protected void codeExpirationInterval(final int codeExpirationInterval) {
      this.codeExpirationInterval = codeExpirationInterval;
    }

    protected void serviceUrl(final String serviceUrl) {
      this.serviceUrl = serviceUrl;
    }

    protected void rootCert(final String rootCert) {
      this.rootCert = rootCert;
    }

    public void confirmKeyFlags(final int confirmKeyFlags) {
      this.confirmKeyFlags = confirmKeyFlags;
    }

    public void authKeyFlags(final int authKeyFlags) {
      this.authKeyFlags = authKeyFlags;
    }

    protected void kHmac(final byte[] kHmac) {
      this.kHmac = kHmac;
    }

    protected void kAuth(final byte[] kAuth) {
      this.kAuth = kAuth;
    }

    protected void storageId(final String storageId) {
      this.storageId = storageId;
    }

    protected void checksumKHMAC(final String checksumKHMAC) {
      this.checksumKHMAC = checksumKHMAC;
    }

    protected void checksumKAuth(final String checksumKAuth) {
      this.checksumKAuth = checksumKAuth;
    }

    protected void activationState(final ActivationState activationState) {
      this.activationState = activationState;
    }

    /**
     * True maps to NOT_ACTIVATED and false to INIT; this setter never yields ACTIVATED.
     */
    protected void activationRequired(final boolean value) {
      this.activationState = value ? ActivationState.NOT_ACTIVATED : ActivationState.INIT;
    }

    public void profile(String profile) {
      this.profile = profile;
    }

    public void nonceRequired(boolean nonceRequired) {
      this.nonceRequired = nonceRequired;
    }

    @SuppressWarnings("WeakerAccess")
    public void deviceName(String deviceName) {
      this.deviceName = deviceName;
    }

    /**
     * Each call makes a fresh DSSUser, so one builder can produce several users that share the
     * same key arrays by reference.
     */
    protected DSSUser build() {
      final DSSUser dssUser = new DSSUser();
      dssUser.DSSUserId = this.DSSUserId;
      dssUser.name = this.name;
      dssUser.myDSSKeyID = this.myDSSKeyID;
      dssUser.type = this.type;
      dssUser.notAfter = this.notAfter;
      dssUser.notBefore = this.notBefore;
      // A zero interval means unset and becomes 180, so 0 cannot be stored through the builder.
      dssUser.codeExpirationInterval = this.codeExpirationInterval == 0 ? 120 + 60 : this.codeExpirationInterval;
      dssUser.serviceUrl = this.serviceUrl;
      dssUser.rootCert = this.rootCert;
      dssUser.confirmKeyFlags = this.confirmKeyFlags;
      dssUser.authKeyFlags = this.authKeyFlags;
      dssUser.storageID = this.storageId;
      dssUser.kAuth = this.kAuth;
      dssUser.kHMAC = this.kHmac;
      dssUser.storageVersion = this.storageVersion;
      dssUser.uuid = this.uuid;
      dssUser.isFingerPrintSet = this.isFingerPrintSet;
      dssUser.registeredPushToken = this.registeredPushToken;
      dssUser.registeredMFMSecurityToken = this.registeredMFMSecurityToken;
      dssUser.checksumKHMAC = this.checksumKHMAC;
      dssUser.checksumKAuth = this.checksumKAuth;
      dssUser.externalId = this.externalId;
      dssUser.userName = this.userName;
      dssUser.status = this.status;
      dssUser.sourceType = this.sourceType;
      // Copied even when never set, so the result then holds null rather than the INIT default;
      // call activationState or activationRequired to choose the state.
      dssUser.activationState = this.activationState;
      dssUser.publicKey = this.publicKey;
      dssUser.seed = this.seed;
      // A null alias is skipped, so the DSSUser keeps whatever alias its own construction set.
      if (null != alias) {
        dssUser.alias = alias;
      }
      dssUser.encryptedBlobs = this.encryptedBlobs;
      dssUser.profile = profile;
      dssUser.nonceRequired = nonceRequired;
      dssUser.qrCode = qrCode;
      return dssUser;
    }
  }

  /**
   * Carries a token, with a handle and flags that stay at 0 until assigned.
   */
  static class UserRequestData {
    long handle;
    int flags;
    String token;

    UserRequestData(String token){
      this.token = token;
    }
  }

  /**
   * Mutable holder for one char value, starting at the null character.
   */
  static class Char{
    char value;
  }
}
