/*
 * Stand-in for a class of the bridano video-ad SDK (com.bridano.sdkandroid; not in the repository
 * and not served by any registry): a headless fragment that plays the
 * campaign's video file with a MediaPlayer and tells its listener what happens, so playback
 * survives the player screen's recreation.
 */
package com.bridano.sdkandroid;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bridano.sdkandroid.core.Campaign;

import java.io.IOException;

public class PlayerWorkerFragment extends Fragment {

    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;

    private static final long TICK_MS = 250L;

    private MediaPlayer mPlayer;
    private PlayerListener mListener;
    private boolean mReady;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPlayer.isPlaying()) {
                if (mListener != null) mListener.onProgressTick(mPlayer.getCurrentPosition());
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    public static PlayerWorkerFragment newInstance(String videoPath, Campaign campaign) {
        PlayerWorkerFragment fragment = new PlayerWorkerFragment();
        Bundle args = new Bundle();
        args.putString("videoPath", videoPath);
        args.putSerializable("campaign", campaign);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mp -> {
            mReady = true;
            if (mListener != null) mListener.onVideoReady(true);
        });
        mPlayer.setOnCompletionListener(mp -> {
            mHandler.removeCallbacks(mTick);
            if (mListener != null) mListener.onVideoComplete();
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            if (mListener != null) mListener.onError();
            return true;
        });
        try {
            mPlayer.setDataSource(getArguments().getString("videoPath"));
            mPlayer.prepareAsync();
        } catch (IOException e) {
            if (mListener != null) mListener.onError();
        }
    }

    public void setListener(PlayerListener listener) {
        mListener = listener;
        if (mReady && listener != null) listener.onVideoReady(true);
    }

    public void startPlayback() {
        if (mPlayer == null || !mReady) return;
        mPlayer.start();
        notifyState(STATE_PLAYING);
        mHandler.post(mTick);
    }

    /** True when the video was playing and is now paused. */
    public boolean pausePlayback() {
        if (mPlayer == null || !mReady || !mPlayer.isPlaying()) return false;
        mPlayer.pause();
        mHandler.removeCallbacks(mTick);
        notifyState(STATE_PAUSED);
        return true;
    }

    public void togglePlayback() {
        if (mPlayer != null && mPlayer.isPlaying()) pausePlayback(); else startPlayback();
    }

    public void stopPlayback() {
        mHandler.removeCallbacks(mTick);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mReady = false;
        notifyState(STATE_STOPPED);
    }

    /** The player draws no view of its own, so there is nothing to lay out again. */
    public void refreshLayout() {
        if (mListener != null && mPlayer != null) mListener.onProgress(mPlayer.getCurrentPosition());
    }

    private void notifyState(int state) {
        if (mListener != null) mListener.onPlayStateChanged(state);
    }

    @Override
    public void onDestroy() {
        stopPlayback();
        super.onDestroy();
    }
}
