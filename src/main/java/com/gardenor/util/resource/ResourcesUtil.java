package com.gardenor.util.resource;

import com.gardenor.kutil.resource.ResourcesKt;

/**
 * Static access to the resource helpers of {@code com.gardenor.kutil.resource}.
 */
public class ResourcesUtil {

    /** The id named name in an R class (e.g. R.drawable.class), or 0 when there is none. */
    public static int getResourceId(Class<?> resourceClass, String name) {
        return ResourcesKt.getResourceId(resourceClass, name);
    }
}
