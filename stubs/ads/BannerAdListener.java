// Stand-in for the ad service: no network, no ads; it only lets the app's code run.
package ads;

public class BannerAdListener {
    public void onAdClosed() {
    }

    public void onAdFailed(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
