package com.lanrevio.ninetyfour.percent.ads;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The AdMob interstitial with an ad network that answers. The real SDK (play-services-ads) makes
 * the request, but no ad ever arrives here: a test serves one with {@link #serve()}, which reports
 * it loaded to the app's listener as the SDK would; {@code isLoaded()} then answers for it, and
 * {@code show()} opens it (the app's listener hears it open) until {@link #close()}.
 */
@Implements(InterstitialAd.class)
public class ServedInterstitial {

    private static InterstitialAd sRequested;
    private static final Set<InterstitialAd> SERVED = new HashSet<>();
    private static InterstitialAd sShowing;
    private static int sShown;

    @RealObject
    private InterstitialAd mReal;

    @Implementation
    protected void loadAd(AdRequest request) {
        sRequested = mReal;
        reflector(Sdk.class, mReal).loadAd(request);
    }

    @Implementation
    protected boolean isLoaded() {
        return SERVED.contains(mReal);
    }

    @Implementation
    protected void show() {
        if (SERVED.remove(mReal)) {
            sShown++;
            sShowing = mReal;
            mReal.getAdListener().onAdOpened();
        }
    }

    /** The ad last requested arrives. */
    public static void serve() {
        SERVED.add(sRequested);
        sRequested.getAdListener().onAdLoaded();
    }

    /** The player closes the ad on screen. */
    public static void close() {
        InterstitialAd showing = sShowing;
        sShowing = null;
        showing.getAdListener().onAdClosed();
    }

    /** How many ads were shown in this test. */
    public static int shown() {
        return sShown;
    }

    @Resetter
    public static void reset() {
        sRequested = null;
        SERVED.clear();
        sShowing = null;
        sShown = 0;
    }

    @ForType(InterstitialAd.class)
    interface Sdk {
        @Direct
        void loadAd(AdRequest request);
    }
}
