/*
 * Plays short game sound effects from the assets folder through one SoundPool owned by a shared
 * instance. Each effect has a fixed integer key. playSound maps the key to a pool sample id and
 * plays it; when the key is unknown or playback fails, it starts loading the asset instead, and
 * the load-complete listener plays the sample once loaded. Several effects pick one of a few
 * variants at random. The gauge sound's stream id is kept so stopJauge can stop it, and release
 * tears down the pool and rebuilds it through the shared instance.
 */
package com.lanrevio.ninetyfour.percent.manager;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.lanrevio.ninetyfour.percent.appcontroller.AppController;

import java.io.IOException;
import java.util.Random;

public class SoundManager {
    private SoundPool mSoundPool;
    /**
     * Maps each effect key to the sample id returned by SoundPool.load; 0 means not loaded.
     */
    private SparseIntArray mSoundPoolMap;
    /**
     * Rate and volumes are passed to every play call, including the one made after loading;
     * nothing here changes them.
     */
    private float mRate = 1.0f;
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;

    private Random mRandom;

    /**
     * Stream id of the latest gauge playback, or 0 when none is known. Both playJauge and the load
     * listener set it, because a first play only triggers a load and returns 0.
     */
    private int streamIdJauge = 0;

    /**
     * Lazy holder: the shared instance is built on the first getInstance call, and class
     * initialization guarantees it is constructed once.
     */
    private static class Holder {
        private static final SoundManager instance = new SoundManager();
    }

    public static SoundManager getInstance() {
        return Holder.instance;
    }


    public SoundManager() {
        this.init();
    }

