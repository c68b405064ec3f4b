/*
 * Reads and rewrites the numbered security.provider.N list, either in a properties file or in the
 * running process's java.security.Security properties. Every public method reads the whole list
 * into memory with readLinks, changes it, and writes it back with writeLinks, which renumbers the
 * entries from 1 with no gaps. Reading stops at the first missing number, so entries after a gap
 * are never seen. A null file selects the process settings, and a path selects the file.
 */
package ru.ZalteVio.Install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Список провайдеров (security.provider.N) в файле java.security или в текущих
 * настройках безопасности процесса.
 */
public class SecurityProperties {

    private static final String PREFIX = "security.provider.";

    /** Текущие настройки безопасности процесса. */
    public static final SecurityProperties DEFAULT_SECURITY_PROPERTIES = new SecurityProperties();

    private final File file;

    private SecurityProperties() {
        file = null;
    }

    public SecurityProperties(String path) {
        file = new File(path);
    }

    /**
     * Values are trimmed, so a link stored with surrounding spaces still matches className exactly
     * in contains and remove.
     */
    private List<String> readLinks() throws IOException {
        List<String> links = new ArrayList<String>();
        if (file == null) {
            for (int i = 1; ; i++) {
                String v = Security.getProperty(PREFIX + i);
                if (v == null)
                    break;
                links.add(v.trim());
            }
            return links;
        }
        Properties p = load();
        for (int i = 1; ; i++) {
            String v = p.getProperty(PREFIX + i);
            if (v == null)
                break;
            links.add(v.trim());
        }
        return links;
    }

    private Properties load() throws IOException {
        Properties p = new Properties();
        // A missing file yields empty properties and an empty list, so adding a link creates the
        // file on write.
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        return p;
    }

    private void writeLinks(List<String> links) throws IOException {
        if (file == null) {
            for (int i = 0; i < links.size(); i++)
                Security.setProperty(PREFIX + (i + 1), links.get(i));
            // Security has no call to remove a property, so numbers past the new end of the list
            // are overwritten with empty strings instead.
            for (int i = links.size() + 1; Security.getProperty(PREFIX + i) != null; i++)
                Security.setProperty(PREFIX + i, "");
            return;
        }
        // The file is reloaded so that keys other than the provider entries survive. Every old
        // security.provider entry is dropped first, so a shorter list leaves no stale higher
        // numbers.
        Properties p = load();
        for (String name : p.stringPropertyNames())
            if (name.startsWith(PREFIX))
                p.remove(name);
        for (int i = 0; i < links.size(); i++)
            p.setProperty(PREFIX + (i + 1), links.get(i));
        // Properties.store rewrites the whole file, so earlier comments and key order are not
        // kept.
        OutputStream out = new FileOutputStream(file);
        try {
            p.store(out, null);
        } finally {
            out.close();
        }
    }

    public boolean checkSecurityLinkExistsInternal(String className) throws IOException {
        return readLinks().contains(className);
    }

    public void addSecurityLinksInternal(String className) throws IOException {
        List<String> links = readLinks();
        if (!links.contains(className)) {
            links.add(className);
            writeLinks(links);
        }
    }

    public void delSecurityLinksInternal(String className) throws IOException {
        List<String> links = readLinks();
        // List.remove drops one occurrence per call, so the loop clears duplicates. The list is
        // written back even when nothing was removed.
        while (links.remove(className)) {
        }
        writeLinks(links);
    }
}
