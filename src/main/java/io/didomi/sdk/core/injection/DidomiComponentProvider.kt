/*
 * Holds the Dagger component for the process and builds it from the runtime objects passed at SDK
 * start-up. The API event, context, event and parameter modules are always given to the builder.
 * The configuration, consent, helper and repository modules are passed only when their override
 * fields are non-null; otherwise the Dagger builder makes them itself. component is lateinit, so
 * reading it before build runs throws.
 */
package io.didomi.sdk.core.injection

import android.annotation.SuppressLint
import android.content.Context

import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.core.injection.module.ApiEventModule
import io.didomi.sdk.core.injection.module.ConfigurationModule
import io.didomi.sdk.core.injection.module.ConsentModule
import io.didomi.sdk.core.injection.module.ContextModule
import io.didomi.sdk.core.injection.module.EventModule
import io.didomi.sdk.core.injection.module.HelperModule
import io.didomi.sdk.core.injection.module.ParameterModule
import io.didomi.sdk.core.injection.module.RepositoryModule
import io.didomi.sdk.events.EventsRepository
import io.didomi.sdk.user.OrganizationUserRepository

/**
 * The object keeps the component, which holds a Context, in a static field, so the lint warning is
 * suppressed.
 */
@SuppressLint("StaticFieldLeak")
internal object DidomiComponentProvider {

    /**
     * Each build call replaces the component; singletons from an earlier component are not shared
     * with the new one.
     */
    lateinit var component: DidomiComponent
        private set

    fun build(
        context: Context,
        eventsRepository: EventsRepository,
        organizationUserRepository: OrganizationUserRepository,
        parameters: DidomiInitializeParameters
    ) {
        val daggerDidomiComponent = DaggerDidomiComponent.builder()

        daggerDidomiComponent.apiEventModule(ApiEventModule(organizationUserRepository))
        daggerDidomiComponent.contextModule(ContextModule(context))
        daggerDidomiComponent.eventModule(EventModule(eventsRepository))
        daggerDidomiComponent.parameterModule(ParameterModule(parameters))

        // A null field leaves the module to the generated builder, which makes one with the no-arg
        // constructor.
        configurationModule?.let { daggerDidomiComponent.configurationModule(it) }
        consentModule?.let { daggerDidomiComponent.consentModule(it) }
        helperModule?.let { daggerDidomiComponent.helperModule(it) }
        repositoryModule?.let { daggerDidomiComponent.repositoryModule(it) }

        component = daggerDidomiComponent.build()
    }

    private var configurationModule: ConfigurationModule? = null

    private var consentModule: ConsentModule? = null

    private var helperModule: HelperModule? = null

    private var repositoryModule: RepositoryModule? = null
}
