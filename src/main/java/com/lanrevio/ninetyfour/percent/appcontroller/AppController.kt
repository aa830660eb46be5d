package com.lanrevio.ninetyfour.percent.appcontroller

import android.app.Application
import android.content.pm.PackageManager

/**
 * The Application: the one instance that the managers, services and threads reach for a Context.
 */
class AppController : Application() {

    companion object {
        private lateinit var sInstance: AppController

        @JvmStatic
        fun getInstance(): AppController = sInstance

        val instance: AppController
            @JvmName("instance") get() = sInstance
    }

    override fun onCreate() {
        super.onCreate()
        sInstance = this
    }

    /**
     * The installed version code (manifest versionCode); the tags URL and the install version use it.
     */
    @Suppress("DEPRECATION")
    val vCode: Int
        get() = try {
            packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
}
