/*
 * Runs the video ad player screen: it builds the overlay controls, hands playback to a headless
 * PlayerWorkerFragment, and reacts to that worker through the PlayerListener callbacks. Progress
 * arrives through onProgress, which updates the countdown and progress bar and reports quartile
 * and percentage events for both the full duration and the shorter guaranteed duration. Once the
 * guaranteed duration passes, a continue control appears, and it leads to LandingFragment through
 * openLanding. A Handler-posted ProgressRunnable fades the controls out after getProgressDelay
 * milliseconds, and onProgressTick brings them back. The stateSaved and playerEnded flags defer
 * the landing transition until fragment transactions can be committed.
 */
package com.bridano.sdkandroid;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridano.sdkandroid.core.AdEventTracker;
import com.bridano.sdkandroid.core.AdSettings2;
import com.bridano.sdkandroid.core.AppConfig;
import com.bridano.sdkandroid.core.AssetCache;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.ErrorHandler;
import com.bridano.sdkandroid.core.EventLogger;
import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.Placement;
import com.bridano.sdkandroid.core.SdkContext;
import com.bridano.sdkandroid.core.VolumeChangeReceiver;

import java.io.File;
import java.text.DecimalFormat;

public class PlayerFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener, PlayerListener {

    /**
     * Last state passed to onPlayStateChanged. The code treats 1 as playing (pause icon shown),
     * skips rescheduling the hide timer on 0, and sets 2 in onVideoComplete; -1 means no state has
     * been received yet.
     */
    private int playState = -1;

    private final int fadeOutAnimRes = R.anim.vc__fade_out;

    private final int fadeInAnimRes = R.anim.vc__fade_in;
    private final int playImageRes = R.drawable.vc_play_image;
    private final int pauseImageRes = R.drawable.vc_pause_image;

    ImageButton playPauseButton;
    ProgressBar progressBar;
    TextView timeLeftTextView;
    RelativeLayout continueLayout;
    FrameLayout[] gradientOverlays;
    /**
     * True once toggleOverlay has started fading the controls out, so they are hidden. False while
     * they are shown, which is the case ProgressRunnable acts on.
     */
    boolean overlayVisible;
    /**
     * Set by showGuaranteedComplete when progress passes the guaranteed duration. From then on the
     * continue control replaces the countdown in every show and hide path.
     */
    boolean guaranteedComplete;
    Animation fadeOutAnimation;
    TextView topTextView;
    private TextView continueTextView;
    private Drawable pauseDrawable;
    private Drawable playDrawable;
    private Animation fadeInAnimation;
    /**
     * Created in setUpPlayer. Every post and removal of progressRunnable is null-guarded, so
     * callbacks that arrive before setUpPlayer simply skip the auto-hide timer.
     */
    Handler handler;
    private Runnable progressRunnable;


    /**
     * Keeps the first transition to playing from being reported as AdVideoPlay; only resumes after
     * that are tracked.
     */
    private boolean firstPlay = true;
    /**
     * Set by onVideoComplete and kept across recreation through the "player_ended" bundle key. It
     * stops further overlay toggling and progress UI updates, and lets a tap on play/pause open
     * the landing page.
     */
    private boolean playerEnded = false;

    /**
     * Result written by openLanding. It becomes ERROR in onError and CANCEL in onUserCancel.
     */
    private Campaign.Result resultStatus = Campaign.Result.OK;
    /**
     * Highest percentage reported as AdVideoProgressXX, so a percentage that comes back lower, for
     * example after a seek, is not reported again.
     */
    private int reportedProgress = 0;
    private int reportedGuaranteedProgress = 0;

    /**
     * Last formatted percentage seen, so repeated ticks within the same rounded percent trigger no
     * events.
     */
    private String lastProgressPercent = "";
    private String lastGuaranteedPercent = "";
    private VolumeChangeReceiver volumeReceiver = null;
    /**
     * The "#" pattern formats with no fraction digits. For example, 0.2504 * 100 = 25.04 becomes
     * "25", which is how quartiles match the string cases below.
     */
    private final DecimalFormat percentFormat = new DecimalFormat("#");

