package com.gardenor.util.io;

import com.gardenor.kutil.io.IOKt;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    /**
     * Closes a stream or cursor, ignoring a null one and any error on closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static String humanReadableByteCount(int bytes, boolean si) {
        return IOKt.humanReadableByteCount(bytes, si);
    }
}
