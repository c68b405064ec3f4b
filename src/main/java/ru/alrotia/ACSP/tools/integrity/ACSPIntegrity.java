/*
 * Checks application files against hashes listed in a resource bundle and records the outcome.
 * check hands the bundle and directory to ItemDigestChecker, then stores the status and time that
 * getLastStatus and getLastDate return later. getItems lists the item names from the same bundle,
 * optionally filtered by path prefix. The APK digest methods always throw
 * UnsupportedOperationException.
 */
package ru.alrotia.ACSP.tools.integrity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Проверка целостности файлов приложения: хэши файлов перечислены в ресурсе
 * (путь в каталоге приложения — хэш ГОСТ Р 34.11-2012 в шестнадцатеричном виде).
 */
public class ACSPIntegrity implements IntegrityInterface {

    public static final String DIGESTS_BUNDLE = "ru.alrotia.ACSP.tools.integrity.resources.digests";

    private final String appDir;
    private final ResourceBundle digests;
    /**
     * Until check runs, the status is INTEGRITY_NOT_CHECKED and the date is null.
     */
    private int lastStatus = INTEGRITY_NOT_CHECKED;
    private String lastDate = null;

    public ACSPIntegrity(String appDir, ResourceBundle digests) {
        this.appDir = appDir;
        this.digests = digests;
    }

    public ACSPIntegrity(String appDir) {
        this(appDir, loadDigests());
    }

    /**
     * A missing bundle gives null rather than an exception; check then takes the result from its
     * flag.
     */
    private static ResourceBundle loadDigests() {
        try {
            return ResourceBundle.getBundle(DIGESTS_BUNDLE);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /** Проверить все файлы; isZero — считать отсутствие списка успехом. */
    public int check(boolean isZero) {
        if (digests == null) {
            // With no hash list, isZero true reports INTEGRITY_OK and false reports
            // INTEGRITY_FAILED.
            lastStatus = isZero ? INTEGRITY_OK : INTEGRITY_FAILED;
        } else {
            ItemDigestChecker checker = new ItemDigestChecker(this, digests);
            lastStatus = checker.checkDigests(appDir) ? INTEGRITY_OK : INTEGRITY_FAILED;
        }
        // Records local time as year-month-day followed by 24-hour time, formatted in the US
        // locale so the digits are ASCII.
        lastDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return lastStatus;
    }

    public int getLastStatus() {
        return lastStatus;
    }

    public String getLastDate() {
        return lastDate;
    }

    public List getItems() {
        List items = new ArrayList();
        if (digests != null)
            for (Iterator it = new ItemDigestChecker(this, digests).getItems().iterator(); it.hasNext(); )
                items.add(((Map.Entry) it.next()).getKey());
        return items;
    }

    public List getItems(String parent, String apkFileName, String push) {
        List items = new ArrayList();
        for (Object item : getItems())
            if (parent == null || ((String) item).startsWith(parent))
                items.add(item);
        return items;
    }

    public byte[] getApkDigest() throws Exception {
        throw new UnsupportedOperationException("Хэш APK не вычисляется");
    }

    public String getApkDigestItem(String apkFileName, String parent) throws Exception {
        throw new UnsupportedOperationException("Хэш APK не вычисляется");
    }
}
