/*
 * Rx mapping function that returns the value held by an Option, typed as Any?.
 */
package com.lanrevio.ninetyfour.percent.utils.extension

import io.reactivex.functions.Function
import org.funktionale.option.Option

object OptionGetter : Function<Option<*>, Any?> {
    override fun apply(t: Option<*>): Any? = t.get()
}
