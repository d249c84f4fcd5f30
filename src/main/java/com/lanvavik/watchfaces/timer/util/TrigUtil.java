package com.lanvavik.watchfaces.timer.util;

import android.graphics.PointF;

public class TrigUtil {

    public static float getAngleFromAxis(float dX, float dY, boolean normalize) {
        //atan2 takes y first
        float len = 1.0f;

        // The length check avoids dividing by zero for a (0, 0) vector, which is left as is.
        if (normalize) {
            len = getLength(dX, dY);
            if (len != 0) {
                dX /= len;
                dY /= len;
            }
        }

        float angle = (float) Math.toDegrees(Math.atan2(dY, dX));
        // atan2 returns (-180, 180]; 360 minus that lies in [180, 540), and the remainder brings
        // it to [0, 360) measured in the opposite direction. For example (0, 1) gives 90, then
        // 270; (1, 0) gives 360, then 0.
        return (360 - angle) % 360f;
    }

    public static float getLength(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float getLengthSquared(float x, float y) {
        // Compare against a squared radius with this to skip the square root.
        return x * x + y * y;
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        return getLength(x2 - x1, y2 - y1);
    }

    public static float getDistanceSquared(float x1, float y1, float x2, float y2) {
        return (getLengthSquared(x2 - x1, y2 - y1));
    }

    public static void getPointOnCircle(PointF pointToUpdate, float centerX, float centerY,
                                        float radius, float theta) {
        // A null point is ignored and nothing is written.
        if (pointToUpdate != null) {
            // Theta is in radians; for example theta 0 gives (centerX + radius, centerY).
            pointToUpdate.set((float) Math.cos(theta) * radius + centerX,
                    (float) Math.sin(theta) * radius + centerY);
        }
    }

    public static PointF getPointOnCircle(float centerX, float centerY, float radius, float theta) {
        PointF newPoint = new PointF(0, 0);
        getPointOnCircle(newPoint, centerX, centerY, radius, theta);
        return newPoint;
    }

    public static boolean intersectCircles(PointF circle0, double radius0, PointF circle1, double radius1,
                                           PointF outL, PointF outR) {

        double x0,x1,y0,y1;
        x0 = circle0.x;
        x1 = circle1.x;
        y0 = circle0.y;
        y1 = circle1.y;

        // Determine the distance between the centers
        double dX = x1 - x0;
        double dY = y1 - y0;
        double d = Math.sqrt((dY * dY) + (dX * dX));

        //Circles are too far apart
        if (d > radius0 + radius1) {
            // Neither out point is written when this returns false.
            return false;
        }
        else if (d < Math.abs(radius0 - radius1) || d == 0) { //One circle inside of the other, or the same circle
            return false;
        }
        else { // Circles intersect

            // 'point 2' is the point where the line through the circle intersection points crosses
            // the line between the circle centers.

            double a = (radius0*radius0 - radius1*radius1 + d*d) / (2.0 * d);

            /* Determine the point 2 */
            // Project the distance a along the line between centers to get point 2
            double x2 = x0 + (dX * a/d);
            double y2 = y0 + (dY * a/d);

            /* Determine the distance from point 2 to the intersection points */
            double h = Math.sqrt((radius0*radius0) - a*a);

            // Offset from point 2, perpendicular to the line between the centers
            double rx = -dY * (h/d);
            // (rx, ry) is the center line turned a quarter turn; outL takes the + side and outR
            // the - side. When the circles just touch, h is 0 and both points match.
            double ry = dX * (h/d);

            // First intersection point
            double xx =  x2 + rx;
            double yy =  y2 + ry;

            outL.x = (float)xx;
            outR.x = (float)(x2 - rx);

            outL.y = (float)yy;
            outR.y = (float)(y2 - ry);

            return true;
        }
    }
}
