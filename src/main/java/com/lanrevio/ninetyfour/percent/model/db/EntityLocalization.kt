/*
 * Links one entity ID to one localization ID and holds no logic.
 */
package com.lanrevio.ninetyfour.percent.model.db

class EntityLocalization (
        val entityID: Long,

        val localizationId: Long
)
