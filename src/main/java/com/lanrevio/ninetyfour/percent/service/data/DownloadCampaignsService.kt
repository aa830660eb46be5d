/*
 * Stores a downloaded bonus-level payload in the app's content provider and prunes campaigns that
 * no longer apply. onHandleData first reads the stored theme-to-campaign mapping. It then
 * bulk-inserts campaigns, their locale links, campaign themes and answers, skipping themes and
 * answers whose campaign is expired. Theme ids seen in the download are removed from the stored
 * mapping, so what is left are campaigns the download no longer contains. Those, plus the expired
 * ones, go to removeInvalid, which turns each theme/campaign pair into four delete operations.
 */
package com.lanrevio.ninetyfour.percent.service.data

import android.content.ContentValues
import android.content.OperationApplicationException
import android.os.RemoteException
import android.util.LongSparseArray
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary
import com.lanrevio.ninetyfour.percent.model.AnswerSynonymous
import com.lanrevio.ninetyfour.percent.model.ThemePicture
import com.lanrevio.ninetyfour.percent.model.bonuslevel.BonusLevelDataJson
import com.lanrevio.ninetyfour.percent.utils.extension.containsKey
import com.lanrevio.ninetyfour.percent.utils.extension.keys
import com.gardenor.kutil.application.longPref
import com.gardenor.kutil.collection.addAll
import com.gardenor.kutil.collection.asSequence

