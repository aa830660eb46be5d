/*
 * Builds the network and resource helpers as component singletons. ConnectivityHelper and
 * ContextHelper are built from the Context and the parameters. HttpRequestHelper is built on the
 * shared ContextHelper. RemoteFilesHelper combines the Context, ConnectivityHelper and
 * HttpRequestHelper and is what ConfigurationModule needs to load the configuration. Dagger works
 * out the build order from the method parameters, so no manual ordering is needed.
 */
package io.didomi.sdk.core.injection.module

import android.content.Context

import dagger.Module
import dagger.Provides

import io.didomi.sdk.ContextHelper
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.remote.ConnectivityHelper
import io.didomi.sdk.remote.HttpRequestHelper
import io.didomi.sdk.remote.RemoteFilesHelper
import io.didomi.sdk.resources.ResourcesHelper

import javax.inject.Singleton

@Module
internal open class HelperModule {

    @Singleton
    @Provides
    fun provideConnectivityHelper(context: Context): ConnectivityHelper {
        return ConnectivityHelper(context)
    }

    @Singleton
    @Provides
    fun provideContextHelper(
        context: Context,
        parameters: DidomiInitializeParameters
    ): ContextHelper {
        return ContextHelper(context, parameters)
    }

    @Singleton
    @Provides
    fun provideHttpRequestHelper(
        contextHelper: ContextHelper
    ): HttpRequestHelper {
        // Receives the same ContextHelper singleton that ApiEventModule and ProviderModule get.
        return HttpRequestHelper(contextHelper)
    }

    @Singleton
    @Provides
    fun provideRemoteFilesHelper(
        context: Context,
        connectivityHelper: ConnectivityHelper,
        httpRequestHelper: HttpRequestHelper
    ): RemoteFilesHelper {
        return RemoteFilesHelper(
            context,
            connectivityHelper,
            httpRequestHelper
        )
    }

    @Singleton
    @Provides
    fun provideResourcesHelper(context: Context): ResourcesHelper {
        return ResourcesHelper(context)
    }
}
