/*
 * Looks up classes, nested classes, declared fields and declared methods through reflection and
 * keeps the results in one cache per kind, each keyed by a value object. On a miss, each cache
 * runs its lookup and makes any field or method it finds accessible. When the target is missing,
 * the lookup logs a warning and yields null. The public extension functions build the key, read
 * the cache and cast classes to the requested type.
 */
package com.gardenor.kutil.primitives

import android.util.Log
import com.gardenor.kutil.collection.SimpleCache
import java.lang.reflect.Field
import java.lang.reflect.Method

private const val TAG = "ReflectionUtil"

private val FIELD_CACHE = SimpleCache<FieldInfo, Field?>(onMiss = { (clazz, fieldName) ->
    try {
        // getDeclaredField finds only fields declared on this exact class, not inherited ones.
        clazz.getDeclaredField(fieldName)
            .apply {
                isAccessible = true
            }
    } catch (e: NoSuchFieldException) {
        Log.w(TAG, e)
        null
    }
})

private val CLASS_CACHE = SimpleCache<String, Class<*>?>(onMiss = { className ->
    try {
        Class.forName(className)
    } catch (e: ClassNotFoundException) {
        Log.w(TAG, e)
        null
    }
})

private val METHOD_CACHE = SimpleCache<MethodInfo, Method?>(onMiss = { (clazz, methodName, methodParameters) ->
    try {
        // Spreading the array passes the parameter types as varargs, so the declared method must
        // match them exactly.
        clazz.getDeclaredMethod(methodName, *methodParameters)
            .apply {
                isAccessible = true
            }
    } catch (e: NoSuchMethodException) {
        Log.w(TAG, e)
        null
    }
})

// Nested classes use the binary name "Outer$Inner"
private val SUBCLASS_CACHE = SimpleCache<SubClassInfo, Class<*>?>(onMiss = { (clazz, subClassSimpleName) ->
    try {
        Class.forName(clazz.name + "$" + subClassSimpleName)
    } catch (e: ClassNotFoundException) {
        Log.w(TAG, e)
        null
    }
})

@Synchronized
fun Class<*>.getCachedField(fieldName: String): Field? = FIELD_CACHE.get(FieldInfo(this, fieldName))

@Synchronized
fun <T : Any> getCachedClass(className: String): Class<T>? = CLASS_CACHE.get(className) as? Class<T>

@Synchronized
fun Class<*>.getCachedMethod(methodName: String, vararg parameterTypes: Class<*>): Method? = METHOD_CACHE.get(MethodInfo(this, methodName, parameterTypes))

fun <T : Any> Class<*>.getCachedSubclass(subClassSimpleName: String): Class<T>? = SUBCLASS_CACHE.get(SubClassInfo(this, subClassSimpleName)) as? Class<T>
