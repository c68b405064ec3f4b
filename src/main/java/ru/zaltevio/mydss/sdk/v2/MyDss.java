package ru.zaltevio.mydss.sdk.v2;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.File;
import java.io.InputStream;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import ru.ZalteVio.JCP.tools.pref_store.AndroidPrefStore;
import ru.ZalteVio.JCSP.CSPConfig;
import ru.ZalteVio.JCSP.params.NameAlgIdSpec;
import ru.ZalteVio.JCSP.params.PasswordParamsSpec;
import ru.zaltevio.mydss.sdk.v2.utils.AlternativeLogger;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSInitCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSQRCodeCallback;

/**
 * MyDss class which holds SDK initialization mechanism and stores supplied parameters.
 * To get initialized instance of SDK call {@link #initNonQual(Context, RootCertificateType, int, DSSInitCallback)} or
 * {@link #init(Context, RootCertificateType, int, HashMap, DSSInitCallback)} method.
 */
public class MyDss implements LifecycleObserver {
    private final static String LOG_TAG = "MyDss";
    protected static String DSS_DOCUMENT_NAME_SUFFIX = ".dbd";
    protected static String DSS_DOCUMENTS_DIRECTORY = "dss-downloaded-docs";

    protected static AlternativeLogger alternativeLogger;

    public final static int DSS_NO_LOGGING = 0;
    public final static int DSS_LOG_DEBUG = 1;

    private static MyDss instance;

    private static Appearance appearance;
    private static String fingerprint;

    private static final String PREF_ROOT_DO_NOT_ASK = "root_do_not_ask";
    private static final String PREF_ANTIVIRUS_DO_NOT_ASK = "antivirus_do_not_ask";
    private static final String PREF_SPY_APPS_DO_NOT_ASK = "spy_apps_do_not_ask";
    private static final String PREF_IS_ROOTED = "is_rooted";
    private static final String PREF_ANTIVIRUS_IS_INSTALLED = "antivirus_is_installed";
    private static final String PREF_SPY_APPS = "spy_apps";
    private static final String SHARED_PARAM = "p1c2o3n4t5r6o7l8";

    private Context context;
    private String rootCertificate;

    protected boolean isFinish;

    private boolean isDevelopmentMode;
    private boolean isRoot;
    private boolean hasAntivirus;
    private HashMap<String, String> spyApps = new HashMap<>();

    private List<String> whiteAppsList = new ArrayList<String>() {{
        add("com.sec.android.easyMover");
        add("com.google.android.apps.nbu.files");
    }};
    private List<String> blackAppsList = new ArrayList<String>() {{
        add("com.teamviewer.quicksupport.market");
        add("com.teamviewer.host.market");
        add("com.teamviewer.pilot");
    }};

    /**
     * Enum of possible root certificate types used for the trust chain.
     * The Development type also turns on development mode.
     */
    public enum RootCertificateType {
        /**
         * Use for production servers
         */
        Production("production_root_cert"),

        /**
         * Use for development servers
         */
        Development("development_root_cert");

        private final String rawResourceName;

        RootCertificateType(String rawResourceName) {
            this.rawResourceName = rawResourceName;
        }
    }

    /**
     * Time (in ms) to hold handles for reuse after app changed it's state to background.
     * Expired handles are deleted on entering app foreground.
     * Default value - 15000.
     */
    protected static int HANDLES_BACKGROUND_TIMEOUT = 15000;


    private MyDss() {
    }

