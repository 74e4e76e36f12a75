package telmetor.android.common.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Background drawables built in code.
 */
public class DrawableUtils {

    /**
     * A background in normalColor that turns pressedColor while pressed.
     */
    public static Drawable createSelector(int pressedColor, int normalColor) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        selector.addState(new int[]{}, new ColorDrawable(normalColor));
        return selector;
    }
}
