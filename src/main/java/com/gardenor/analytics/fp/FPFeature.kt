/*
 * Keeps Firebase Performance traces in a map keyed by name, so callers can start a trace, add or
 * remove attributes, and later stop or drop it using only the name. Every call after startTrace
 * looks the name up in that shared map, so calls reach a trace only until stopTrace or cancelTrace
 * removes it. Names with no entry are silently ignored. When TagManager.DEBUG is set, each start,
 * stop and cancel is also logged through FPLogging.
 */
package com.gardenor.analytics.fp

import androidx.collection.ArrayMap
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.gardenor.analytics.TagManager
import com.gardenor.analytics.logging.FPLogging

object FPFeature {

    private val traces = ArrayMap<String, Trace>()

    fun startTrace(name: String) {
        val trace = FirebasePerformance.getInstance().newTrace(name)
        trace.start()

        // Starting a name that is already in the map replaces the entry, which leaves the earlier
        // trace running but unreachable here.
        traces[name] = trace

        if (TagManager.DEBUG) {
            FPLogging.log(trace, name, FPLogging.START)
        }
    }

    fun putAttribute(traceName: String, key: String, value: String) {
        traces[traceName]?.putAttribute(key, value)
    }

    fun putAttributes(traceName: String, attributesMap: java.util.HashMap<String, String>) {
        val trace = traces[traceName]
        for ((key, value) in attributesMap.entries) {
            trace?.putAttribute(key, value)
        }
    }

    fun removeAttribute(traceName: String, key: String) {
        traces[traceName]?.removeAttribute(key)
    }

    fun removeAttributes(traceName: String, attributesArray: Array<out String>) {
        val trace = traces[traceName]
        for (key in attributesArray) {
            trace?.removeAttribute(key)
        }
    }

    /**
     * Only removes the map entry; stop is never called on this trace.
     */
    fun cancelTrace(name: String) {
        val trace = traces[name]
        if (trace != null) {
            traces.remove(name)

            if (TagManager.DEBUG) {
                FPLogging.log(trace, name, FPLogging.CANCEL)
            }
        }
    }

    fun stopTrace(name: String) {
        val trace = traces[name]
        if (trace != null) {
            trace.stop()
            if (TagManager.DEBUG) {
                FPLogging.log(trace, name, FPLogging.STOP)
            }

            traces.remove(name)
        }
    }
}