    /**
     * Method to perform activation by obtained Kinit using PIN code.
     * <p>
     * If activation completed successfully, a new QRCode object is returned with
     * {@link DSSQRCodeKinit.KinitContent#activated} content.
     *
     * @param qrCode    QR code object obtained from scan
     *                  with {@link DSSQRCodeKinit.KinitContent} parameter not equals to {@link DSSQRCodeKinit.KinitContent#activated}
     * @param pin       user PIN code to decrypt private key
     * @param callback  {@link DSSQRCodeCallback} object to receive operation result
     * @see DSSQRCodeKinit.KinitContent
     * @see DSSQRCodeKinit
     */
    public static void activate(final DSSQRCodeKinit qrCode, final String pin, final DSSQRCodeCallback callback) {

        // An already activated code is returned as is, without touching keys.
        if (qrCode.getContent() == DSSQRCodeKinit.KinitContent.activated) {
            if (callback != null) callback.success(qrCode);
            return;
        }

        User.UserRequestData requestData = DSSUser.importEncryptedKey(qrCode.getKeyBytes(), pin, qrCode.getKid());
        // Any non-zero flags value is passed to DSSError as the error code.
        if (requestData.flags != 0) {
            if (callback != null) callback.error(new DSSError(requestData.flags));
        } else {
            // With a null callback the imported key is still stored, but the result object is
            // never built.
            if (callback != null) {
                DSSQRCodeKinit.KinitContent content = DSSQRCodeKinit.KinitContent.activated;
                callback.success(new DSSQRCodeKinit(qrCode.getKid(), qrCode.getUid(), qrCode.getServiceURL(), qrCode.getWeakness(), content, requestData));
            }
        }
    }

    /**
     * Method for QR code analyze. May be used to detect QR code type and instantiate required instance.
     *
     * @param code  Text message obtained from QR code
     * @return instance of successfully analyzed QR code or <b>null</b> on unsuccessful decode or wrong QR code format
     */
    public static DSSQRCode analyzeQR(String code) {
        // A JSON value with an unknown type or no "type" field yields null. A null type throws, is
        // caught, and also yields null.
        DSSQRCode dssqrCode = null;
        try {
            JSONObject object = new JSONObject(code);
            if (object.has("type")) {
                String type = Utilities.getStringOrNull(object, "type");
                if (type.equalsIgnoreCase("verification")) {
                    dssqrCode = new DSSQRCodeVerification(code);
                } else if (type.equalsIgnoreCase("newDev")) {
                    dssqrCode = new DSSQRCodeNewDevice(code);
                } else if (type.equalsIgnoreCase("Kinit")) {
                    dssqrCode = new DSSQRCodeKinit(code);
                }
            }
        } catch(Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Cannot parse QR code", e);
            dssqrCode = null;
        }
        return dssqrCode;
    }

