/*
 * Puts the OrganizationUserRepository given at build time into the graph and builds the
 * ApiEventsRepository singleton from helpers that other modules provide.
 */
package io.didomi.sdk.core.injection.module

import dagger.Module
import dagger.Provides

import io.didomi.sdk.ContextHelper
import io.didomi.sdk.DidomiExecutor
import io.didomi.sdk.apiEvents.ApiEventsFactory
import io.didomi.sdk.apiEvents.ApiEventsRepository
import io.didomi.sdk.remote.ConnectivityHelper
import io.didomi.sdk.remote.HttpRequestHelper
import io.didomi.sdk.user.OrganizationUserRepository

import javax.inject.Singleton

@Module
internal open class ApiEventModule(
    private val organizationUserRepository: OrganizationUserRepository
) {

    @Singleton
    @Provides
    fun provideOrganizationUserRepository(): OrganizationUserRepository {
        return organizationUserRepository
    }

    @Singleton
    @Provides
    internal fun provideApiEventsRepository(
        apiEventsFactory: ApiEventsFactory,
        connectivityHelper: ConnectivityHelper,
        contextHelper: ContextHelper,
        didomiExecutor: DidomiExecutor,
        httpRequestHelper: HttpRequestHelper
    ): ApiEventsRepository {
        return ApiEventsRepository(
            apiEventsFactory,
            connectivityHelper,
            contextHelper,
            didomiExecutor,
            httpRequestHelper
        ).apply {
            // Registers the new repository as a connectivity listener before it is handed out.
            // Because both objects are component singletons, this runs once per component.
            connectivityHelper.addListener(this)
        }
    }
}
