package com.lanrevio.ninetyfour.percent.utils

/**
 * Lazily creates a single instance from the first argument given, then releases the creator.
 */
open class SingletonHolder<out T, in A>(private var creator: ((A) -> T)?) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        // The volatile read skips locking once set; the second read inside the lock stops two
        // threads both creating.
        return instance ?: synchronized(this) {
            val existing = instance
            if (existing != null) {
                existing
            } else {
                val created = creator!!(arg)
                instance = created
                // Later arguments are ignored, and dropping the creator releases whatever it
                // captured.
                creator = null
                created
            }
        }
    }
}
