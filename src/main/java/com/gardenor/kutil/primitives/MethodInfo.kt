/*
 * Cache key for method lookups that compares parameter-type arrays by their contents.
 */
package com.gardenor.kutil.primitives

internal data class MethodInfo(val clazz: Class<*>, val methodName: String, val methodParameters: Array<out Class<*>>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MethodInfo

        if (clazz != other.clazz) return false
        if (methodName != other.methodName) return false
        // Default data class equality compares arrays by reference, so a new vararg array on each
        // call would never match a cached key. contentEquals compares the arrays element by
        // element instead.
        if (!methodParameters.contentEquals(other.methodParameters)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = clazz.hashCode()
        result = 31 * result + methodName.hashCode()
        result = 31 * result + methodParameters.contentHashCode()
        return result
    }
}
