/*
 * Hands the EventsRepository that the caller made to the graph, so injected classes share the
 * caller's instance.
 */
package io.didomi.sdk.core.injection.module

import dagger.Module
import dagger.Provides

import io.didomi.sdk.events.EventsRepository

import javax.inject.Singleton

@Module
internal open class EventModule(private val eventsRepository: EventsRepository) {

    @Singleton
    @Provides
    fun provideEventsRepository(): EventsRepository {
        return eventsRepository
    }
}
