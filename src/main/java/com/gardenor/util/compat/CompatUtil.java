package com.gardenor.util.compat;

import com.gardenor.kutil.compat.CompatKt;

import java.io.File;

public class CompatUtil {

    /**
     * Free bytes on the file system of the given directory; 0 for null.
     */
    public static long getAvailableSpace(File file) {
        return CompatKt.getAvailableSpace(file);
    }
}
