package com.gardenor.analytics.firebase.fp

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.gardenor.analytics.TagManager
import com.gardenor.analytics.logging.FPLogging

import java.util.HashMap

/**
 * Helper that abstracts the use of FirebasePerformance.
 * Uses a HashMap to store all your traces and easily retrieve them and add some attributes on them.
 */
object FPFeature {

    /**
     * One trace per name, in a plain unsynchronized HashMap.
     */
    private val traces = HashMap<String, Trace>()

    /**
     * Start tracking a trace
     * @param name name of your measurement
     */
    fun startTrace(name: String) {
        val newTrace = FirebasePerformance.getInstance().newTrace(name)
        newTrace.start()
        // Starting a name again replaces the entry, so stopTrace only stops the newer trace.
        traces[name] = newTrace
        traces[name]?.let {
            if (TagManager.DEBUG) FPLogging.log(it, name, "start")
        }
    }

    /**
     * Add an attribute on the trace
     * @param traceName name of your measurement
     * @param key name of your attribute
     * @param value value of your attribute
     */
    fun putAttribute(traceName: String, key: String, value: String) {
        // Names not started, or already stopped, are ignored.
        traces[traceName]?.putAttribute(key, value)
    }

    /**
     * Add multiple attributes on the trace
     * @param traceName name of your measurement
     * @param attributesMap a HashMap of attributes. You can add them on a trace directly
     */
    fun putAttributes(traceName: String, attributesMap: HashMap<String, String>) {
        // If the trace is null, the loop still runs but applies nothing.
        val trace = traces[traceName]
        val entries = attributesMap.entries.iterator()
        while (entries.hasNext()) {
            val (key1, value) = entries.next()
            trace?.putAttribute(key1, value)
        }
    }

    /**
     * Stop the tracking of a measurement
     * @param name name of your measurement
     */
    fun stopTrace(name: String) {
        traces[name]?.let {
            it.stop()
            if (TagManager.DEBUG) FPLogging.log(it, name, "stop")
            // Removed after stop so later calls for this name do nothing until it is started
            // again.
            traces.remove(name)
        }
    }
}
