package com.gardenor.cmp.geography

import android.content.Context
import com.gardenor.cmp.R
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Constructor

/**
 * Abstract class used to determine if user is in Europe
 */
abstract class GeographyChecker {

    /**
     * Flag to know if this [GeographyChecker] can be called at launch to check the geography location.
     * Default is true.
     */
    open val canCheckAtLaunch = true

    /**
     * Method to check where the user is located regarding to GDPR zone, and advise its
     * [GeographyInfoListener]
     *
     * @param listener the [GeographyInfoListener] receiving [GeographyInfo] location result
     */
    abstract fun checkGeography(listener: GeographyInfoListener? = null)

    companion object {
        /**
         * Instantiates the custom checker declared in resources if usable, otherwise the first
         * default checker whose dependencies are present, or [DefaultGeographyChecker].
         */
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        fun getCheckerInstance(context: Context): GeographyChecker {
            var clazz: Class<*>
            try {
                // A name that does not resolve to a class falls back to the default checkers
                // below.
                val receivedClass = Class.forName(context.getString(R.string.cmp_custom_geography_checker_class))
                if (GeographyChecker::class.java.isAssignableFrom(receivedClass)
                        && receivedClass.constructors.any { canBeUsedForChecker(it) }) {
                    clazz = receivedClass
                } else {
                    // A class that is not a GeographyChecker or has no usable constructor is
                    // treated as not found, reusing the same fallback.
                    throw ClassNotFoundException()
                }
            } catch (e: ClassNotFoundException) {
                clazz = DefaultCheckers.values().find { it.hasDependencies(context) }?.clazz
                        ?: DefaultGeographyChecker::class.java
            }

            // The custom class was already checked for such a constructor; a default class without
            // one makes first throw NoSuchElementException.
            val constructor = clazz.constructors.first { canBeUsedForChecker(it) }
            val parameterTypes = constructor.parameterTypes
            // canBeUsedForChecker allows only zero arguments or a single Context, so a non-empty
            // list means Context.
            return if (parameterTypes.isEmpty()) {
                constructor.newInstance() as GeographyChecker
            } else {
                // Exceptions thrown by the constructor arrive wrapped in
                // InvocationTargetException.
                constructor.newInstance(context) as GeographyChecker
            }
        }

        /**
         * Used when [GeographyInfo] is UNKNOWN
         */
        const val UNKNOWN = -1
        /**
         * Used when [GeographyInfo] is IN_EUROPE
         */
        const val IN_EUROPE = 0
        /**
         * Used when [GeographyInfo] is OUT_OF_EUROPE
         */
        const val OUT_OF_EUROPE = 1
    }

}

// A checker can be built either without arguments or from a single Context
internal fun <T> canBeUsedForChecker(constructor: Constructor<T>): Boolean =
  constructor.parameterTypes.run { isEmpty() || (size == 1 && getOrNull(0) == Context::class.java) }