    /**
     * True only when the app carries a raw resource named bases or avbases and its native library
     * directory holds libapp_services.so (name compared ignoring case). Any failure yields false.
     */
    private boolean antivirusIsInsideApp() {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            int resBasesId = context.getResources().getIdentifier("bases", "raw", context.getPackageName()),
            resAvBasesId = context.getResources().getIdentifier("avbases", "raw", context.getPackageName());

            Logger2.logDebug(LOG_TAG, "antivirusIsInsideApp() resources ids: " + resBasesId + ";" + resAvBasesId);

            if (resBasesId != 0 || resAvBasesId != 0) {
                ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), 0);
                Logger2.logDebug(LOG_TAG, "antivirusIsInsideApp() detected native libs dir: " + ai.nativeLibraryDir);
                if (ai.nativeLibraryDir != null) {
                    File folder = new File(ai.nativeLibraryDir);
                    File[] nlibs = folder.listFiles();
                    if (nlibs != null) {
                        for (File libFile : nlibs) {
                            String libName = libFile.getName();
                            Logger2.logDebug(LOG_TAG, "antivirusIsInsideApp(): lib detected " + libName);
                            if (libName.equalsIgnoreCase("libapp_services.so")) {
                                Logger2.logDebug(LOG_TAG, "antivirusIsInsideApp() KFP lib found: " + libName);
                                return true;
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "antivirusIsInsideApp() caught an exception", e);
        }
        return false;
    }

    /**
     * Scans root, spy apps and antivirus presence, then stores the results. A stored "do not ask"
     * flag is reset only when the matching result differs from the last run. The stored defaults
     * equal the current values, so on the first run nothing counts as changed and no flag is
     * touched.
     */
    private void checkSecurityMatters(HashMap<String, String[]> signatures) {
        isRoot = checkRoot();
        spyApps = obtainSpyAppsList(signatures);
        hasAntivirus = isAntivirusInstalled();

        SharedPreferences sp = context.getSharedPreferences(SHARED_PARAM, 0);
        SharedPreferences.Editor e = sp.edit();

        boolean savedIsRootedValue = sp.getBoolean(PREF_IS_ROOTED, isRoot);
        boolean savedIsAntivirusInstalledValue = sp.getBoolean(PREF_ANTIVIRUS_IS_INSTALLED, hasAntivirus);
        // The spy-app comparison uses package names only; application labels are ignored.
        Set<String> savedSpyAppsValue = sp.getStringSet(PREF_SPY_APPS, spyApps.keySet());

        boolean isRootedChanged = savedIsRootedValue != isRoot;
        boolean isAntivirusInstalledChanged = savedIsAntivirusInstalledValue != hasAntivirus;
        boolean spyAppsChanged = !savedSpyAppsValue.equals(spyApps.keySet());

        if (isRootedChanged) {
            e.putBoolean(PREF_ROOT_DO_NOT_ASK, false);
        }
        if (isAntivirusInstalledChanged) {
            e.putBoolean(PREF_ANTIVIRUS_DO_NOT_ASK, false);
        }
        if (spyAppsChanged) {
            e.putBoolean(PREF_SPY_APPS_DO_NOT_ASK, false);
        }

        e.putBoolean(PREF_IS_ROOTED, isRoot);
        e.putBoolean(PREF_ANTIVIRUS_IS_INSTALLED, hasAntivirus);
        // The key set of the freshly built map is stored, so the next run compares against this
        // exact set.
        e.putStringSet(PREF_SPY_APPS, spyApps.keySet());
        e.apply();
    }

    /**
     * Adds appId to the white list when any signer certificate on the device hashes (SHA-256,
     * lowercase hex) to one of the given digests. Digests may carry colons and any case;
     * "AB:CD:..." is compared as "abcd...". Missing package info or any other failure is logged
     * and leaves the list unchanged.
     */
    private void checkTrustedApp(String appId, String[] signatures) {
        try {
            if (signatures == null || signatures.length == 0) {
                Logger2.logWarning(LOG_TAG, "No signatures given to verify for app " + appId);
                return;
            }

            Signature[] deviceSignatures;
            // Below API 28 only the current signatures are available. From API 28 the signing
            // certificate history is checked, so a digest of an older rotated key also matches.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                PackageInfo pi = context.getPackageManager().getPackageInfo(appId, PackageManager.GET_SIGNATURES);
                deviceSignatures = pi.signatures;
            } else {
                PackageInfo pi = context.getPackageManager().getPackageInfo(appId,
                        PackageManager.GET_SIGNING_CERTIFICATES);
                deviceSignatures = pi.signingInfo.getSigningCertificateHistory();
            }

            if (deviceSignatures == null || deviceSignatures.length == 0) {
                Logger2.logWarning(LOG_TAG, "No signatures for app " + appId + " found");
                return;
            }

            MessageDigest md = MessageDigest.getInstance("SHA-256");

            boolean verifiedAtLeastOne = false;

            for (Signature s : deviceSignatures) {
                Logger2.logDebug(LOG_TAG, "Signature on the device: " + s.toCharsString());

                String sha256Hex = BinaryCodec.toHex(md.digest(s.toByteArray())).toLowerCase();
                Logger2.logDebug(LOG_TAG, "Signature on the device: (SHA256 digest) " + sha256Hex);

                for (String targetSignature : signatures) {

                    // remove all ":" and turn to lower-case
                    String signatureCleaned = targetSignature.replace(":", "").toLowerCase();

                    Logger2.logDebug(LOG_TAG, "Given signature: " + signatureCleaned);

                    if (sha256Hex.equals(signatureCleaned)) {
                        verifiedAtLeastOne = true;
                        Logger2.logDebug(LOG_TAG, "For app " + appId + " signature " + signatureCleaned + " verified successfully");
                    }
                }
            }

            if (verifiedAtLeastOne) {
                whiteAppsList.add(appId);
            }
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Got exception while checking trusted app with id " + appId, e);
        }
    }

