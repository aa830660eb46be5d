/*
 * Holds a campaign id and a localization id, both set only in the constructor and read through two
 * getters.
 */
package com.lanrevio.ninetyfour.percent.model.db;

public class CampaignLocalization {
    private long mIdCampaign;
    private long mIdLocalization;

    public CampaignLocalization(long idCampaign, long idLocalization) {
        this.mIdCampaign = idCampaign;
        this.mIdLocalization = idLocalization;
    }

    public long getIdCampaign() {
        return mIdCampaign;
    }

    public long getIdLocalization() {
        return mIdLocalization;
    }
}
