// Stand-in for the ad service: no network, no ads; it only lets the app's code run.
package ads;

public class FullScreenContentCallback {
    public void onAdDismissed() {
    }

    public void onAdShowFailed(AdError error) {
    }

    public void onAdShown() {
    }
}
