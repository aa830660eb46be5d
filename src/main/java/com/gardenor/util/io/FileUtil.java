package com.gardenor.util.io;

import android.content.Context;
import android.net.Uri;

import com.gardenor.kutil.io.FilesKt;

import java.io.File;

/**
 * Static access to the share-folder helpers of {@code com.gardenor.kutil.io}: the app's "share"
 * folder and content URIs from its FileProvider (authority: package name + ".fileprovider").
 */
public class FileUtil {

    /** The "share" folder (external files, else internal files), or null if it cannot be made. */
    public static File getShareDir(Context context) {
        return FilesKt.getShareDir(context);
    }

    /**
     * A shareable URI for the file, copied into the share folder first when it lies outside.
     * Throws IllegalArgumentException when the FileProvider does not expose the folder.
     */
    public static Uri getShareUri(Context context, File file) {
        return FilesKt.getShareUri(context, file, true);
    }

    /** As {@link #getShareUri(Context, File)}; null for a file outside when copyIfOutside is false. */
    public static Uri getShareUri(Context context, File file, boolean copyIfOutside) {
        return FilesKt.getShareUri(context, file, copyIfOutside);
    }
}
