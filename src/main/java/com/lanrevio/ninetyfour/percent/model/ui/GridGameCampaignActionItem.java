/*
 * Grid entry for a campaign action, carrying its title, text, icon and background image URLs,
 * call-to-action text and URL, tracking URL and campaign id. The constructor fixes the type to
 * TYPE_ITEM_CAMPAIGN_ACTION, and every field is read-only afterwards.
 */
package com.lanrevio.ninetyfour.percent.model.ui;

public class GridGameCampaignActionItem extends GridGameItem {

    private String mTitleCampaignAction;
    private String mTextCampaignAction;
    private String mUrlBackgroundCampaignAction;
    private String mUrlIconCampaignAction;
    private String mTextCtaCampaignAction;
    private String mUrlCtaCampaignAction;
    private String mUrlTrackingAction;
    /**
     * Boxed Long, so it holds null when the caller passes null.
     */
    private Long mCampaignId;

    /**
     * The arguments take the icon URL before the background URL, the reverse of the field order,
     * so callers must follow this parameter list rather than the field declarations.
     */
    public GridGameCampaignActionItem(String titleCampaignAction, String textCampaignAction,
                                      String urlIconCampaignAction, String urlBackgroundCampaignAction,
                                      String textCtaCampaignAction, String urlCtaCampaignAction,
                                      String urlTrackingAction, Long campaignId) {
        this.mType = TYPE_ITEM_CAMPAIGN_ACTION;
        this.mTitleCampaignAction = titleCampaignAction;
        this.mTextCampaignAction = textCampaignAction;
        this.mUrlBackgroundCampaignAction = urlBackgroundCampaignAction;
        this.mUrlIconCampaignAction = urlIconCampaignAction;
        this.mTextCtaCampaignAction = textCtaCampaignAction;
        this.mUrlCtaCampaignAction = urlCtaCampaignAction;
        this.mUrlTrackingAction = urlTrackingAction;
        this.mCampaignId = campaignId;
    }

    public String getTitleCampaignAction() {
        return mTitleCampaignAction;
    }

    public String getTextCampaignAction() {
        return mTextCampaignAction;
    }

    public String getUrlBackgroundCampaignAction() {
        return mUrlBackgroundCampaignAction;
    }

    public String getUrlIconCampaignAction() {
        return mUrlIconCampaignAction;
    }

    public String getTextCtaCampaignAction() {
        return mTextCtaCampaignAction;
    }

    public String getUrlCtaCampaignAction() {
        return mUrlCtaCampaignAction;
    }

    public String getUrlTrackingAction() {
        return mUrlTrackingAction;
    }

    public Long getCampaignId() {
        return mCampaignId;
    }
}