    /**
     * Orientation seen at the last layout. onConfigurationChanged compares against it so the
     * worker refreshes only on a real rotation.
     */
    private int orientation;
    /**
     * Headless fragment that owns the actual playback. It is found or added by the
     * "player_worker_fragment" tag in onCreateView.
     */
    private PlayerWorkerFragment workerFragment;

    /**
     * True between onSaveInstanceState and the next onResume or onCreate. While it is set,
     * committing a fragment transaction would throw IllegalStateException, so onVideoComplete
     * skips openLanding.
     */
    private boolean stateSaved;

    class ProgressRunnable implements Runnable {

        @Override
        public void run() {
            // hide the overlay once the delay has elapsed
            if (!overlayVisible) {
                // Passing 0 is enough because toggleOverlay reads the progress only when showing
                // controls, and this call always takes the hide branch.
                toggleOverlay(0);
            }
        }
    }

    private class FadeOutListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs after the shared fade-out animation ends, so every control is removed from
            // layout rather than left transparent. This includes the continue layout even when it
            // was not animated.
            topTextView.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);
            timeLeftTextView.setVisibility(View.GONE);
            continueLayout.setVisibility(View.GONE);
            for (FrameLayout lay : gradientOverlays) {
                lay.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Turns a playback position into percent of the full campaign duration and reports quartile
     * events or a new highest AdVideoProgressXX. For example, with a 20 s duration, 5000 ms gives
     * 0.25, formatted as "25", which fires the first quartile. 7000 ms gives "35", reported as
     * progress 35 if no higher value was reported. A zero duration makes the division non-finite,
     * so the formatted text is not a number and parseInt lands in the NumberFormatException
     * handler.
     */
    private void checkDuration(int currentProgressMs) {

        try {

            if (this.campaign == null)
                return;

            double percent = (double) currentProgressMs / ((double) (this.campaign.getDuration() * 1000));
            String Format = percentFormat.format(percent * 100);

            if (!this.lastProgressPercent.equals(Format)) {
                this.lastProgressPercent = Format;
                switch (Format) {
                    case "25":
                        SdkContext context = SdkContext.getInstance();
                        AdEventTracker.track(context, campaign, Campaign.AdEvent.AdVideoFirstQuartile, null, settings, "PlayerFragment");
                        break;

                    case "50":
                        context = SdkContext.getInstance();
                        AdEventTracker.track(context, campaign, Campaign.AdEvent.AdVideoMidpoint, null, settings, "PlayerFragment");
                        break;

                    case "75":
                        context = SdkContext.getInstance();
                        AdEventTracker.track(context, campaign, Campaign.AdEvent.AdVideoThirdQuartile, null, settings, "PlayerFragment");
                        break;

                    default:
                        // Only values other than 25, 50 and 75 reach here, so reportedProgress
                        // never holds a quartile value. Positions past the end, such as the 105%
                        // produced by onVideoComplete, are reported here too.
                        if (reportedProgress < Integer.parseInt(Format)) {
                            reportedProgress = Integer.parseInt(Format);
                            context = SdkContext.getInstance();
                            AdEventTracker.track(context, campaign, Campaign.AdEvent.AdVideoProgressXX, Format, settings, "PlayerFragment");
                        }
                        break;
                }
            }
        } catch (NumberFormatException ex) {

            Logger.log(false, "PlayerFragment", "checkDuration : NumberFormatException with current Campaign", Logger.Level.LOG_DEV);
            ErrorHandler.getInstance(getActivity()).handle(ex, Thread.currentThread().getStackTrace(), campaign);
        }
        catch (Exception ex){

            Logger.log(false, "PlayerFragment", "checkDuration : Exception with current Campaign", Logger.Level.LOG_DEV);
            ErrorHandler.getInstance(getActivity()).handle(ex, Thread.currentThread().getStackTrace(), campaign);
        }
    }

    /**
     * Needs bindViews to have run and campaign to be non-null. The bar's maximum is the guaranteed
     * duration in milliseconds, and the countdown starts at the guaranteed duration in seconds.
     * The auto-hide timer is started here, and the Handler binds to the calling thread's looper,
     * which is the UI thread during onCreateView.
     */
    private void setUpPlayer() {
        pauseDrawable = getResources().getDrawable(pauseImageRes);
        playDrawable = getResources().getDrawable(playImageRes);

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), fadeInAnimRes);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), fadeOutAnimRes);
        fadeOutAnimation.setAnimationListener(new FadeOutListener());

        if (settings != null)
            if (continueTextView != null)
                continueTextView.setText(settings.getLabel("android_player_button_continue"));


        progressBar.setProgress(0);
        progressBar.setMax(campaign.getGuaranteedDuration() * 1000);
        timeLeftTextView.setText(String.valueOf(campaign.getGuaranteedDuration()));
        // Restores the pause icon when playback already started before the views were rebuilt,
        // since onPlayStateChanged could not update a button that did not exist yet.
        if (playState == 1) {
            playPauseButton.setImageDrawable(pauseDrawable);
        }

        if (settings != null)
            topTextView.setText(settings.getLabel("android_player_label_watch"));
        else
            topTextView.setText("Watch the video");

        overlayVisible = false;
        guaranteedComplete = false;

        playPauseButton.setOnClickListener(this);
        continueLayout.setOnClickListener(this);

        handler = new Handler();
        progressRunnable = new ProgressRunnable();
        handler.postDelayed(progressRunnable, getProgressDelay());
    }

    /**
     * Switches the controls between shown and hidden based on overlayVisible. Hiding cancels any
     * pending auto-hide and fades out whichever of the countdown or continue control is current.
     * Showing makes the controls visible again and re-arms the auto-hide only while still inside
     * the guaranteed window and not in play state 0, so the controls stay up when paused or once
     * the continue control is due.
     */
    final void toggleOverlay(int currentProgressInMS) {

        if (campaign == null)
            return;

        if (!overlayVisible) {
            if (handler != null)
                handler.removeCallbacks(progressRunnable);

            if (!guaranteedComplete)
                timeLeftTextView.startAnimation(fadeOutAnimation);
            topTextView.startAnimation(fadeOutAnimation);
            playPauseButton.startAnimation(fadeOutAnimation);

            overlayVisible = true;

            if (guaranteedComplete)
                continueLayout.startAnimation(fadeOutAnimation);

            for (FrameLayout lay : gradientOverlays) {
                lay.startAnimation(fadeOutAnimation);
            }
        } else {
            topTextView.startAnimation(fadeInAnimation);
            for (FrameLayout lay : gradientOverlays) {
                lay.startAnimation(fadeInAnimation);
            }
            playPauseButton.startAnimation(fadeInAnimation);

            if (!guaranteedComplete) {
                timeLeftTextView.startAnimation(fadeInAnimation);
                timeLeftTextView.setVisibility(View.VISIBLE);
            } else {
                continueLayout.startAnimation(fadeInAnimation);
                continueLayout.setVisibility(View.VISIBLE);
            }

            playPauseButton.setVisibility(View.VISIBLE);
            topTextView.setVisibility(View.VISIBLE);
            for (FrameLayout lay : gradientOverlays) {
                lay.setVisibility(View.VISIBLE);
            }


            if (currentProgressInMS < (campaign.getGuaranteedDuration() * 1000) && handler != null)
                if (playState != 0)
                    handler.postDelayed(progressRunnable, getProgressDelay());

            overlayVisible = false;
        }
    }

    /**
     * Auto-hide delay in milliseconds. The campaign's interval is used unless it is -1, then the
     * settings default unless it is 0, then 5000. For example, a campaign value of -1 with a
     * settings value of 3 gives 3000.
     */
    private int getProgressDelay() {
        return this.campaign != null && this.campaign.getProgressIntervalSeconds() != -1
                ? this.campaign.getProgressIntervalSeconds() * 1000
                : this.settings != null && this.settings.getDefaultProgressIntervalSeconds() != 0
                ? this.settings.getDefaultProgressIntervalSeconds() * 1000
                : 5000;
    }

    /**
     * Same rounding and reporting scheme as checkDuration, but measured against the guaranteed
     * duration. It has its own last-seen string and its own highest-reported value, so the two
     * event series never suppress each other.
     */
    final void checkGuaranteedDuration(int currenGuaranteedtProgressMs) {
        try {

            if (this.campaign == null)
                return;

            double percent = (double) currenGuaranteedtProgressMs / ((double) (this.campaign.getGuaranteedDuration() * 1000));

            String Format = percentFormat.format(percent * 100);

            if (!lastGuaranteedPercent.equals(Format)) {
                lastGuaranteedPercent = Format;
                switch (Format) {
                    case "25":
                        SdkContext context = SdkContext.getInstance();
                        AdEventTracker.track(context, campaign, Campaign.AdEvent.AdVideoGuaranteedFirstQuartile, null, settings, "PlayerFragment");
                        break;

                    case "50":
                        context = SdkContext.getInstance();
                        AdEventTracker.track(context, campaign, Campaign.AdEvent.AdVideoGuaranteedMidpoint, null, settings, "PlayerFragment");
                        break;

                    case "75":
                        context = SdkContext.getInstance();
                        AdEventTracker.track(context, campaign, Campaign.AdEvent.AdVideoGuaranteedThirdQuartile, null, settings, "PlayerFragment");
                        break;

                    default:

                        if (reportedGuaranteedProgress < Integer.parseInt(Format)) {
                            reportedGuaranteedProgress = Integer.parseInt(Format);
                            context = SdkContext.getInstance();
                            AdEventTracker.track(context, campaign, Campaign.AdEvent.AdVideoGuaranteedProgressXX, Format, settings, "PlayerFragment");
                        }

                        break;
                }
            }
        } catch (NumberFormatException ex) {

            Logger.log(false, "PlayerFragment", "checkGuaranteedDuration : NumberFormatException with current Campaign", Logger.Level.LOG_DEV);
            ErrorHandler.getInstance(getActivity()).handle(ex, Thread.currentThread().getStackTrace(), campaign);
        }
        catch (Exception ex){

            Logger.log(false, "PlayerFragment", "checkGuaranteedDuration : Exception with current Campaign ", Logger.Level.LOG_DEV);
            ErrorHandler.getInstance(getActivity()).handle(ex, Thread.currentThread().getStackTrace(), campaign);
        }
    }

    /**
     * Leaves the player for the landing page. Playback is stopped and the result is saved before
     * the fragment is replaced. Any exception, including a commit after state save, reaches the
     * callers, which handle it and fall back to closeWithStatus(OK).
     */
    private void openLanding() {

        // Each link of the chain is checked so that the view-landing log is skipped, rather than
        // failing, when account data is absent.
        if (settings != null)
            if (settings.getContext() != null)
                if (AppConfig.getInstance() != null)
                    if (AppConfig.getInstance().getAccount() != null)
                        if (AppConfig.getInstance().getAccount().getId() != null)
                            EventLogger.log(EventLogger.Type.VIEWLANDING, null,
                                    settings.getId(), null, null, AppConfig.getInstance().getAccount().getId());

        if (workerFragment != null)
            workerFragment.stopPlayback();

        AppConfig.getInstance().saveResult(placement, resultStatus.toString());
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.animator.vc__fade_in, R.animator.vc__fade_out);


        // Added to the back stack under "landingFragment" so that back navigation from the landing
        // page can return to this hidden player.
        ft
                .hide(PlayerFragment.this)
                .replace(R.id.vc__container,
                        LandingFragment.newInstance(placement, campaign, settings),
                        "landingFragment")
                .addToBackStack("landingFragment")
                .commit();

        AdEventTracker.track(SdkContext.getInstance(), campaign, Campaign.AdEvent.AdVideoGuaranteedValidate, null, settings, "PlayerFragment");

    }

    /**
     * Called on the UI thread from onProgress once progress passes the guaranteed duration. It
     * reports the final guaranteed percentage and the completion event, swaps the countdown for
     * the continue control, and restarts the auto-hide timer so the newly shown controls fade
     * later.
     */
    final void showGuaranteedComplete(int currentProgressInMS) {
        guaranteedComplete = true;
        checkGuaranteedDuration(currentProgressInMS);
        AdEventTracker.track(SdkContext.getInstance(), campaign, Campaign.AdEvent.AdVideoGuaranteedComplete, null, settings, "PlayerFragment");
        timeLeftTextView.setVisibility(View.GONE);

        if (handler != null)
            handler.removeCallbacks(progressRunnable);

        // When the controls are hidden, the top label and gradients are brought back so the
        // continue control does not appear alone.
        if (overlayVisible) {
            for (FrameLayout lay : gradientOverlays)
                lay.setVisibility(View.VISIBLE);
            topTextView.setVisibility(View.VISIBLE);

            topTextView.startAnimation(fadeInAnimation);
            for (FrameLayout lay : gradientOverlays)
                lay.startAnimation(fadeInAnimation);
        }

        continueLayout.setVisibility(View.VISIBLE);
        continueLayout.startAnimation(fadeInAnimation);

        if (handler != null)
            handler.postDelayed(progressRunnable, getProgressDelay());

        overlayVisible = false;
    }

    /**
     * The argument keys must match those read in onCreate. All three values travel as Serializable
     * so the fragment can be recreated by the system from its arguments.
     */
    public static PlayerFragment newInstance(Placement placement, Campaign campaign, AdSettings2 settings) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("placementWithZone", placement);
        args.putSerializable("campaign", campaign);
        args.putSerializable("settings", settings);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View root) {
        progressBar = (ProgressBar) root.findViewById(R.id.vc__progress_bar);
        playPauseButton = (ImageButton) root.findViewById(R.id.vc_play_pause_imageview);
        timeLeftTextView = (TextView) root.findViewById(R.id.vc__time_left_textview);
        continueTextView = (TextView) root.findViewById(R.id.vc__player_continue_textview);
        continueLayout = (RelativeLayout) root.findViewById(R.id.vc__player_continue);
        topTextView = (TextView) root.findViewById(R.id.vc__player_top_textview);
        // The three gradient layers are always faded and shown together, so every show and hide
        // path loops over this array.
        gradientOverlays = new FrameLayout[]{
                (FrameLayout) root.findViewById(R.id.vc__gradient_overlay_child1),
                (FrameLayout) root.findViewById(R.id.vc__gradient_overlay_child2),
                (FrameLayout) root.findViewById(R.id.vc__gradient_overlay_child3)
        };
        TextStyler.applyStyle(topTextView);
    }

    /**
     * Called by the worker on each playback state change. Playing swaps in the pause icon and arms
     * the auto-hide. Any other state shows the play icon, tracks a pause and cancels the auto-hide
     * so the controls stay visible.
     */
    @Override
    public void onPlayStateChanged(int playState) {

        this.playState = playState;

        if (playState == 1) {

            if (playPauseButton != null)
                playPauseButton.setImageDrawable(pauseDrawable);

            if (settings != null && campaign != null && !firstPlay)
                AdEventTracker.track(SdkContext.getInstance(), campaign, Campaign.AdEvent.AdVideoPlay, null, settings, "PlayerFragment");

            firstPlay = false;

            if (handler != null) {
                handler.postDelayed(progressRunnable, getProgressDelay());
            }
        } else {

            if (playPauseButton != null) {
                playPauseButton.setImageDrawable(playDrawable);
            }

            if (settings != null && campaign != null)
                AdEventTracker.track(SdkContext.getInstance(), campaign, Campaign.AdEvent.AdVideoPause, null, settings, "PlayerFragment");

            if (handler != null) {
                handler.removeCallbacks(progressRunnable);
            }
        }
    }


    /**
     * Assumes the worker exists. The icon is switched before asking the worker, and the worker's
     * pausePlayback result is returned as is.
     */
    public boolean resetPlayIcon() {

        playPauseButton.setImageDrawable(playDrawable);

        return this.workerFragment.pausePlayback();
    }

    public void startWorkerPlayback() {

        if (playPauseButton != null) {
            playPauseButton.setImageDrawable(pauseDrawable);
        }

        if (this.workerFragment != null) {
            this.workerFragment.startPlayback();
        } else {
            // With no worker there is nothing to play, so the ad ends with an ERROR result and
            // recordStatus finishes the activity.
            recordStatus(Campaign.Result.ERROR);
        }

    }


