/*
 * Holds the texts, links and image URLs shown for one campaign offer. The secondary constructor
 * copies these from a Campaign and builds the background and icon URLs from the campaign id plus a
 * density segment from AppUtils.
 */
package com.lanrevio.ninetyfour.percent.customview.answer

import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign
import com.lanrevio.ninetyfour.percent.utils.AppUtils

data class CampaignAction(val campaignId:Long,
                          val title:String?,
                          val text:String?,
                          val backgroundUrl:String?,
                          val iconUrl:String?,
                          val ctaText:String?,
                          val ctaUrl:String?,
                          val trackingUrl:String?) {

    /**
     * The body text comes from the campaign's short description. Both image URLs differ only by
     * folder: campaign 42 gives …/background/<density>/42.png and …/offer/<density>/42.png.
     */
    constructor(campaign:Campaign) : this(
            campaignId = campaign.campaignId,
            title = campaign.title,
            text = campaign.shortDescription,
            backgroundUrl = "https://storage.googleapis.com/example-bucket/bonus_level/background/${AppUtils.getDensityForUrlCampaign()}/${campaign.campaignId}.png",
            iconUrl = "https://storage.googleapis.com/example-bucket/bonus_level/offer/${AppUtils.getDensityForUrlCampaign()}/${campaign.campaignId}.png",
            ctaText = campaign.offerCta,
            ctaUrl = campaign.urlAction,
            trackingUrl = campaign.urlTrackingAction)

}