    /**
     * Creates the pool only when none exists, so repeated calls keep already loaded samples, while
     * mRandom is recreated on every call. Both construction paths allow at most four simultaneous
     * streams.
     */
    public void init() {

        if (mSoundPool == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mSoundPool = new SoundPool.Builder().setMaxStreams(4).build();
            } else {
                mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            }

            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Plays each sample as soon as its load finishes, which is how the first
                    // request for an effect is heard; the load status is not checked.
                    int loadedStreamId = mSoundPool.play(sampleId, mLeftVolume, mRightVolume, 1, 0, mRate);
                    // Recognises the gauge sample by its stored sample id, so stopJauge can also
                    // stop a gauge that started from this listener.
                    if (sampleId == mSoundPoolMap.get(8, 0))
                        streamIdJauge = loadedStreamId;
                }
            });
            mSoundPoolMap = new SparseIntArray();

        }

        mRandom = new Random();
    }

    /**
     * Releases the native pool and forgets every key mapping, then calls init on the shared
     * instance so a new pool is built. Every effect is loaded again on its next play.
     */
    public void release() {
        if (mSoundPool != null)
            mSoundPool.release();
        if (mSoundPoolMap != null)
            mSoundPoolMap.clear();

        mSoundPool = null;

        SoundManager.Holder.instance.init();
    }

    private int playSound(int soundId, String soundPath) {
        return playSound(soundId, soundPath, 0);
    }

    /**
     * Returns 0 when effects are off, when the sample still has to load, or when play fails.
     * nbRepeat is SoundPool's loop count, so 0 plays once. A failed play reloads the asset under
     * the same key, replacing the mapped sample id, and the listener then plays the new sample.
     */
    private int playSound(int soundId, String soundPath, int nbRepeat) {
        int streamId = 0;
        if (SettingsManager.getSoundEffectsState()) {
            int soundPoolId = mSoundPoolMap.get(soundId, 0);
            if (soundPoolId == 0) {
                loadSound(soundId, soundPath);
            } else {
                streamId = mSoundPool.play(soundPoolId, mLeftVolume, mRightVolume, 1, nbRepeat, mRate);
                if (streamId == 0) {
                    loadSound(soundId, soundPath);
                }
            }
        }
        return streamId;
    }

    /**
     * Opens the asset, starts an asynchronous load and maps the key to the new sample id. The
     * descriptor is closed in finally whether or not anything threw. On IOException it returns 0
     * and leaves any earlier mapping for that key in place.
     */
    private int loadSound(int soundId, String soundPath) {
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = AppController.getInstance().getAssets().openFd(soundPath);
            mSoundPoolMap.put(soundId, mSoundPool.load(descriptor, 1));
            return mSoundPoolMap.get(soundId);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }


    public void playApparitionLettreBonus() {
        playSound(1, "sound/apparition_lettre_bonus.ogg");
    }

    public void playBonus() {
        playSound(2, "sound/bonus_1.ogg");
    }

    public void playCarteRetourne() {
        // nextInt(7) yields 0 to 6, so every case is reachable and the default branch only repeats
        // case 0; each variant has its own key, so each file gets its own sample.
        int random = mRandom.nextInt(7);
        switch (random) {
            case 0:
                playSound(3, "sound/carte_se_retourne_1.ogg");
                break;
            case 1:
                playSound(32, "sound/carte_se_retourne_2.ogg");
                break;
            case 2:
                playSound(33, "sound/carte_se_retourne_3.ogg");
                break;
            case 3:
                playSound(35, "sound/carte_se_retourne_5.ogg");
                break;
            case 4:
                playSound(37, "sound/carte_se_retourne_7.ogg");
                break;
            case 5:
                playSound(38, "sound/carte_se_retourne_8.ogg");
                break;
            case 6:
                playSound(39, "sound/carte_se_retourne_9.ogg");
                break;
            default:
                playSound(3, "sound/carte_se_retourne_1.ogg");
                break;
        }
    }

    public void playClic() {
        playSound(4, "sound/clic_1.ogg");
    }

    public void playClickSweepNiveau4() {
        playSound(54, "sound/clic_sweep_niveau_4.ogg");
    }

    public void playClickSweepNiveau1() {
        playSound(5, "sound/clic_sweep_niveau_1.ogg");
    }

    public void playClicWoosh1_2() {
        // nextInt(2) yields 0 or 1, so the default branch only repeats case 0.
        int random = mRandom.nextInt(2);
        switch (random) {
            case 0:
                playSound(6, "sound/clic_woosh_1.ogg");
                break;
            case 1:
                playSound(62, "sound/clic_woosh_2.ogg");
                break;
            default:
                playSound(6, "sound/clic_woosh_1.ogg");
                break;
        }
    }

    public void playClicWoosh3() {
        playSound(63, "sound/clic_woosh_3.ogg");
    }

    public void playDisparitionLettres() {
        playSound(7, "sound/disparition_lettres.ogg");
    }

    public void playJauge() {
        // Keeps the returned stream id; on a first call this is 0, and the listener fills it in
        // once the sample loads.
        streamIdJauge = playSound(8, "sound/jauge.ogg");
    }

    public void stopJauge() {
        // Does nothing while no gauge stream id is known; the id keeps its value after stopping.
        if (streamIdJauge != 0)
            mSoundPool.stop(streamIdJauge);
    }

    public void playJingWin() {
        // nextInt(3) covers the three cases; the default branch only repeats case 0.
        int random = mRandom.nextInt(3);
        switch (random) {
            case 0:
                playSound(9, "sound/jing_win_2.ogg");
                break;
            case 1:
                playSound(91, "sound/jing_win_3.ogg");
                break;
            case 2:
                playSound(92, "sound/jing_win_4.ogg");
                break;
            default:
                playSound(9, "sound/jing_win_2.ogg");
                break;
        }
    }

    public void playPiece() {
        int random = mRandom.nextInt(3);
        switch (random) {
            case 0:
                playSound(10, "sound/piece_1.ogg");
                break;
            case 1:
                playSound(101, "sound/piece_2.ogg");
                break;
            case 2:
                playSound(102, "sound/piece_3.ogg");
                break;
            default:
                playSound(10, "sound/piece_1.ogg");
                break;
        }
    }

    public void playRumble() {
        // nextInt(4) covers the four cases; the default branch only repeats case 0.
        int random = mRandom.nextInt(4);
        switch (random) {
            case 0:
                playSound(11, "sound/rumble_1.ogg");
                break;
            case 1:
                playSound(112, "sound/rumble_2.ogg");
                break;
            case 2:
                playSound(113, "sound/rumble_3.ogg");
                break;
            case 3:
                playSound(114, "sound/rumble_4.ogg");
                break;
            default:
                playSound(11, "sound/rumble_1.ogg");
                break;
        }
    }

    public void playWheel() {
        playSound(15, "sound/wheel.ogg");
    }

    public void playWooshCourt1() {
        playSound(12, "sound/woosh_court_1.ogg");
    }

    public void playWooshCourt2() {
        playSound(121, "sound/woosh_court_2.ogg");
    }
}