// Click Listener

    @Override
    public void onClick(View view) {

        // Successful landing transitions return early. If openLanding throws, the error is
        // reported and control falls through to closeWithStatus(OK), so the user is not left on a
        // stalled player.
        if (view.getId() == continueLayout.getId()) {

            try {
                openLanding();
                return;
            } catch (Exception e) {

                if (getActivity() != null)
                    ErrorHandler.getInstance(getActivity()).handle(e, Thread.currentThread().getStackTrace(), campaign);
            }
        } else if (view.getId() == playPauseButton.getId()) {
            // After the video ended the play/pause button acts as continue. Before that it only
            // toggles playback on the worker.
            if (guaranteedComplete && playerEnded) {

                try {
                    openLanding();
                    return;
                } catch (Exception e) {

                    if (getActivity() != null)
                        ErrorHandler.getInstance(getActivity()).handle(e, Thread.currentThread().getStackTrace(), campaign);
                }

            } else {

                if (this.workerFragment != null)
                    this.workerFragment.togglePlayback();

                return;
            }
        } else {
            return;
        }

        closeWithStatus(Campaign.Result.OK);

    }


    @Override
    public void onVideoReady(boolean videoReady) {

    }


// Lifecycle Override

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real orientation change triggers a worker layout refresh. Other configuration
        // changes update nothing here.
        if (newConfig.orientation != orientation) {

            if (workerFragment != null)
                workerFragment.refreshLayout();

            orientation = newConfig.orientation;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateSaved = false;

        if (getArguments() != null) {

            placement = (Placement) getArguments().getSerializable("placementWithZone");
            campaign = (Campaign) getArguments().getSerializable("campaign");
            settings = (AdSettings2) getArguments().getSerializable("settings");


            // The impression is tracked only on first creation, so recreation after rotation or
            // process restore does not count it twice.
            if (savedInstanceState == null) {
                AdEventTracker.track(SdkContext.getInstance(), campaign, Campaign.AdEvent.AdImpression, null, settings, "PlayerFragment");
            }

            // Broadcast listener
            if (campaign != null)
                if (campaign.getEventUrl(Campaign.AdEvent.AdVideoVolumeUnmute) != null && campaign.getEventUrl(Campaign.AdEvent.AdVideoVolumeMute) != null) {
                    volumeReceiver = new VolumeChangeReceiver(campaign, settings);
                }
        }

        // use the video file's actual duration when it is shorter than the guaranteed duration
        try {

            // Reads the cached file's real length. For example, a 12400 ms file with a 15 s
            // guaranteed duration lowers the guaranteed duration to ceil(12.4) = 13 s. A missing
            // file, missing campaign or unparsable metadata is caught and only logged, leaving the
            // guaranteed duration unchanged.
            File videoFile = new File(getActivity().getDir(
                    AssetCache.Folder.vc_videos.toString(), Context.MODE_PRIVATE)
                    , campaign.getVideoFileName());

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String time;
            try {
                retriever.setDataSource(videoFile.getAbsolutePath());

                time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                // Released in finally so the retriever's native resources are freed even when
                // setDataSource or extraction throws.
                retriever.release();
            }
            int videoFileDuration = Integer.parseInt(time);

            if (videoFileDuration < (campaign.getGuaranteedDuration() * 1000))
                campaign.setGuaranteedDuration((int) Math.ceil(videoFileDuration / 1000.0));
        } catch (Exception ex) {

            Logger.log(false, "PlayerFragment", "Retrieving video duration error : " + ex.getMessage(), Logger.Level.LOG_ERROR);
        }

        // Use the full duration as reward duration when play is forced or the duration is the shorter one
        if (campaign != null && (campaign.isForcedPlay() ||
                campaign.getDuration() < campaign.getGuaranteedDuration())) {
            campaign.setRewardDuration(campaign.getDuration());
        }

        if (playerEnded)
            try {
                openLanding();
            } catch (Exception e) {

                if (getActivity() != null)
                    ErrorHandler.getInstance(getActivity()).handle(e, Thread.currentThread().getStackTrace(), campaign);

                closeWithStatus(Campaign.Result.OK);
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vc__fragment_player, container, false);

        if (savedInstanceState != null) {
            // Restored here because onCreateView, not onCreate, is where the saved flag is read. A
            // recreated player then knows playback already finished.
            playerEnded = savedInstanceState.getBoolean("player_ended");
        }

        bindViews(view);
        if (campaign != null)
            setUpPlayer();

        // Matches cached files against the campaign's file name with any trailing "<digits>p.mp4"
        // suffix removed. For example, "ad_720p.mp4" and "ad_480p.mp4" both reduce to "ad", so
        // whichever resolution is cached is used.
        File[] dirFiles = getActivity().getDir(AssetCache.Folder.vc_videos.name(), Context.MODE_PRIVATE).listFiles();

        if (campaign != null) {
            for (File file : dirFiles) {
                if (file.getName().replaceAll("[0-9]{1,}p.mp4$", "")
                        .equals(campaign.getVideoFileName().replaceAll("[0-9]{1,}p.mp4$", ""))) {


                    FragmentManager fm = getActivity().getFragmentManager();
                    // An existing worker is reused by tag so playback keeps its state across
                    // recreation of this fragment. Only a new one is added, and either way its
                    // listener is pointed at this instance.
                    workerFragment = (PlayerWorkerFragment) fm.findFragmentByTag("player_worker_fragment");

                    if (workerFragment == null) {
                        workerFragment = PlayerWorkerFragment.newInstance(file.getAbsolutePath(), campaign);
                        fm.beginTransaction().add(workerFragment, "player_worker_fragment").commit();
                    }
                    workerFragment.setListener(this);
                }
            }
        } else {

            // Without a campaign there is nothing to play. onError records the failure and
            // finishes the activity, and no view is returned.
            onError();
            return null;
        }

        // Focus is taken so the key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);
        orientation = getResources().getConfiguration().orientation;

        return view;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Consumes both down and up events of the back key, so back never leaves the player. Every
        // other key is passed on.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (volumeReceiver != null)
            if (getActivity() != null)
                getActivity().unregisterReceiver(volumeReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();

        if (volumeReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            if (getActivity() != null)
                getActivity().registerReceiver(volumeReceiver, filter);
        }

        stateSaved = false;

        // Completes an auto-open that onVideoComplete skipped because state had been saved.
        // Transactions can be committed again once the fragment has resumed.
        if (playerEnded && campaign != null && campaign.isAutoOpenLanding())
            try {
                openLanding();
            } catch (Exception e) {

                if (getActivity() != null)
                    ErrorHandler.getInstance(getActivity()).handle(e, Thread.currentThread().getStackTrace(), campaign);

                closeWithStatus(Campaign.Result.OK);
            }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before the superclass call so any transaction attempted from here on sees the saved
        // state.
        stateSaved = true;
        super.onSaveInstanceState(outState);
        outState.putBoolean("player_ended", playerEnded);
    }

    /**
     * Marks the ad as failed, logs device and campaign details when account data is available,
     * tracks AdError and asks AssetCache to delete the campaign's video. It then saves the ERROR
     * result and finishes the activity through recordStatus.
     */
    @Override
    public void onError() {
        resultStatus = Campaign.Result.ERROR;


        if (settings != null)
            if (settings.getContext() != null)
                if (AppConfig.getInstance() != null)
                    if (AppConfig.getInstance().getAccount() != null)
                        if (AppConfig.getInstance().getAccount().getId() != null)
                            EventLogger.log(EventLogger.Type.ERROR, EventLogger.Severity.Error, settings.getContext(), "1505 : Player error",
                                    "PlayerFragment - " + (AppConfig.getInstance().getPublisherId() != null ? AppConfig.getInstance().getPublisherId() : "")
                                            + " - " + Build.MODEL + " - " + Build.VERSION.SDK_INT + " - " + campaign.getVersion()
                                            + " - " + campaign.getVideoFileName(), AppConfig.getInstance().getAccount().getId());

        AdEventTracker.track(SdkContext.getInstance(), campaign, Campaign.AdEvent.AdError, null, settings, "PlayerFragment");
        AssetCache.deleteVideo(AppConfig.getInstance().getContext(), this.campaign);
        recordStatus(resultStatus);
    }

    @Override
    public void onProgressTick(int currentProgressInMS) {
        // Ticks after the video ended are ignored so the continue UI shown by onVideoComplete is
        // not faded out.
        if (!playerEnded)
            toggleOverlay(currentProgressInMS);
    }

    /**
     * A null status becomes ERROR and is recorded. OK saves and marks the placement closed and
     * finishes the activity only when the campaign has a reward URL; otherwise it returns without
     * saving or finishing. Any other status goes through recordStatus.
     */
    public void closeWithStatus(Campaign.Result status) {
        if (status == null) {
            status = Campaign.Result.ERROR;
        } else if (status.equals(Campaign.Result.OK)) {

            if (this.campaign != null
                    && this.campaign.getRewardUrl() != null) {

                AppConfig.getInstance().saveResult(placement, status.toString());

                AppConfig.getInstance().markClosed(placement, status.toString());

                if (getActivity() != null)
                    getActivity().finish();
            }
            return;
        }

        recordStatus(status);
    }


    @Override
    public void onUserCancel() {


        // The event is tracked before the CANCEL result is saved and the activity is finished.
        AdEventTracker.track(SdkContext.getInstance(), campaign, Campaign.AdEvent.AdUserCancel, null, settings, "PlayerFragment");
        resultStatus = Campaign.Result.CANCEL;

        AppConfig.getInstance().saveResult(placement, resultStatus.toString());

        getActivity().finish();
    }

    @Override
    public void onVideoComplete() {

        // When the guaranteed point was never crossed, for example because the file ended early, a
        // position one second past the full duration is fed through onProgress. For a 30 s
        // duration and 15 s guaranteed, 31000 ms exceeds 15000 and triggers
        // showGuaranteedComplete. This must happen before playerEnded is set, because onProgress
        // skips its UI work once the player has ended.
        if (!guaranteedComplete) {
            onProgress(campaign.getDuration() * 1000 + 1000);

            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // (duration + 1) * 1000 is at least the bar's guaranteed-based maximum
                        // whenever duration is not shorter than the guaranteed duration, so the
                        // bar shows full.
                        progressBar.setProgress((campaign.getDuration() + 1) * 1000);
                    }
                });

        }

        playState = 2;
        playerEnded = true;

        AdEventTracker.track(SdkContext.getInstance(), campaign, Campaign.AdEvent.AdVideoComplete, null, settings, "PlayerFragment");

        // The landing page is opened automatically only when state is not saved. Otherwise
        // onResume opens it later, provided playerEnded is still set.
        if (campaign != null && campaign.isAutoOpenLanding() && !stateSaved) {
            try {
                openLanding();
            } catch (Exception e) {

                if (getActivity() != null)
                    ErrorHandler.getInstance(getActivity()).handle(e, Thread.currentThread().getStackTrace(), campaign);

                closeWithStatus(Campaign.Result.OK);
            }
        } else {

            // The countdown and play/pause button are removed, leaving the continue control as the
            // only way forward.
            timeLeftTextView.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);

            if (overlayVisible) {
                for (FrameLayout lay : gradientOverlays)
                    lay.setVisibility(View.VISIBLE);
                topTextView.setVisibility(View.VISIBLE);

                topTextView.startAnimation(fadeInAnimation);
                for (FrameLayout lay : gradientOverlays)
                    lay.startAnimation(fadeInAnimation);
            }

            continueLayout.setVisibility(View.VISIBLE);
            continueLayout.startAnimation(fadeInAnimation);

            overlayVisible = false;

        }

        // No auto-hide is left pending, so the final controls stay on screen.
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void onProgress(int currentProgress) {

        // UI changes are posted with runOnUiThread so this callback may arrive from another
        // thread. Event reporting below still runs whether or not the activity exists or playback
        // ended.
        if (getActivity() != null && campaign != null && !playerEnded) {

            // Inside the guaranteed window the countdown shows whole seconds left using integer
            // division. For example, a 15 s guaranteed duration at 6400 ms shows 15 - 6 = 9.
            if (currentProgress <= (campaign.getGuaranteedDuration() * 1000)) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(currentProgress);
                        timeLeftTextView.setText("" + ((campaign.getGuaranteedDuration() - (currentProgress / 1000))));
                    }
                });
            } else if (!guaranteedComplete) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGuaranteedComplete(currentProgress);
                    }
                });
            } else {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(currentProgress);
                        timeLeftTextView.setText("" + ((campaign.getDuration() - (currentProgress / 1000))));
                    }
                });
            }
        }

        checkDuration(currentProgress);
    }

    /**
     * Every path that ends the ad with a plain status finishes here. A null status is saved as
     * ERROR, and the activity is finished only when the fragment is still attached.
     */
    public void recordStatus(Campaign.Result status) {
        if (status != null)
            AppConfig.getInstance().saveResult(placement, status.toString());
        else
            AppConfig.getInstance().saveResult(placement, Campaign.Result.ERROR.toString());

        if (getActivity() != null)
            getActivity().finish();
    }

}
