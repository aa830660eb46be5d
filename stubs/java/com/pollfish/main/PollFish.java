/*
 * Stand-in for the Pollfish SDK 5 (com.pollfish.main.PollFish, no longer served by any registry):
 * only what the app calls. Plain and local: after initWith a short survey is received (on the main
 * thread); show() opens it as a dialog, one question at a time. Answering every question completes
 * it, closing the dialog before that leaves it open for a later show(). A completed survey is gone
 * until the next initWith. The callbacks fire as the app expects from Pollfish: received, opened,
 * completed, closed.
 */
package com.pollfish.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PollFish {

    /** The stand-in's survey: each question with its choices. */
    private static final String[][] SURVEY = {
            {"How often do you play word games?", "Every day", "A few times a week", "Rarely"},
            {"Where do you play most?", "At home", "On the way", "At work or school"},
            {"Which game mode do you like best?", "Levels", "Weekly themes", "Polls"},
    };
    /** What the survey pays the publisher, in US cents, as Pollfish reports it. */
    private static final int SURVEY_PRICE = 50;

    public static class ParamsBuilder {
        final String apiKey;
        boolean releaseMode;
        /**
         * releaseMode and customMode are kept but never read in this stub. In Pollfish, release
         * mode chooses between test and live surveys, and custom mode stops the SDK from showing
         * its own survey indicator.
         */
        boolean customMode;
        PollfishSurveyReceivedListener surveyReceivedListener;
        /**
         * This stub stores the not-available and not-eligible listeners but never calls them.
         * Pollfish calls them when no survey is found or when the user is screened out.
         */
        PollfishSurveyNotAvailableListener surveyNotAvailableListener;
        PollfishSurveyCompletedListener surveyCompletedListener;
        PollfishUserNotEligibleListener userNotEligibleListener;
        PollfishOpenedListener openedListener;
        PollfishClosedListener closedListener;

        public ParamsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
            return this;
        }

        public ParamsBuilder customMode(boolean customMode) {
            this.customMode = customMode;
            return this;
        }

        public ParamsBuilder pollfishSurveyReceivedListener(PollfishSurveyReceivedListener listener) {
            surveyReceivedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            surveyNotAvailableListener = listener;
            return this;
        }

        public ParamsBuilder pollfishSurveyCompletedListener(PollfishSurveyCompletedListener listener) {
            surveyCompletedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener listener) {
            userNotEligibleListener = listener;
            return this;
        }

        public ParamsBuilder pollfishOpenedListener(PollfishOpenedListener listener) {
            openedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishClosedListener(PollfishClosedListener listener) {
            closedListener = listener;
            return this;
        }

        public ParamsBuilder build() {
            return this;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static ParamsBuilder sParams;
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);
    private static boolean sSurveyReceived;
    private static AlertDialog sPanel;
    private static final List<Integer> sAnswers = new ArrayList<>();

    private PollFish() {
    }

    public static void initWith(Activity activity, ParamsBuilder params) {
        hide();
        sActivity = new WeakReference<>(activity);
        sParams = params;
        sSurveyReceived = false;
        sAnswers.clear();
        final ParamsBuilder initParams = params;
        // Unlike Pollfish, which fetches a survey from its servers using the API key, this stub
        // makes no request. It always receives the same fixed three-question survey, reported as
        // not playful and priced at SURVEY_PRICE.
        MAIN.post(() -> {
            // a later initWith replaces this one
            if (sParams != initParams) {
                return;
            }
            sSurveyReceived = true;
            if (initParams.surveyReceivedListener != null) {
                initParams.surveyReceivedListener.onPollfishSurveyReceived(false, SURVEY_PRICE);
            }
        });
    }

    /** Opens the survey received since the last initWith; does nothing when there is none. */
    public static void show() {
        final ParamsBuilder params = sParams;
        Activity activity = sActivity.get();
        if (params == null || !sSurveyReceived || sPanel != null || activity == null || activity.isFinishing()) {
            return;
        }
        if (params.openedListener != null) {
            params.openedListener.onPollfishOpened();
        }
        showQuestion(activity, params);
    }

    private static void showQuestion(Activity activity, final ParamsBuilder params) {
        final int index = sAnswers.size();
        String[] question = SURVEY[index];
        String[] choices = new String[question.length - 1];
        System.arraycopy(question, 1, choices, 0, choices.length);
        final boolean[] answered = {false};
        AlertDialog panel = new AlertDialog.Builder(activity)
                .setTitle((index + 1) + "/" + SURVEY.length + "  " + question[0])
                .setItems(choices, (dialog, which) -> {
                    answered[0] = true;
                    sAnswers.add(which);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        panel.setOnDismissListener(dialog -> {
            sPanel = null;
            if (answered[0] && sAnswers.size() < SURVEY.length) {
                Activity current = sActivity.get();
                if (current != null && !current.isFinishing()) {
                    showQuestion(current, params);
                    return;
                }
            }
            if (sAnswers.size() == SURVEY.length) {
                sSurveyReceived = false;
                sAnswers.clear();
                if (params.surveyCompletedListener != null) {
                    params.surveyCompletedListener.onPollfishSurveyCompleted(false, SURVEY_PRICE);
                }
            }
            if (params.closedListener != null) {
                params.closedListener.onPollfishClosed();
            }
        });
        sPanel = panel;
        panel.show();
    }

    /** Closes the survey panel when it is open. */
    public static void hide() {
        AlertDialog panel = sPanel;
        if (panel != null) {
            panel.dismiss();
        }
    }

    public static boolean isPollfishPresent() {
        return sSurveyReceived;
    }

    public static boolean isPollfishPanelOpen() {
        return sPanel != null;
    }
}
