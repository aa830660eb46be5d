/*
 * Turns a trace event into one structured log line: a Hit tagged FirebasePerformance whose Message
 * holds the trace name, the step (start, stop or cancel) and the trace's current attributes. The
 * Hit is serialized to JSON and handed to Logging.
 */
package com.gardenor.analytics.logging

import androidx.annotation.StringDef
import com.google.firebase.perf.metrics.Trace
import com.gardenor.analytics.logging.models.Hit
import com.gardenor.analytics.logging.models.Message
import com.gardenor.analytics.logging.models.Pair

object FPLogging {

    private const val LOG_TYPE = "FirebasePerformance"

    const val START = "start"
    const val STOP = "stop"
    const val CANCEL = "cancel"

    @Retention(AnnotationRetention.SOURCE)
    @StringDef(START, STOP, CANCEL)
    annotation class FPLoggingStep

    fun log(trace: Trace, name: String, @FPLoggingStep step: String) {
        val hit = Hit(LOG_TYPE)
        val message = Message()
        message.type = "trace"
        message.label = name
        message.step = step

        // Attributes are set only when the trace has some, so a trace without attributes leaves
        // that field at its default.
        if (!trace.attributes.isEmpty()) {
            val list = ArrayList<Pair>(trace.attributes.size)
            for ((key, value) in trace.attributes) {
                list.add(Pair(key, value))
            }

            message.attributes = list
        }
        hit.message = message
        Logging.log(hit.toJson())
    }
}
