/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): an ad campaign: its video, landing page and
 * the addresses of its tracking events.
 */
package com.bridano.sdkandroid.core;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

public class Campaign implements Serializable {

    public enum Result { OK, CANCEL, ERROR }

    public enum AdEvent {
        AdImpression, AdError, AdUserCancel, AdVideoPlay, AdVideoPause, AdVideoComplete,
        AdVideoFirstQuartile, AdVideoMidpoint, AdVideoThirdQuartile, AdVideoProgressXX,
        AdVideoGuaranteedFirstQuartile, AdVideoGuaranteedMidpoint, AdVideoGuaranteedThirdQuartile,
        AdVideoGuaranteedProgressXX, AdVideoGuaranteedValidate, AdVideoGuaranteedComplete,
        AdVideoVolumeMute, AdVideoVolumeUnmute
    }

    public enum Event { AdUserBackToGame, AdLandingClickThruLink, AdLandingClickThruThumbnail, AdLandingClickThruMainRedirect }

    private String code;
    private String placementCode;
    private String transactionId;
    private String version;
    private String type;
    private String videoFileName;
    private String thumbnailUrl;
    private String clickThruUrl;
    private String rewardUrl;
    private String leadText;
    private String landingTitle;
    private String firstName;
    private String lastName;
    private int landingType;
    private int duration;
    private int guaranteedDuration;
    private int rewardDuration;
    private int progressIntervalSeconds = -1;
    private int autoCloseDelay;
    private boolean forcedPlay;
    private boolean autoOpenLanding;
    private boolean internalBrowser;
    private final Map<AdEvent, String> eventUrls = new EnumMap<>(AdEvent.class);

    public String getCode() { return code; }
    public String getPlacementCode() { return placementCode; }
    public String getTransactionId() { return transactionId; }
    public String getVersion() { return version; }
    public String getType() { return type; }
    public String getVideoFileName() { return videoFileName; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public String getClickThruUrl() { return clickThruUrl; }
    public String getRewardUrl() { return rewardUrl; }
    public String getLeadText() { return leadText; }
    public String getLandingTitle() { return landingTitle; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public int getLandingType() { return landingType; }
    public int getDuration() { return duration; }
    public int getGuaranteedDuration() { return guaranteedDuration; }
    public void setGuaranteedDuration(int guaranteedDuration) { this.guaranteedDuration = guaranteedDuration; }
    public int getRewardDuration() { return rewardDuration; }
    public void setRewardDuration(int rewardDuration) { this.rewardDuration = rewardDuration; }
    /** -1 when the campaign sets none. */
    public int getProgressIntervalSeconds() { return progressIntervalSeconds; }
    public int getAutoCloseDelay() { return autoCloseDelay; }
    public boolean isForcedPlay() { return forcedPlay; }
    public boolean isAutoOpenLanding() { return autoOpenLanding; }
    public boolean isInternalBrowser() { return internalBrowser; }

    /** Null when the campaign tracks no such event. */
    public String getEventUrl(AdEvent event) { return eventUrls.get(event); }

    @Override
    public String toString() {
        return "Campaign " + code + " (" + videoFileName + ")";
    }
}
