package com.gardenor.kutil.compat

import android.os.Build
import android.view.View
import android.widget.RelativeLayout

import java.util.concurrent.atomic.AtomicInteger

private val nextGeneratedId = AtomicInteger(1)

fun RelativeLayout.LayoutParams.removeRuleCompat(verb: Int) {
    // removeRule needs API 17; below that, addRule with anchor 0 clears the rule.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        removeRule(verb)
    } else {
        addRule(verb, 0)
    }
}

/**
 * Generate a value suitable for use in [.setId]. This value will not collide with ID values generated
 * at build time by aapt for R.id.
 *
 * @return a generated ID value
 */
fun generateViewIdCompat(): Int {
    return if (Build.VERSION.SDK_INT >= 17) {
        View.generateViewId()
    } else {
        var result: Int
        do {
            result = nextGeneratedId.get()
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            // This is a pretty left-field edge case that we're resolving conservatively.
            var newValue = result + 1
            if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.

        } while (!nextGeneratedId.compareAndSet(result, newValue))
        result
    }
}
