/*
 * Puts the Context passed at build time into the graph, along with two singletons built from it: a
 * LanguageReceiver and the app's default SharedPreferences.
 */
package io.didomi.sdk.core.injection.module

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import dagger.Module
import dagger.Provides

import io.didomi.sdk.receivers.LanguageReceiver

import javax.inject.Singleton

@Module
internal open class ContextModule(private val context: Context) {

    @Singleton
    @Provides
    fun provideContext(): Context {
        return context
    }

    @Singleton
    @Provides
    fun provideLanguageReceiver(): LanguageReceiver {
        return LanguageReceiver(context)
    }

    @Singleton
    @Provides
    fun provideSharedPreferences(): SharedPreferences {
        // Uses the default preferences store that PreferenceManager gives for this context, not a
        // separately named file.
        return PreferenceManager.getDefaultSharedPreferences(context)
    }
}
