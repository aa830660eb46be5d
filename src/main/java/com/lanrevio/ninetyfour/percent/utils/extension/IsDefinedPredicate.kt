/*
 * Rx predicate that passes only Options holding a value, for use in filter calls.
 */
package com.lanrevio.ninetyfour.percent.utils.extension

import io.reactivex.functions.Predicate
import org.funktionale.option.Option

object IsDefinedPredicate : Predicate<Option<*>> {
    override fun test(t: Option<*>): Boolean = t.isDefined()
}
