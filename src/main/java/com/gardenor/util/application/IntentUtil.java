package com.gardenor.util.application;

import android.content.Context;
import android.content.Intent;

public class IntentUtil {

    /**
     * Whether an activity on the device can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
