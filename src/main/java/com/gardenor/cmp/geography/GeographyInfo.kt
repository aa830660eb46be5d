package com.gardenor.cmp.geography

import androidx.annotation.IntDef

/**
 * Where the user stands regarding GDPR: [GeographyChecker.UNKNOWN], [GeographyChecker.IN_EUROPE]
 * or [GeographyChecker.OUT_OF_EUROPE].
 */
@IntDef(GeographyChecker.UNKNOWN, GeographyChecker.IN_EUROPE, GeographyChecker.OUT_OF_EUROPE)
@Retention(AnnotationRetention.SOURCE)
annotation class GeographyInfo
