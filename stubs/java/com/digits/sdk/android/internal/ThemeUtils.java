// Stand-in for the sign-in SDK's internal.ThemeUtils (no registry serves the SDK): colour helpers
// for the invite screen, which colours its section header from the theme's accent colour.
package com.digits.sdk.android.internal;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

public class ThemeUtils {

    /** True when the colour's perceived brightness is above half. */
    public static boolean isLightColor(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color);
        return luminance / 255 > 0.5;
    }

    /** An opaque colour: overlayColor laid at the given opacity over primaryColor. */
    public static int calculateOpacityTransform(double opacity, int overlayColor, int primaryColor) {
        return Color.rgb(
                blend(opacity, Color.red(overlayColor), Color.red(primaryColor)),
                blend(opacity, Color.green(overlayColor), Color.green(primaryColor)),
                blend(opacity, Color.blue(overlayColor), Color.blue(primaryColor)));
    }

    private static int blend(double opacity, int over, int under) {
        return (int) Math.round(opacity * over + (1 - opacity) * under);
    }

    /** The theme's android:colorAccent; black when the theme has none. */
    public static int getAccentColor(Resources resources, Resources.Theme theme) {
        TypedValue value = new TypedValue();
        if (!theme.resolveAttribute(android.R.attr.colorAccent, value, true)) {
            return Color.BLACK;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return resources.getColor(value.resourceId, theme);
    }
}
