// Stand-in for the ad service: no network, no ads; it only lets the app's code run.
package ads;

import android.content.Context;

public class MobileAdsInitializer {
    public static void initialize(Context context) {
        // Nothing to set up.
    }
}
