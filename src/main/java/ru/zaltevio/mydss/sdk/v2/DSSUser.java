/*
 * DSSUser keeps a DSS user's profile data and two key handles, a kHmac key used for confirmation
 * and a kAuth key used for authentication, and drives the native DSSMobileLibraryWrapper to
 * import, export and decrypt those keys. Native key pointers are never stored directly: each is
 * registered in HandleHelper under an id from calculateHandle or calculateTransportHandle, and the
 * fields handleHmac and handleAuth hold that id. Per-key options live in two int bit sets,
 * confirmKeyFlags for CODE_TYPE_SIGN and authKeyFlags for every other code type, and the flag
 * getters and setters read or rewrite single bits through KeyFlags. The static helpers
 * decryptEncryptedKey and getPublicKeyInfo resolve the transport key that getTransportKey
 * registers, so that registration should happen first.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.Arrays;

public class DSSUser extends User {

    protected static final String TAG = "DSSUser";
    /**
     * Any non-zero native result is reported as 1, so the caller loses the native code and only
     * sees success (0) or failure (1).
     */
    static protected int addEntropy(byte[] inputEntropy) {
        Logger2.logInfo(TAG, "   addEntropy " + inputEntropy.length);
        int result = 0 ;
        result = DSSMobileLibraryWrapper.addEntropy(inputEntropy);
        if (result != 0) {
            Logger2.logInfo(TAG,"   Error in addEntropy, result is " + result);
            return 1;
        }
        return 0;
    }

    /**
     * Returns the HMAC as hex text, or null when the handle is 0 or the native call fails. With
     * ownKey 0 the output buffer is 32 bytes; otherwise its size comes from HmacKeyLength for that
     * ownKey. The buffer is zero-filled first, so any bytes the native call leaves unwritten are
     * zeros in the hex result.
     */
    static protected String generateHMAC(long handle, byte[] data, int ownKey) {
        Logger2.logInfo(TAG,"   --- generateHMAC");
        if (handle == 0)
            return null;
        int hKeyLen = HmacKeyLength.getKeyLength(ownKey, false);
        byte[] hMacKey = new byte[(ownKey == 0) ? 32 : hKeyLen];
        Arrays.fill(hMacKey, (byte) 0);

        int result = DSSMobileLibraryWrapper.generateHMAC(handle, data, data.length, ownKey, hMacKey);
        if (result != 0) {
            Logger2.logInfo(TAG,"   Error in generateHMAC, result is " + result);
            return null;
        }
        String res = BinaryCodec.toHex(hMacKey);
        return res;
    }


    @Override
    protected int decryptEncryptedKey(byte[] signedEncryptedKeys, byte[] ds) {
        // The transport key must already be registered under calculateTransportHandle, which
        // getTransportKey does.
        long handle = HandleHelper.getHandleValue(calculateTransportHandle());

        int result = 0 ;
        int[] encryptedKeysLen = new int[1];
        // First call only queries the required buffer length
        result = DSSMobileLibraryWrapper.decryptEncryptedKey(handle, signedEncryptedKeys, signedEncryptedKeys.length, ds, ds.length, null, null, encryptedKeysLen);
        if (result != 0) {
            Logger2.logError(TAG, "   Error in decryptEncryptedKey, result is " + result);
            Logger2.logError(TAG, "   returned encryptedKeyLen = " + encryptedKeysLen[0]);
            return result;
        }
        // The length is checked here, before allocation, so a non-positive value never reaches new
        // byte[].
        if (encryptedKeysLen[0] <= 0){
            Logger2.logError(TAG, "   Error in exportKey. Export returned " + encryptedKeysLen[0] + " bytes len");
            return 255;
        }
        // Both outputs share one length value, so the two buffers are sized alike and the final
        // encryptedKeysLen[0] bounds both copies below.
        byte[] encryptedKeysKhmac = new byte[encryptedKeysLen[0]];
        byte[] encryptedKeysKAuth = new byte[encryptedKeysLen[0]];
        result = DSSMobileLibraryWrapper.decryptEncryptedKey(handle, signedEncryptedKeys, signedEncryptedKeys.length, ds, ds.length, encryptedKeysKhmac, encryptedKeysKAuth, encryptedKeysLen);
        if (result != 0) {
            Logger2.logError(TAG, "   Error in decryptEncryptedKey, result is " + result);
            Logger2.logError(TAG, "   returned encryptedKeyLen = " + encryptedKeysLen[0]);
            return result;
        }

        byte[] KAuth = new byte[encryptedKeysLen[0]];
        System.arraycopy(encryptedKeysKhmac, 0, KAuth, 0, encryptedKeysLen[0]);
        byte[] Khmac = new byte[encryptedKeysLen[0]];
        System.arraycopy(encryptedKeysKAuth, 0, Khmac, 0, encryptedKeysLen[0]);
        setKAuth(HandleHelper.copyBytesRange(KAuth, 0, KAuth.length));
        setKhmac(HandleHelper.copyBytesRange(Khmac, 0, Khmac.length));
        Logger2.logInfo(TAG,"   key for kAuth length = " + encryptedKeysLen[0]);
        Logger2.logInfo(TAG,"   key for kHmac length = " + encryptedKeysLen[0]);
        return result;
    }

    @Override
    protected int exportKey(final String password, int forWhat) {
        Logger2.logInfo(TAG,"   --- exportKey");
        long handle = 0;
        int keyFlags = 0;
        if (forWhat == 1) {
            if (handleHmac == 0)
                return 1;
            handle = HandleHelper.getHandleValue(handleHmac);
            keyFlags = getConfirmKeyFlags();
        }
        if (forWhat == 2) {
            if (handleAuth == 0)
                return 1;
            handle = HandleHelper.getHandleValue(handleAuth);
            keyFlags = getAuthKeyFlags();
        }
        int result = 0 ;
        int[] encryptedKeyLen = new int[1];
        byte[] keyID = getMyDSSKeyID().getBytes();
        int keyIdLen = getMyDSSKeyID().length();
        byte[] pass = password.getBytes();
        int passLen = password.length();
        // The flag bits are passed to the native call as a char, so only the low 16 bits of
        // keyFlags reach it.
        char keyflags = (char) keyFlags;
        // First call only queries the required buffer length
        result = DSSMobileLibraryWrapper.exportKey(handle,keyID,keyIdLen,pass,passLen,32820,keyflags,null,encryptedKeyLen);
        if (result != 0) {
            Logger2.logError(TAG, "   Error in exportKey, result is " + result);
            Logger2.logError(TAG, "   returned encryptedKeyLen = " + encryptedKeyLen[0]);
            return result;
        }
        // The second call fills a buffer of the queried size and may lower encryptedKeyLen[0]; the
        // copy into encryptedKeyBuf below trims the buffer to that final length.
        byte [] encryptedKey = new byte[encryptedKeyLen[0]];
        result = DSSMobileLibraryWrapper.exportKey(handle,getMyDSSKeyID().getBytes(),getMyDSSKeyID().length(),password.getBytes(),password.length(),32820,keyflags,encryptedKey,encryptedKeyLen);
        if (result != 0) {
            Logger2.logError(TAG, "   Error in exportKey, result is " + result);
            Logger2.logError(TAG, "   returned encryptedKeyLen = " + encryptedKeyLen[0]);
            return result;
        }
        // Unlike decryptEncryptedKey, the length is only checked after both native calls; a
        // non-positive length still yields 255 and nothing is stored.
        if (encryptedKeyLen[0] <= 0){
            Logger2.logError(TAG,"   Error in exportKey. Export returned " + encryptedKeyLen[0] + " bytes len");
            return 255;
        }
        byte[] encryptedKeyBuf = new byte[encryptedKeyLen[0]];
        System.arraycopy(encryptedKey, 0, encryptedKeyBuf, 0, encryptedKeyLen[0]);

        String forWhatName = "";
        switch (forWhat) {
            case 1:
                setKhmac(HandleHelper.copyBytesRange(encryptedKeyBuf, 0, encryptedKeyBuf.length));
                forWhatName = "kHmac";
                break;
            case 2:
                setKAuth(HandleHelper.copyBytesRange(encryptedKeyBuf, 0, encryptedKeyBuf.length));
                forWhatName = "kAuth";
                break;
        }
        Logger2.logInfo(TAG,"   key for " + forWhatName + " + length = " + encryptedKeyLen[0]);
        return result;
    }

    @Override
    protected int exportKeys(final String password) {
        Logger2.logInfo(TAG,"   --- exportKeys");
        if (handleHmac == 0) return 1;

        byte[] exportedKeys = new byte[224];
        int[] encryptedKeysLen = new int[1];
        int result = 0 ;

        result = DSSMobileLibraryWrapper.exportKeys(HandleHelper.getHandleValue(handleHmac),
                                                    HandleHelper.getHandleValue(handleAuth),
                                                    getMyDSSKeyID().getBytes(),getMyDSSKeyID().length(),
                                                    password.getBytes(), password.length(),
                                                    -2146861052,
                                                    exportedKeys, encryptedKeysLen);
        if (result != 0) {
            Logger2.logError(TAG,"   Error in exportKeys, result is " + result);
            Logger2.logError(TAG, "   returned encryptedKeysLen = " + encryptedKeysLen[0]);
            return result;
        }
        // A zero or negative exported length returns 255 without touching the stored keys.
        if (encryptedKeysLen[0] <= 0){
            Logger2.logError(TAG,"   Error in exportKeys. Export returned " + encryptedKeysLen[0] + " bytes len");
            return 255;
        }
        byte[] encryptedKeys = new byte[encryptedKeysLen[0]];
        System.arraycopy(exportedKeys, 0, encryptedKeys, 0, encryptedKeysLen[0]);

        // First half holds the kHmac key, second half the kAuth key
        setKhmac(HandleHelper.copyBytesRange(encryptedKeys, 0, (encryptedKeys.length / 2)));
        setKAuth(HandleHelper.copyBytesRange(encryptedKeys, (encryptedKeys.length / 2), encryptedKeys.length));

        Logger2.logInfo(TAG,"   exportKeys keys length = " + encryptedKeysLen[0]);


        return result;
    }

    public String getAlias() {
       return alias;
    }
    public int getAuthKeyFlags() {
        return authKeyFlags;
    }
    @Override
    public int getCodeExpirationInterval() {
        return codeExpirationInterval;
    }
    public int getConfirmKeyFlags() {
        return confirmKeyFlags;
    }
    public String getDSSUserId() {
        return DSSUserId;
    }
    public String getExternalId() {
        return externalId;
    }
    public String getMyDSSKeyID() {
        return myDSSKeyID;
    }
    public String getName() {
        return name;
    }
    public long getNotAfter() {
        return notAfter;
    }
    public long getNotBefore() {
        return notBefore;
    }
    public int getPasswordPolicy() {
        // Reads the access mode from the confirm key flags only; getPasswordPolicy(CodeType)
        // selects the flag set by code type.
        return KeyFlags.getAccessMode(confirmKeyFlags);
    }
    public String getProfile() {
        return profile;
    }
    public String getRootCert() {
        return rootCert;
    }
    public String getServiceUrl() {
        return serviceUrl;
    }
    protected SourceType getSourceType() {
        return sourceType;
    }
    public DSSDevice.DSSDeviceStatus getStatus() {
       return status;
    }
    public String getStorageID(){
        return storageID;
    }
    /**
     * The type defaults lazily to TypeSystem.Dss on first read and is stored, so later reads
     * return that same value.
     */
    protected TypeSystem getType() {
        if (type == null)
            type = TypeSystem.Dss;
        return type;
    }
    @Override
    protected int importEncryptedKey(byte[] encryptedKeys, final String password, int forWhat) {
        Logger2.logInfo(TAG,"   --- importEncryptedKey");
        int result = 0 ;
        long[] phKey = new long[1];
        Char phKeyOptions = new Char();

        result = DSSMobileLibraryWrapper.importEncryptedKey(getMyDSSKeyID().getBytes(), getMyDSSKeyID().length(), encryptedKeys, password.getBytes(), password.length(), phKey, phKeyOptions);
        if (result != 0) {
            Logger2.logError(TAG,"   Error in importEncryptedKey, result is " + result);
            return 5;
        }

        String forWhatName = "";
        switch (forWhat) {
            case 1:
                // calculateHandle gives the HandleHelper id for this key slot; addHandle maps that
                // id to the native pointer, and handleHmac keeps only the id.
                handleHmac = calculateHandle((byte) 1);
                HandleHelper.addHandle(handleHmac, phKey[0]);
                setConfirmKeyFlags(phKeyOptions.value);
                forWhatName = "kHmac";
                break;
            case 2:
                handleAuth = calculateHandle((byte) 2);
                HandleHelper.addHandle(handleAuth, phKey[0]);
                setAuthKeyFlags(phKeyOptions.value);
                forWhatName = "kAuth";
                break;
        }
        Logger2.logInfo(TAG,"   handle for " + forWhatName + " = " + phKey[0]);
        return 0;
    }

    @Override
    protected int importEncryptedKeys(byte[] encryptedKeys, final String password) {
        Logger2.logInfo(TAG,"   --- importEncryptedKeys");
        int result = 0 ;
        long[] phKmac = new long[1];
        long[] phKauth = new long[1];

        result = DSSMobileLibraryWrapper.importEncryptedKeys(getMyDSSKeyID().getBytes(), getMyDSSKeyID().length(), encryptedKeys, password.getBytes(), password.length(), phKmac, phKauth);
        if (result != 0) {
            Logger2.logError(TAG,"   Error in importEncryptedKeys, result is " + result);
            return 5;
        }
        handleHmac = calculateHandle((byte) 1);
        HandleHelper.addHandle(handleHmac, phKmac[0]);
        handleAuth = calculateHandle((byte) 2);
        HandleHelper.addHandle(handleAuth,phKauth[0]);
        Logger2.logInfo(TAG,"   handleHmac = " + phKmac[0]);
        Logger2.logInfo(TAG,"   handleAuth = " + phKauth[0]);
        return 0;
    }

    @Override
    protected int importRawKey(byte[] keyData, int forWhat) {
        Logger2.logInfo(TAG,"   --- importRawKey");
        if (keyData == null) {
            return 1;
        }
        int result = 0 ;
        long[] phKey = new long[1];
        Char phKeyOptions = new Char();
        result = DSSMobileLibraryWrapper.importRawKey(getMyDSSKeyID().getBytes(),getMyDSSKeyID().length(),keyData,phKey, phKeyOptions);
        if (result != 0) {
            Logger2.logError(TAG, "   Error in importRawKey, result is " + result);
            return 5;
        }
        String forWhatName = "";
        switch (forWhat) {
            case 1:
                handleHmac = calculateHandle((byte) 1);
                HandleHelper.addHandle(handleHmac, phKey[0]);
                setConfirmKeyFlags(phKeyOptions.value);
                forWhatName = "kHmac";
                break;
            case 2:
                handleAuth = calculateHandle((byte) 2);
                HandleHelper.addHandle(handleAuth, phKey[0]);
                setAuthKeyFlags(phKeyOptions.value);
                forWhatName = "kAuth";
                break;
        }
        Logger2.logInfo(TAG,"   handle for " + forWhatName + " = " + phKey[0]);
        return 0;
    }

    @Override
    protected int importRawKeys(byte[] keyData) {
        Logger2.logInfo(TAG,"   --- importRawKeys");
        if (keyData == null) {
            return 1;
        }
        int result = 0 ;
        long[] phKmac = new long[1];
        long[] phKauth = new long[1];
        result = DSSMobileLibraryWrapper.importRawKeys(getMyDSSKeyID().getBytes(),getMyDSSKeyID().length(),keyData,phKmac, phKauth);
        if (result != 0) {
            return result;
        }
        handleHmac = calculateHandle((byte) 1);
        HandleHelper.addHandle(handleHmac, phKmac[0]);
        handleAuth = calculateHandle((byte) 2);
        HandleHelper.addHandle(handleAuth,phKauth[0]);
        return result;
    }

    public boolean isActivated() {
        return activationState == ActivationState.ACTIVATED;
    }
    /**
     * Each flag getter reads confirmKeyFlags for CODE_TYPE_SIGN and authKeyFlags for any other
     * code type; this one tests bit 1.
     */
    protected boolean isCollectDeviceInfo(CodeType codeType) {
        int keyFlags = codeType == CodeType.CODE_TYPE_SIGN ? confirmKeyFlags : authKeyFlags;
        return KeyFlags.isFlagBit1(keyFlags);
    }
    /**
     * Tests bit 2 of the selected flag set.
     */
    protected boolean isCollectEvents(CodeType codeType) {
        int keyFlags = codeType == CodeType.CODE_TYPE_SIGN ? confirmKeyFlags : authKeyFlags;
        return KeyFlags.isFlagBit2(keyFlags);
    }
    /**
     * Tests bit 3 of the selected flag set.
     */
    protected boolean isCollectLocation(CodeType codeType) {
        int keyFlags = codeType == CodeType.CODE_TYPE_SIGN ? confirmKeyFlags : authKeyFlags;
        return KeyFlags.isFlagBit3(keyFlags);
    }
    /**
     * Tests bit 4 of the selected flag set.
     */
    protected boolean isCollectSIMInfo(CodeType codeType) {
        int keyFlags = codeType == CodeType.CODE_TYPE_SIGN ? confirmKeyFlags : authKeyFlags;
        return KeyFlags.isFlagBit4(keyFlags);
    }
    /**
     * Tests bit 8 of the selected flag set.
     */
    protected boolean isDenyRenewPubKey(CodeType codeType) {
        int keyFlags = codeType == CodeType.CODE_TYPE_SIGN ? confirmKeyFlags : authKeyFlags;
        return KeyFlags.isFlagBit8(keyFlags);
    }
    /**
     * The public no-argument forms always look at the sign (confirm) flags.
     */
    public boolean isDenyStoreWithOSProtection() {
        return isDenyStoreWithOSProtection(CodeType.CODE_TYPE_SIGN);
    }
    public boolean isReadyToSign() {
        // Needs both a registered kAuth handle and an HMAC handle that hasValidHmacHandle accepts;
        // either missing gives false.
        return HandleHelper.hasHandle(getHandleAuth()) && hasValidHmacHandle();
    }
    public boolean isWeak() {
        return isWeak(CodeType.CODE_TYPE_SIGN);
    }
    public boolean isWithFingerPrint() {
        return isWithFingerPrint(CodeType.CODE_TYPE_SIGN);
    }
    /**
     * This and verificationRequired both need status NotVerified and split on nonceRequired, so at
     * most one of them is true at a time.
     */
    public boolean qRVerificationRequired() {
        return (status == DSSDevice.DSSDeviceStatus.NotVerified && nonceRequired);
    }
    @Override
    public int reset(){
        // Only when ready to sign are the user's handle registrations removed and their native
        // handles freed.
        if(isReadyToSign()){
            HandleHelper.removeUserHandle(this);
            handleHmac = 0;
        }
        // The QR code is kept only while approval is still required; any other status drops it.
        if(status != DSSDevice.DSSDeviceStatus.ApproveRequired){
            qrCode = null;
        }
        return 0;
    }
    /**
     * Each setter rewrites one bit in confirmKeyFlags for CODE_TYPE_SIGN or in authKeyFlags
     * otherwise, matching the getter with the same bit number; this one sets bit 1.
     */
    protected void setCollectDeviceInfo(CodeType codeType, boolean value) {
        if (codeType == CodeType.CODE_TYPE_SIGN){
            confirmKeyFlags = KeyFlags.setFlagBit1(confirmKeyFlags, value);
        } else {
            authKeyFlags = KeyFlags.setFlagBit1(authKeyFlags, value);
        }
    }
    protected void setCollectEvents(CodeType codeType, boolean value) {
        if (codeType == CodeType.CODE_TYPE_SIGN){
            confirmKeyFlags = KeyFlags.setFlagBit2(confirmKeyFlags, value);
        } else {
            authKeyFlags = KeyFlags.setFlagBit2(authKeyFlags, value);
        }
    }
    protected void setCollectLocation(CodeType codeType, boolean value) {
        if (codeType == CodeType.CODE_TYPE_SIGN){
            confirmKeyFlags = KeyFlags.setFlagBit3(confirmKeyFlags, value);
        } else {
            authKeyFlags = KeyFlags.setFlagBit3(authKeyFlags, value);
        }
    }
    protected void setCollectSIMInfo(CodeType codeType, boolean value) {
        if (codeType == CodeType.CODE_TYPE_SIGN){
            confirmKeyFlags = KeyFlags.setFlagBit4(confirmKeyFlags, value);
        } else {
            authKeyFlags = KeyFlags.setFlagBit4(authKeyFlags, value);
        }
    }
    protected void setDenyRenewPubKey(CodeType codeType, boolean value){
        if (codeType == CodeType.CODE_TYPE_SIGN){
            confirmKeyFlags = KeyFlags.setFlagBit8(confirmKeyFlags, value);
        } else {
            authKeyFlags = KeyFlags.setFlagBit8(authKeyFlags, value);
        }
    }
    /**
     * Bit 7 here pairs with isDenyStoreWithOSProtection.
     */
    protected void setDenyStoreWithOSProtection(CodeType codeType, boolean value) {
        if (codeType == CodeType.CODE_TYPE_SIGN){
            confirmKeyFlags = KeyFlags.setFlagBit7(confirmKeyFlags, value);
        } else {
            authKeyFlags = KeyFlags.setFlagBit7(authKeyFlags, value);
        }
    }
    /**
     * The access mode is stored through KeyFlags.setAccessMode in the same flag set as the bits,
     * and getPasswordPolicy reads it back.
     */
    protected void setPasswordPolicy(CodeType codeType, final int nValue) {
        if (codeType == CodeType.CODE_TYPE_SIGN){
            confirmKeyFlags = KeyFlags.setAccessMode(confirmKeyFlags, nValue);
        } else {
            authKeyFlags = KeyFlags.setAccessMode(authKeyFlags, nValue);
        }
    }
    /**
     * Bit 9 here pairs with isWeak.
     */
    protected void setWeakness(CodeType codeType, boolean value) {
        if (codeType == CodeType.CODE_TYPE_SIGN){
            confirmKeyFlags = KeyFlags.setFlagBit9(confirmKeyFlags, value);
        } else {
            authKeyFlags = KeyFlags.setFlagBit9(authKeyFlags, value);
        }
    }
    /**
     * Bit 0 here pairs with isWithFingerPrint.
     */
    protected void setWithFingerPrint(CodeType codeType, boolean value){
        if (codeType == CodeType.CODE_TYPE_SIGN){
            confirmKeyFlags = KeyFlags.setFlagBit0(confirmKeyFlags, value) ;
        } else {
            authKeyFlags = KeyFlags.setFlagBit0(authKeyFlags, value) ;
        }
    }
    public boolean verificationRequired() {
        return (status == DSSDevice.DSSDeviceStatus.NotVerified && !nonceRequired) ;
    }

    /**
     * Returns 32 bytes from the native generator, or null when it fails, so callers must check for
     * null.
     */
    static protected byte[] genNonce(){
        byte[] pByte = new byte[32];
        Arrays.fill(pByte, (byte) 0);
        int result = 0 ;
        result = DSSMobileLibraryWrapper.genNonce(pByte);
        if (result != 0){
            Logger2.logInfo(TAG, "   Error in genNonce, result is " + result);
            pByte = null;
        }
        return pByte;
    }
    /**
     * Returns a trimmed copy of the transport key's public key info, or null on any failure. The
     * first return gives null because publicKey has not yet been allocated.
     */
    static protected byte[] getPublicKeyInfo(){
        int result = 0;
        byte[] publicKey = null;
        int[] publicKeyLen = new int[1];
        long handle = HandleHelper.getHandleValue(calculateTransportHandle());
        // First call only queries the required buffer length
        result = DSSMobileLibraryWrapper.getPublicKeyInfo(handle, null, publicKeyLen);
        if (result != 0) {
            Logger2.logError(TAG, "   Error in getPublicKeyInfo, result is " + result);
            Logger2.logError(TAG, "   returned publicKeyLen = " + publicKeyLen[0]);
            return publicKey;
        }
        publicKey = new byte[publicKeyLen[0]];
        result = DSSMobileLibraryWrapper.getPublicKeyInfo(handle, publicKey, publicKeyLen);
        if (result != 0) {
            Logger2.logError(TAG, "   Error in getPublicKeyInfo, result is " + result);
            Logger2.logError(TAG, "   returned publicKeyLen = " + publicKeyLen[0]);
            return null;
        }
        // The second call may report a shorter length than the first; the copy below keeps only
        // that many bytes.
        if (publicKeyLen[0] <= 0) {
            Logger2.logError(TAG, "   Error in exportKey. Export returned " + publicKeyLen[0] + " bytes len");
            return null;
        }
        byte[] resultKey = new byte[publicKeyLen[0]];
        System.arraycopy(publicKey, 0, resultKey, 0, publicKeyLen[0]);
        return resultKey;
    }
    protected int getPasswordPolicy(CodeType codeType) {
        int keyFlags = codeType == CodeType.CODE_TYPE_SIGN ? confirmKeyFlags : authKeyFlags;
        return KeyFlags.getAccessMode(keyFlags);
    }
    protected boolean isDenyStoreWithOSProtection(CodeType codeType) {
        int keyFlags = codeType == CodeType.CODE_TYPE_SIGN ? confirmKeyFlags : authKeyFlags;
        return KeyFlags.isFlagBit7(keyFlags);
    }
    protected boolean isWeak(CodeType codeType) {
        int keyFlags = codeType == CodeType.CODE_TYPE_SIGN ? confirmKeyFlags : authKeyFlags;
        return KeyFlags.isFlagBit9(keyFlags);
    }
    protected boolean isWithFingerPrint(CodeType codeType) {
        int keyFlags = codeType == CodeType.CODE_TYPE_SIGN ? confirmKeyFlags : authKeyFlags;
        return KeyFlags.isFlagBit0(keyFlags);
    }
    /**
     * Fetches the native transport key and registers it under calculateTransportHandle, the same
     * id that decryptEncryptedKey and getPublicKeyInfo look up. A non-zero native result is
     * returned as is, and nothing is registered.
     */
    static protected int getTransportKey(){
        long[] transportKey = new long[1];
        int ret = DSSMobileLibraryWrapper.getTransportKey(transportKey);
        if (ret != 0)
            return ret;
        HandleHelper.addHandle(User.calculateTransportHandle(),transportKey[0]);

        return  0;
    }

    /**
     * Unlike the instance import, this returns a UserRequestData instead of registering a handle.
     * A native failure sets flags to 5, but handle is filled from phKey[0] in either case, so
     * callers must check flags before using handle.
     */
    static protected UserRequestData importEncryptedKey(byte[] encryptedBinKey, final String password, final String keyID) {
        Logger2.logInfo(TAG,"   --- importEncryptedKey");
        int result = 0 ;
        UserRequestData requestData = new UserRequestData(keyID);
        long[] phKey = new long[1];
        Char phKeyOptions = new Char();

        result = DSSMobileLibraryWrapper.importEncryptedKey(keyID.getBytes(), keyID.length(), encryptedBinKey, password.getBytes(), password.length(), phKey, phKeyOptions);
        if (result != 0) {
            Logger2.logError(TAG,"   Error in importEncryptedKey, result is " + result);
            requestData.flags = 5;
        }
        requestData.handle = phKey[0];
        return requestData;
    }
}
