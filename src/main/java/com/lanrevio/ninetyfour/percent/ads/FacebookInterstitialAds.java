/*
 * Declares an empty class with no fields or methods.
 */
package com.lanrevio.ninetyfour.percent.ads;

public class FacebookInterstitialAds {

}
