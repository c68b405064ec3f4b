/*
 * Reads a whole file into memory. The file is opened from a directory and a name, copied in 4 KB
 * chunks, and always closed.
 */
package ru.ZalteVio.JCP.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Чтение файла-ресурса из каталога.
 */
public final class ResourceReader {

    private ResourceReader() {
    }

    /** Содержимое файла name в каталоге dir. */
    public static byte[] read(String dir, String name) throws IOException {
        // The name is resolved relative to dir; a missing file throws FileNotFoundException, which
        // is an IOException.
        InputStream in = new FileInputStream(new File(dir, name));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // A read into a non-empty buffer returns -1 at end of stream, never 0, so the > 0 test
            // ends the loop only at end of file.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
