/*
 * Builds one instance lazily from the argument of the first call and returns that instance
 * afterwards, using double-checked locking so that concurrent first calls create it once.
 */
package com.lanrevio.ninetyfour.percent.utils.extension

/**
 * Implementing singletons in android
 * SingletonHolder({ MySingleton(it) })
 */
open class SingletonHolder<out T, in A : Any>(creator: (A) -> T) {
    /**
     * Cleared once the instance exists, so the lambda and whatever it captures can be collected.
     * Arguments passed on later calls are ignored.
     */
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        // The fast path reads the volatile field without taking the lock.
        val i1 = instance
        if (i1 != null) {
            return i1
        }

        return synchronized(this) {
            // Re-read inside the lock, since another thread may have created the instance while
            // this one waited.
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }

}