    /**
     * Removes static instance of Implementation.
     * Shouldn't be used outside the SDK.
     *
     * @see MyDss#getInstance()
     */
    protected static void deleteInstance() {
        instance = null;
    }

    /**
     * Hex of the SHA-1 ("SHA" in JCA) digest of the first APK signer only. Returns an empty string
     * on failure or when no signers exist.
     */
    private static String generateFingerPrint() {
        try {
            String fingerPrint = "";

            int flags = PackageManager.GET_SIGNATURES;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                flags = PackageManager.GET_SIGNING_CERTIFICATES;
            }

            PackageInfo pi = MyDss.getInstance().getContext().getPackageManager().getPackageInfo(
                    MyDss.getInstance().getContext().getPackageName(), flags);

            Signature[] signatureArr;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                signatureArr = pi.signingInfo.getApkContentsSigners();
            } else {
                signatureArr = pi.signatures;
            }

            if (signatureArr.length > 0) {
                Signature signature = signatureArr[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                fingerPrint = BinaryCodec.toHex(md.digest());
            }

            return fingerPrint;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Cannot generate device fingerprint", e);
        }
        return "";
    }

    /**
     * Method to get SDK appearance object.
     *
     * @return {@link Appearance} instance
     */
    public static Appearance getAppearance() {
        if (appearance == null) {
            appearance = Appearance.makeDefault(getInstance().context);
        }
        return appearance;
    }

    /**
     * inner use
     */
    protected static String getFingerPrint() {
        // Computed once and cached. Before StorageSchema or the context exists, an empty string is
        // returned and nothing is cached. The value is hex(SHA-256(signer fingerprint +
        // ANDROID_ID)).
        if (fingerprint == null) {
            if (StorageSchema.getInstance() == null || getInstance().getContext() == null)
                return "";
            fingerprint = BinaryCodec.toHex(CryptoUtils.sha256String(generateFingerPrint()+Settings.Secure.getString(MyDss.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID)));
            Logger2.logInfo(LOG_TAG, "   --- Device fingerprint value is " + fingerprint);
        }
        Logger2.logError(LOG_TAG, "   --- Device fingerprint value is " + fingerprint);
        return fingerprint;
    }

    /**
     * Method to get initialized instance of MyDSS SDK.
     * Implementation is stored by static variable inside.
     * @return stored {@link MyDss} instance
     * @see #init(Context, RootCertificateType, int, HashMap, DSSInitCallback)
     * @see #init(boolean, Context, RootCertificateType, int, HashMap, DSSInitCallback)
     * @see #initNonQual(Context, RootCertificateType, int, DSSInitCallback)
     */
    public static MyDss getInstance() {
        return instance;
    }

    /**
     *
     * Method for qualified MyDss initialization. On completion initialized MyDss instance returns in callback.
     * QRU activation and signing data is unavailable until MyDss is properly initialized
     * (get it in callback {@link DSSInitCallback#success(MyDss)} instance,
     * if any error occurs, it returns in {@link DSSInitCallback#error(DSSError)}).
     * Provide empty callback object to wait until instance is initialized and get it by {@link #getInstance()} method.
     *
     * @param activity Base android {@link Context} object
     * @param rootCertificateType type of root certificate to use for chain trust
     * @param loggerMode Mode for logger used in SDK
     * @param appsList map of trusted apps (package names to arrays of SHA-256 signature digests)
     * @param callback {@link DSSInitCallback} object for waiting operation result
     * @see MyDss
     * @see RootCertificateType
     */
    public static void init(Context activity, RootCertificateType rootCertificateType, int loggerMode, HashMap<String, String[]> appsList, DSSInitCallback callback) {
        init(false, activity, rootCertificateType, loggerMode, appsList, callback);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    /**
     * Constructors are called for their side effects. destroy() later clears the NetworkService,
     * StorageSchema and DeviceInfo instances.
     */
    private void initManagers() {
        new NetworkService(context);
        new StorageSchema(context);
        CryptoStoreFactory.prepareStore(context);
        new DeviceInfo(context);
        TimeSyncHelper.timeInfo = new TimeInfo(context);
        SyncTimeController syncTimeController = new SyncTimeController(TimeSyncHelper.timeInfo);
        syncTimeController.start(TimeSyncHelper.syncTimeListener);
    }

    /**
     * Method for non-qualified MyDss initialization. On completion initialized MyDss instance returns in callback.
     * QRU activation and signing data is unavailable until MyDss is properly initialized
     * (get it in callback {@link DSSInitCallback#success(MyDss)} instance,
     * if any error occurs, it returns in {@link DSSInitCallback#error(DSSError)}).
     * Provide empty callback object to wait until instance is initialized and get it by {@link #getInstance()} method.
     *
     * @param activity Base android {@link Context} object
     * @param rootCertificateType type of root certificate to use for chain trust
     * @param loggerMode Mode for logger used in SDK
     * @param callback {@link DSSInitCallback} object for waiting operation result
     * @see MyDss
     * @see RootCertificateType
     */
    public static void initNonQual(Context activity, RootCertificateType rootCertificateType, int loggerMode, DSSInitCallback callback) {
        init(true, activity, rootCertificateType, loggerMode, null, callback);
    }

    private boolean initProviders() {
        return new ProvidersInitializer(context).initialize();
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Saves the current time with the handles. cleanExpiredHandles compares it against
     * HANDLES_BACKGROUND_TIMEOUT on return to the foreground.
     */
    private void onEnterBackground() {
        Logger2.logInfo(LOG_TAG, "pause...");
        HandleHelper.saveHandles(System.currentTimeMillis());
    }

    private void onEnterForeground() {
        Logger2.logInfo(LOG_TAG, "   --- resuming...");
        HandleHelper.cleanExpiredHandles(System.currentTimeMillis());
    }

    /**
     * Sets an alternative logger for SDK messages.
     * @param logger logger to use
     * @see AlternativeLogger
     */
    public static void setAlternativeLogger(AlternativeLogger logger) {
        MyDss.alternativeLogger = logger;
    }

    /**
     * Passing null clears the cache so the next getFingerPrint recomputes it. Any other value is
     * hashed with SHA-256 and hex-encoded before it is stored.
     */
    protected static void setFingerprint(String fingerprint) {
        if (fingerprint == null) {
            MyDss.fingerprint = null;
            return;
        }
        MyDss.fingerprint = BinaryCodec.toHex(CryptoUtils.sha256String(fingerprint));
    }

    /**
     * A missing resource, read error or null type leaves rootCertificate null and development mode
     * unchanged.
     */
    private void setRootCertificateType(RootCertificateType rootCertificateType) {
        if (rootCertificateType == null)  {
            rootCertificate = null;
            return;
        }

        int pemCertId = context.getResources().getIdentifier(rootCertificateType.rawResourceName, "raw", context.getPackageName());

        if (pemCertId == 0) {
            Logger2.logWarning(LOG_TAG, "No resource ID extracted for root certificate of type " + rootCertificateType);
            rootCertificate = null;
            return;
        }

        try {
            InputStream certInputStream = context.getResources().openRawResource(pemCertId);
            // Reads the whole stream in one call, sized by available(). The bytes are decoded with
            // the platform default charset.
            byte[] buffer = new byte[certInputStream.available()];
            certInputStream.read(buffer);

            rootCertificate = new String(buffer);
            isDevelopmentMode = rootCertificateType == RootCertificateType.Development;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Cannot read content of raw resource for certificate of type " + rootCertificateType, e);
            rootCertificate = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void startApp() {
        Logger2.logInfo("Lifecycle", "App in foreground");

        onEnterForeground();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void stopApp() {
        Logger2.logInfo("Lifecycle", "App in background");

        onEnterBackground();
    }

    /**
     * Any Exception or Error from the detector is treated as not rooted.
     */
    public boolean checkRoot() {
        Logger2.logInfo(LOG_TAG, "   --- checkRoot started");
        RootDetector rd = new RootDetector(context);
        rd.setDebug(Logger2.enabled);

        try {
            return rd.isRooted();
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Cannot check root", e);
            return false;
        } catch (Error e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Cannot check root", e);
            return false;
        }
    }

    /**
     * Clear DSS cache:
     * downloaded and created files.
     */
    public void clearCache() {
        // Only files ending in .dbd are deleted. Subdirectories and other files are left in place,
        // and the directory itself remains.
        File dir = new File(context.getCacheDir(), MyDss.DSS_DOCUMENTS_DIRECTORY);
        if (dir.exists()) {
            for (String child : dir.list()) {
                if (child.endsWith(MyDss.DSS_DOCUMENT_NAME_SUFFIX)) {
                    File file = new File(dir, child);
                    boolean isDeleted = file.delete();
                    Logger2.logInfo(LOG_TAG, "Deleted " + child + ": " + isDeleted);
                }
            }
        }
    }

    /**
     * Development mode turns off the default revocation checking through the CSP preference store.
     * Production turns it on.
     */
    protected void completeInitialization() {
        AndroidPrefStore store = new AndroidPrefStore(MyDss.getInstance().getContext());

        if (isDevelopmentMode()) {
            Logger2.logWarning(LOG_TAG, "Developer mode is ON");
            store.putBoolean("Enable_revocation_default", false);
        } else {
            Logger2.logWarning(LOG_TAG, "Developer mode is OFF");
            store.putBoolean("Enable_revocation_default", true);
        }
    }

    /**
     * Method to clear MyDSS instance data and make it impossible to work with it.
     * Static instance is destroyed, so new {@link #init(Context, RootCertificateType, int, HashMap, DSSInitCallback)} call is required to work with library.
     * Logging is turned off.
     */
    public void destroy() {
        // Clears the static singletons (this instance, appearance, fingerprint, network, storage,
        // device info, crypto store) and resets the timeout. Logging is disabled last, so the
        // messages above are still written. The lifecycle observer is not removed here.
        Logger2.logInfo(LOG_TAG, "   --- destroying...");
        instance = null;
        appearance = null;
        fingerprint = null;
        HANDLES_BACKGROUND_TIMEOUT = 15000;
        NetworkService.setInstance(null);
        StorageSchema.setInstance((StorageSchema) null);
        DeviceInfo.setInstance(null);
        CryptoStoreFactory.reset();
        isFinish = true;
        Logger2.logInfo(LOG_TAG, "Current instance is destroyed and cannot be used anymore");

        Logger2.enabled = false;
        Logger2.verbose = false;
    }

    /**
     * Method to get {@link Context} provided in {@link #init(Context, RootCertificateType, int, HashMap, DSSInitCallback)} method.
     * @return Android {@link Context} object
     */
    public Context getContext() {
        return context;
    }

    protected String getRootCertificate() {
        return rootCertificate;
    }

    protected HashMap<String, String> getSpyApps() {
        return spyApps;
    }

    /**
     * Registers the context with ZalteVio CSP and generates a key pair
     * to initialize the RNG.
     * @param context may be base activity context
     * @return result of RNG initializing
     */
    public boolean initRNG(Context context) {
        // Registers the context with the CSP and generates one throwaway GOST 2012-256 key pair to
        // seed the random generator. Any Exception or Error yields false.
        try {
            CSPConfig.registerActivityContext(context);
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("GOST3410_2012_256", "JCSP");
            kpg.initialize(new NameAlgIdSpec("AlgIdSpec"));
            kpg.initialize(new PasswordParamsSpec("unguessable password".toCharArray()));
            kpg.generateKeyPair();
            return true;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Initializing ZalteVio CSP RNG failed", e);
            return false;
        } catch (Error e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Initializing ZalteVio CSP RNG failed", e);
            return false;
        }
    }

    /**
     * A package counts as an antivirus only if its name is listed and it requests at least one
     * permission. Otherwise the bundled-library check decides.
     */
    public boolean isAntivirusInstalled() {
        List<String> availableAntivirus = new ArrayList<>(Arrays.asList("com.kaspersky.kes", "com.kms.free"));
        boolean avInstalled = false;
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);

        for (PackageInfo packageInfo : packageInfoList) {
            if (packageInfo != null && packageInfo.requestedPermissions != null && availableAntivirus.contains(packageInfo.packageName)) {
                avInstalled = true;
                break;
            }
        }

        return avInstalled || antivirusIsInsideApp();
    }

    protected boolean isDevelopmentMode() {
        return isDevelopmentMode;
    }

    /**
     * inner use
     */
    public HashMap<String, String> obtainSpyAppsList(HashMap<String, String[]> trustedApps) {
        Logger2.logInfo(LOG_TAG, "   --- obtainSpyAppsList started");
        HashMap<String, String> spyApps = new HashMap<>();
        Set<String> signaturesIds = trustedApps == null ? null : trustedApps.keySet();

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);

        for (PackageInfo packageInfo : list) {
            if (packageInfo == null) {
                continue;
            }
            if (packageInfo.requestedPermissions != null){
                // The host app is skipped only when it requests permissions. A host package on the
                // black list would still be flagged below.
                if (packageInfo.packageName.equals(context.getPackageName())) {
                    continue;
                }

                // Trusted-app verification must run before the white-list test below, so a
                // verified package is excluded in the same pass. Verified packages stay on the
                // white list for the life of this instance.
                if (signaturesIds != null && signaturesIds.contains(packageInfo.packageName)) {
                    Logger2.logVerbose(LOG_TAG, packageInfo.packageName + " is supposed to be trusted, checking...");
                    checkTrustedApp(packageInfo.packageName, trustedApps.get(packageInfo.packageName));
                }

                List<String> permissions = Arrays.asList(packageInfo.requestedPermissions);
                if (permissions.contains(Manifest.permission.PACKAGE_USAGE_STATS) && permissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    if (!whiteAppsList.contains(packageInfo.packageName) && !isSystemPackage(packageInfo)) {
                        String appName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
                        spyApps.put(packageInfo.packageName, appName);
                        Logger2.logInfo(LOG_TAG, "obtainSpyAppsList():package = " + packageInfo.packageName + ", applicationName = " + appName);
                    }
                }
            }

            if (blackAppsList.contains(packageInfo.packageName)) {
                String appName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
                spyApps.put(packageInfo.packageName, appName);
                Logger2.logInfo(LOG_TAG, "obtainSpyAppsList():package = " + packageInfo.packageName + ", applicationName = " + appName);
            }
        }

        Logger2.logInfo(LOG_TAG, "   --- obtainSpyAppsList finished");
        return spyApps;
    }

    /**
     * SDK internally stores handles for reuse inside package,
     * to provide small operations cache.
     * Conception of this handles is the frequent operations reuse (such as getting user or auth/verification sessions), if any exists.
     * Stored handles older than the timeout set in this method are deleted from cache (time by default is 15 seconds).
     * @param millis timeout to invalidate Handles (in Milliseconds)
     */
    public void setHandlesBackgroundTimeout(int millis) {
        // Negative values are ignored. The timeout is static, so it applies to all use of the SDK
        // until destroy() resets it to 15000.
        if (millis >= 0) {
            HANDLES_BACKGROUND_TIMEOUT = millis;
        }
    }

    /**
     * Set log level for SDK.
     * @param level - log level, can be {@link #DSS_NO_LOGGING} or {@link #DSS_LOG_DEBUG}.
     */
    public void setLogLevel(int level) {
        Logger2.setLogLevel(level);
    }

    /**
     * Development mode always goes through the warning UI, even in testMode. In that case the
     * callback is kept in dssInitCallback for the UI flow to finish, and success is not called
     * here.
     */
    protected void showSecurityWarnings(boolean testMode, DSSInitCallback callback) {
        Logger2.logDebug(LOG_TAG, "--- showSecurityWarnings invoked");
        SharedPreferences sp = context.getSharedPreferences(SHARED_PARAM, 0);

        boolean needShowRoot = !testMode && isRoot && !sp.getBoolean(PREF_ROOT_DO_NOT_ASK, false);
        // The antivirus warning fires when no antivirus is found, unlike the root and spy-app
        // warnings, which fire when something is found.
        boolean needShowAntivirus = !testMode && !hasAntivirus && !sp.getBoolean(PREF_ANTIVIRUS_DO_NOT_ASK, false);
        // only alert spy apps if any detected on device
        boolean needShowSpyApps = !testMode && spyApps.size() > 0 && !sp.getBoolean(PREF_SPY_APPS_DO_NOT_ASK, false);

        if (isDevelopmentMode() || needShowRoot || needShowAntivirus || needShowSpyApps) {
            dssInitCallback = callback;
            UIManager.showSecurityWarnings(isDevelopmentMode(), needShowRoot, needShowAntivirus, needShowSpyApps);
        } else {
            completeInitialization();
            callback.success(this);
        }
    }

    /**
     * Index 0 of remember is never read. Indices 1 to 3 map to root, antivirus and spy apps, so
     * arrays shorter than 4 are ignored. Flags are only ever set to true here;
     * checkSecurityMatters is what clears them.
     */
    protected void updateSecurityWarningsPreferences(boolean[] remember) {
        if (remember == null || remember.length < 4) {
            return;
        }

        SharedPreferences.Editor editor = context
                .getSharedPreferences(SHARED_PARAM, 0)
                .edit();

        if (remember[1]) {
            editor.putBoolean(PREF_ROOT_DO_NOT_ASK, true);
        }
        if (remember[2]) {
            editor.putBoolean(PREF_ANTIVIRUS_DO_NOT_ASK, true);
        }
        if (remember[3]) {
            editor.putBoolean(PREF_SPY_APPS_DO_NOT_ASK, true);
        }

        editor.apply();
    }

    protected DSSInitCallback dssInitCallback;

    /**
     * Shared body of init and initNonQual. testMode is true only for the non-qualified path; it
     * skips the security scan and every security warning. Each failure reports through the
     * callback with a numeric DSSError: 24 for a null context, 28 if an instance already exists,
     * 25 if providers fail, 26 for any exception. The callback is dereferenced without a null
     * check, so callers must pass one.
     */
    protected static void init(boolean testMode, Context activity, RootCertificateType rootCertificateType, int loggerMode, HashMap<String, String[]> appsList, DSSInitCallback callback) {
        Logger2.setLogLevel(loggerMode);
        Logger2.logInfo(LOG_TAG, "   --- init started" + (testMode ? " in non-qualified mode" : ""));
        try {
            if (activity == null) {
                callback.error(new DSSError(24));
                return;
            }

            // Only one live instance is allowed. destroy() or deleteInstance() must clear the
            // static field before init can succeed again.
            if (instance != null) {
                callback.error(new DSSError(28));
                return;
            }

            // This local shadows the static field until line 768. getInstance() keeps returning
            // null while setup is in progress.
            MyDss instance = new MyDss();
            instance.initContext(activity);
            // The appearance is reset on every successful init, replacing any one left from an
            // earlier session.
            appearance = Appearance.makeDefault(activity);
            // Must run after initContext, because resource lookup needs the context. Development
            // mode is switched on here only when the certificate resource is actually read.
            instance.setRootCertificateType(rootCertificateType);
            instance.initManagers();
            if (!instance.initProviders()) {
                callback.error(new DSSError(25));
                return;
            }
            // Registers the start/stop handlers that save and expire handles. It runs before the
            // security scan, so a scan exception still leaves the observer attached.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);
            if (!testMode) {
                instance.checkSecurityMatters(appsList);
            }
            // Publishes the instance only after providers and the security scan succeed. It must
            // come before showSecurityWarnings, because completeInitialization reads the context
            // through getInstance().
            MyDss.instance = instance;
            instance.showSecurityWarnings(testMode, callback);
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while initializing MyDSS SDK: ", e);
            // The local variable is out of scope here, so this clears the static field.
            instance = null;
            callback.error(new DSSError(26));
        }
    }

    /**
     * Returns SDK version.
     */
    public String getVersion() {
        return "2.0.199";
    }
}
