/*
 * Loads an ad through the base loader while arming a timer task that reports "ad loading timeout"
 * as a failure if it runs. With a candidate list, the engine comes from loadFromItems and then
 * processResult; with a null list, the base class's own createEngine is used. DefaultSettings is
 * handed to the base constructor and supplies its factory, strategy and policy.
 */
package com.my.target;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class TimedAdLoader extends AdLoader2<AdResult> {

    private final List<AdItem> candidates;
    private final Timer timer;
    /**
     * Built lazily on the first load and then reused, so every later load adds this same Runnable
     * to the timer again.
     */
    private Runnable timeoutTask;

    public interface Callback2 extends AdLoader2.Callback {}

    private TimedAdLoader(AdConfig config, int timeoutSeconds) {
        this(null, config, timeoutSeconds);
    }

    private TimedAdLoader(List<AdItem> candidates, AdConfig config, int timeoutSeconds) {
        super(new DefaultSettings(), config);
        this.candidates = candidates;
        // Seconds become milliseconds here, for example 10 gives a period of 10000.
        timer = Timer.withPeriod(timeoutSeconds * 1000);
    }

    public static AdLoader2<AdResult> create(AdConfig config, int timeoutSeconds) {
        return new TimedAdLoader(config, timeoutSeconds);
    }

    /**
     * Wraps the one candidate in a one-element list so that buildEngine takes the candidate path.
     */
    public static AdLoader2<AdResult> create(AdItem candidate, AdConfig config, int timeoutSeconds) {
        ArrayList<AdItem> candidates = new ArrayList<>();
        candidates.add(candidate);
        return new TimedAdLoader(candidates, config, timeoutSeconds);
    }

    public static AdLoader2<AdResult> create(List<AdItem> candidates, AdConfig config, int timeoutSeconds) {
        return new TimedAdLoader(candidates, config, timeoutSeconds);
    }

    @Override
    public AdLoader2<AdResult> load(Context context) {
        if (timeoutTask == null) {
            // Fires once when the timeout elapses and reports a loading failure
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // The task removes itself from the timer before it reports the failure with a
                    // null result.
                    timer.removeTask(timeoutTask);
                    notifyResult(null, "ad loading timeout");
                }
            };
        }

        // The timeout is armed before the base load starts.
        timer.addTask(timeoutTask);
        return super.load(context);
    }

    @Override
    protected AdEngine createEngine(Context context) {
        return buildEngine(context);
    }

    protected AdResult buildEngine(Context context) {
        if (candidates != null) {
            RequestFactory factory = RequestFactory.create();
            // The second argument is null, and the format comes from the loader's adConfig.
            AdResult ad = (AdResult) loadFromItems(candidates, null, adConfig.getFormat(), factory, context);
            return (AdResult) processResult(ad, context);
        }
        return (AdResult) super.createEngine(context);
    }

    /**
     * Reports itself as always enabled, and each getter returns the result of a static factory
     * call.
     */
    static class DefaultSettings implements Settings<AdResult> {

        private DefaultSettings() {}

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public AdFactory<AdResult> getFactory() {
            return AdCollection.newFactory();
        }

        @Override
        public AdStrategy<AdResult> getStrategy() {
            return AdOptions.newStrategy();
        }

        @Override
        public AdPolicy getPolicy() {
            return AdPolicy.newPolicy();
        }
    }
}
