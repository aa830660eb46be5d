/*
 * Stand-in for a class of the bridano video-ad SDK (com.bridano.sdkandroid; not in the repository
 * and not served by any registry): told what the video player does.
 */
package com.bridano.sdkandroid;

public interface PlayerListener {
    void onPlayStateChanged(int playState);

    void onVideoReady(boolean videoReady);

    void onProgressTick(int currentProgressInMS);

    void onProgress(int currentProgress);

    void onVideoComplete();

    void onUserCancel();

    void onError();
}
