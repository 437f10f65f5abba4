/*
 * Reads the display density and the pixel size from the context's resources on each call, so every
 * call reflects the current display metrics.
 */
package device;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceStats {

    private final Context context;

    public DeviceStats(Context context) {
        this.context = context;
    }

    public double getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public String getResolution() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A display 1080 pixels wide and 2340 high gives "1080x2340", width first.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
