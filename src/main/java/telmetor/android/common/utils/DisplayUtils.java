package telmetor.android.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

/**
 * Screen size and dp to pixel conversion.
 */
public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return the screen's width and height in pixels
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }
}
