/*
 * Stand-in for the Unity Ads mediation adapter of Google Mobile Ads (not on the build's class path). The
 * app only names this class: as the key of the network extras it adds to an ad request and to tell
 * which network served an ad (AdmobUtils). It serves no ads itself.
 */
package com.google.ads.mediation.unity;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class UnityAdapter implements MediationExtrasReceiver {
}
