package com.lanvavik.clockwise.common.util;

import android.graphics.PointF;

public class GeometryUtil {

    /**
     * Sets out to the point at the given radius and angle from center, in screen coordinates:
     * 0 degrees is straight up and angles run clockwise.
     */
    public static void updatePointOnCircle(PointF out, float radius, float degrees, PointF center) {
        final double radians = Math.toRadians(degrees);
        out.set(center.x + radius * (float) Math.sin(radians),
                center.y - radius * (float) Math.cos(radians));
    }

    public static float getDistanceBetweenPoints(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
