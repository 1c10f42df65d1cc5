// Stand-in for the ad service: no network, no ads; it only lets the app's code run.
package ads;

import android.content.Context;

public class AdSize {
    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static AdSize getAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, 50);
    }
}
