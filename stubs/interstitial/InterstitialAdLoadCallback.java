// Stand-in for the ad service: no network, no ads; it only lets the app's code run.
package interstitial;

import ads.LoadAdError;

public class InterstitialAdLoadCallback {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded(InterstitialAd ad) {
    }
}