class DownloadCampaignsService :
    AbstractSpecialThemeDownloadService<BonusLevelDataJson>("DownloadCampaignsService") {

    override val serviceId: Int = 7

    /**
     * Persisted as a long in the tagsPrefs preferences and reads 0 until a value has been written.
     */
    override var lastDownloadTimestamp: Long by longPref("datetime_last_download_campaign", 0L, "tagsPrefs")

    override val dataClass: Class<BonusLevelDataJson> = BonusLevelDataJson::class.java

    override val url: String = "https://storage.example/bonus_level/data.json"

    @Throws(OperationApplicationException::class, RemoteException::class)
    override fun onHandleData(data: BonusLevelDataJson) {
        // Campaign id by theme id, as currently stored
        val oldThemeCampaigns = contentResolver.query(
            NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { appendPath("campaign_table") }.build(),
            arrayOf("_id", "THEME_ID"),
            null,
            null,
            null
        )?.use { cursor ->
            LongSparseArray<Long>(cursor.count).also {
                // Column indexes are looked up once, outside the loop; the projection above names
                // both columns.
                val campaignIdIndex = cursor.getColumnIndex("_id")
                val themeIdIndex = cursor.getColumnIndex("THEME_ID")
                while(cursor.moveToNext()) {
                    // Keyed by theme id: if several stored campaigns share a theme, the last row
                    // read wins, so only one campaign per theme is considered for pruning.
                    it.put(
                        cursor.getLong(themeIdIndex),
                        cursor.getLong(campaignIdIndex)
                    )
                }
            }
        } ?: LongSparseArray<Long>()
        // Theme id to campaign id for downloaded campaigns whose isExpired() is true; their themes
        // and answers are not inserted, and they are deleted at the end.
        val expiredThemeCampaigns = LongSparseArray<Long>()
        // Theme id to downloaded campaign id, used to fill CAMPAIGN_ID in the theme rows.
        val newCampaignIdByThemeId = LongSparseArray<Long>(data.campaignsList.size)

        val campaignUri = NFPercentContract.BASE_CONTENT_URI.buildUpon().apply {
            appendPath("campaign_table")
        }.build()
        // Campaign rows are inserted for every downloaded campaign, expired ones included;
        // removeInvalid deletes the expired rows again at the end.
        contentResolver.bulkInsert(
            campaignUri,
            data.campaignsList.map { campaign ->
                ContentValues(13).apply {
                    // The downloaded campaign id is used as the row id, and the localization rows
                    // and the CAMPAIGN_ID of theme rows refer to it.
                    put("_id", campaign.campaignId)
                    put("THEME_ID", campaign.themeId)
                    put("START_DATE", campaign.startDate)
                    put("FINISH_DATE", campaign.finishDate)
                    put("REWARD_VALUE", campaign.rewardValue)
                    put("OFFER_DESCRIPTION", campaign.offerDescription)
                    put("OFFER_CTA", campaign.offerCta)
                    put("URL_TRACKING_START", campaign.urlTrackingStart)
                    put("URL_TRACKING_FINISH", campaign.urlTrackingFinish)
                    put("URL_TRACKING_ACTION", campaign.urlTrackingAction)
                    put("URL_ACTION", campaign.urlAction)
                    put("PALETTE", campaign.paletteJsonString)
                    put("SHORT_DES", campaign.shortDescription)
                    put("TITLE", campaign.title)
                }
            }.toTypedArray()
        )

        val campaignLocalizationUri = NFPercentContract.BASE_CONTENT_URI.buildUpon().apply {
            appendPath("campaign_localization_table")
        }.build()
        // One row per campaign and locale pair: two campaigns with three and zero locales give
        // three rows, and an empty localeIdList adds nothing.
        contentResolver.bulkInsert(
            campaignLocalizationUri,
            data.campaignsList.flatMap { campaign ->
                campaign.localeIdList.map { localeId ->
                    ContentValues(2).apply {
                        put(EntityLocalizationDB.CAMPAIGN.entityIdColumn, campaign.campaignId)
                        put("LOCALIZATION_ID", localeId)
                    }
                }
            }.toTypedArray()
        )

        // Must run before the theme and answer inserts, whose filters and CAMPAIGN_ID values read
        // the maps filled here.
        data.campaignsList.forEach {
            // Removing every downloaded theme id leaves only themes whose campaign is absent from
            // this download: stored themes 4 and 9, with a download containing theme 4, leave just
            // 9.
            oldThemeCampaigns.remove(it.themeId)
            newCampaignIdByThemeId.put(it.themeId, it.campaignId)
            if (it.isExpired()) {
                expiredThemeCampaigns.put(it.themeId, it.campaignId)
            }
        }

        val themeCampaignUri = NFPercentContract.BASE_CONTENT_URI.buildUpon().apply {
            appendPath("theme_campaign_table")
        }.build()
        // Only themes of type 2 or 3 are stored, and only when their campaign is not expired.
        contentResolver.bulkInsert(
            themeCampaignUri,
            data.themesList
                .filter { (it.type == 2 || it.type == 3) && !expiredThemeCampaigns.containsKey(it.id) }
                .map { theme ->
                    ContentValues().apply {
                        put("_id", theme.id)
                        put("TYPE", theme.type)
                        // If no downloaded campaign has this theme id, the lookup yields null and
                        // a null CAMPAIGN_ID is written.
                        put("CAMPAIGN_ID", newCampaignIdByThemeId[theme.id])
                        put("TEXT", theme.description)
                        if (theme.type == 3 && theme is ThemePicture) {
                            put("COPYRIGHT", theme.copyright)
                        }
                    }
                }.toTypedArray()
        )

        val answerCampaignUri = NFPercentContract.BASE_CONTENT_URI.buildUpon().apply {
            appendPath("answer_campaign_table")
        }.build()
        // Answers are kept unless their theme's campaign is expired; an answer whose theme id
        // belongs to no campaign still passes the filter.
        contentResolver.bulkInsert(
            answerCampaignUri,
            data.answersList
                .filter { !expiredThemeCampaigns.containsKey(it.themeId) }
                .map { answer ->
                    ContentValues(7).apply {
                        put("_id", answer.id)
                        put("ANSWER_STR", answer.answer)

                        // PERCENT comes only from primary answers, and other kinds get 0; CLUE is
                        // written as an empty string in both branches.
                        when (answer) {
                            is AnswerPrimary -> {
                                put("PERCENT", answer.percent)
                                put("CLUE", "")
                            }
                            else -> {
                                put("PERCENT", 0)
                                put("CLUE", "")
                            }
                        }

                        // Synonyms point at their parent answer through ANSWER_ID and carry a 1/0
                        // DISPLAYABLE flag; every other answer gets ANSWER_ID 0 and DISPLAYABLE 0.
                        when (answer) {
                            is AnswerSynonymous -> {
                                put("ANSWER_ID", answer.answerParentId)
                                put(
                                    "DISPLAYABLE",
                                    when {
                                        answer.isDisplayable -> 1
                                        else -> 0
                                    }
                                )
                            }
                            else -> {
                                put("ANSWER_ID", 0L)
                                put("DISPLAYABLE", 0L)
                            }
                        }
                        put("THEME_ID", answer.themeId)
                    }
                }.toTypedArray()
        )

        // Runs last, so the rows just inserted for expired campaigns are deleted as well.
        removeInvalid(oldThemeCampaigns, expiredThemeCampaigns)
    }

    /**
     * Merges the dropped and expired mappings, then passes one flat sequence of deletes together
     * with the affected theme ids to the removeInvalid overload that takes operations.
     */
    @Throws(OperationApplicationException::class, RemoteException::class)
    private fun removeInvalid(
        oldThemeCampaigns: LongSparseArray<Long>,
        expiredThemeCampaigns: LongSparseArray<Long>
    ) {
        LongSparseArray<Long>(oldThemeCampaigns.size() + expiredThemeCampaigns.size())
            .apply {
                addAll(oldThemeCampaigns)
                addAll(expiredThemeCampaigns)
            }
            .run {
                // Keys are taken from the merged array, so the overload receives every theme id
                // that is being deleted.
                val themeIds = keys
                // Each theme yields four deletes in this order: its answers and theme row by theme
                // id, then the locale links and the campaign row by campaign id.
                removeInvalid(
                    asSequence().flatMap { (themeId, campaignId) ->
                        sequenceOf(
                            DeleteOperation(
                                "answer_campaign_table",
                                "THEME_ID",
                                themeId
                            ),
                            DeleteOperation(
                                "theme_campaign_table",
                                "_id",
                                themeId
                            ),
                            DeleteOperation(
                                "campaign_localization_table",
                                EntityLocalizationDB.CAMPAIGN.entityIdColumn,
                                campaignId
                            ),
                            DeleteOperation(
                                "campaign_table",
                                "_id",
                                campaignId
                            )
                        )
                    },
                    themeIds
                )
            }
    }
}
