/*
 * Blends two colours for a fraction, either channel by channel in ARGB or through HSV. Both forms
 * blend alpha with lerp, which rounds to the nearest integer.
 */
package com.lanvavik.watchfaces.timer;

import android.graphics.Color;

/**
 * Blends two colours: a fraction of 0 gives the first, 1 the second.
 */
public class ColorUtil {

    /**
     * Blends each ARGB channel linearly.
     */
    public static int interpolateColorRGB(int from, int to, float fraction) {
        // Halfway from opaque black to opaque white, each of red, green and blue is round(0 + 255
        // * 0.5) = 128.
        return Color.argb(
                lerp(Color.alpha(from), Color.alpha(to), fraction),
                lerp(Color.red(from), Color.red(to), fraction),
                lerp(Color.green(from), Color.green(to), fraction),
                lerp(Color.blue(from), Color.blue(to), fraction));
    }

    /**
     * Blends hue (the short way round the colour wheel), saturation, value and alpha.
     */
    public static int interpolateColorHSV(int from, int to, float fraction) {
        final float[] fromHsv = new float[3];
        final float[] toHsv = new float[3];
        Color.colorToHSV(from, fromHsv);
        Color.colorToHSV(to, toHsv);

        // Keeps the hue step within -180..180. From 350 to 10 the raw change of -340 becomes +20,
        // so the blend passes through 0 rather than through 180.
        float hueChange = toHsv[0] - fromHsv[0];
        if (hueChange > 180f) {
            hueChange -= 360f;
        } else if (hueChange < -180f) {
            hueChange += 360f;
        }

        // Adding 360 before the modulo keeps the hue non-negative. From 10 toward 350 the step is
        // -20, and at fraction 1 this gives -10 + 360 = 350.
        final float[] hsv = {
                (fromHsv[0] + hueChange * fraction + 360f) % 360f,
                fromHsv[1] + (toHsv[1] - fromHsv[1]) * fraction,
                fromHsv[2] + (toHsv[2] - fromHsv[2]) * fraction};
        return Color.HSVToColor(lerp(Color.alpha(from), Color.alpha(to), fraction), hsv);
    }

    /**
     * The fraction is not clamped, so a value outside 0..1 extrapolates past both ends.
     */
    private static int lerp(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}
