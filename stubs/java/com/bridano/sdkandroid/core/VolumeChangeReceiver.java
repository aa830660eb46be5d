/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): told when the media volume changes, it
 * tracks the campaign's mute and unmute events.
 */
package com.bridano.sdkandroid.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class VolumeChangeReceiver extends BroadcastReceiver {

    private final Campaign mCampaign;
    private final AdSettings2 mSettings;
    private boolean mMuted;

    public VolumeChangeReceiver(Campaign campaign, AdSettings2 settings) {
        mCampaign = campaign;
        mSettings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean muted = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        if (muted != mMuted) {
            mMuted = muted;
            AdEventTracker.track(SdkContext.getInstance(), mCampaign, muted ? Campaign.AdEvent.AdVideoVolumeMute : Campaign.AdEvent.AdVideoVolumeUnmute, null, mSettings, "VolumeChangeReceiver");
        }
    }
}
