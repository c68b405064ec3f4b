/*
 * Verifies one jar for TestVerifyClassJar. JarFile opened with verify=true checks signatures only
 * while entries are being read, and JarEntry.getCodeSigners is set only once an entry has been
 * read to the end. So every entry is read completely first, and only then checked for signers.
 */
package ru.ZalteVio.JCP.tools;

import java.io.File;
import java.io.InputStream;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Проверка jar-файла теста: каждая запись читается целиком с проверкой подписи
 * (JarFile с verify=true бросает SecurityException при несовпадении дайджеста).
 */
final class JarVerifyAction implements PrivilegedExceptionAction {

    final TestVerifyClassJar test;

    JarVerifyAction(TestVerifyClassJar test) {
        this.test = test;
    }

    public Object run() throws Exception {
        File file = new File(test.url.toURI());
        // A directory location, such as unpacked classes, has no signatures to verify and is
        // treated as passing.
        if (file.isDirectory())
            return null;
        JarFile jar = new JarFile(file, true);
        try {
            byte[] buf = new byte[8192];
            for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = (JarEntry) e.nextElement();
                InputStream in = jar.getInputStream(entry);
                try {
                    // The bytes are thrown away; reading to the end is what causes the digest
                    // check and fills in the code signers.
                    while (in.read(buf) >= 0) {
                    }
                } finally {
                    in.close();
                }
                String name = entry.getName().toUpperCase(Locale.ENGLISH);
                // Top-level signature files in META-INF (the manifest, .SF, block files, SIG-*)
                // are not themselves signed and are exempt. "META-INF/" is 9 characters long, so
                // indexOf('/', 9) < 0 limits this to entries with no deeper path: META-INF/X.SF is
                // exempt, but META-INF/sub/X.SF is not.
                boolean sigFile = name.startsWith("META-INF/") && name.indexOf('/', 9) < 0
                        && (name.equals("META-INF/MANIFEST.MF") || name.endsWith(".SF")
                        || name.endsWith(".RSA") || name.endsWith(".DSA") || name.endsWith(".EC")
                        || name.startsWith("META-INF/SIG-"));
                // Directories are exempt as well. Any other entry without signers fails the whole
                // jar, even if every other entry verifies.
                if (!entry.isDirectory() && !sigFile && entry.getCodeSigners() == null)
                    throw new SecurityException("Unsigned entry: " + entry.getName());
            }
        } finally {
            // The finally block closes the jar even when verification throws, so the file handle
            // is not leaked.
            jar.close();
        }
        return null;
    }
}
