/*
 * Provides the ConfigurationRepository singleton, made from the remote files helper, the context
 * helper and the start-up parameters.
 */
package io.didomi.sdk.core.injection.module

import android.content.Context

import dagger.Module
import dagger.Provides

import io.didomi.sdk.ContextHelper
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.config.ConfigurationRepository
import io.didomi.sdk.remote.RemoteFilesHelper

import javax.inject.Singleton

@Module
internal open class ConfigurationModule {

    @Singleton
    @Provides
    fun provideConfigurationRepository(
        context: Context,
        contextHelper: ContextHelper,
        parameters: DidomiInitializeParameters,
        remoteFilesHelper: RemoteFilesHelper
    ): ConfigurationRepository {
        return ConfigurationRepository(remoteFilesHelper, contextHelper, parameters)
            .apply {
                // load is called before the instance is returned, so every class that injects the
                // repository gets one on which load has already run.
                load(context)
            }
    }
}
