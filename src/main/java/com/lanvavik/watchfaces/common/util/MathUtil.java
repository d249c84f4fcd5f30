/*
 * Stateless float helpers for radian constants, direction tests, distances, range normalising,
 * interpolation and remapping, clamping, step rounding, RGB blending and point rotation. Remapping
 * is built in layers: normalize turns a value into a fraction of its old range, lerp spreads that
 * fraction over the new range, and clamp optionally bounds the result. Methods taking an out
 * PointF write into it instead of allocating.
 */
package com.lanvavik.watchfaces.common.util;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.animation.Interpolator;

@SuppressWarnings("unused")
public class MathUtil {
    /**
     * DEG is radians per degree, so multiplying a degree count by it converts to radians; for
     * example, 90 * DEG is about 1.5708.
     */
    final public static float DEG     = (float) Math.PI / 180.0f;
    final public static float DEG45   = 45.0f * DEG;
    final public static float DEG90   = DEG45 * 2.0f;
    final public static float DEG180  = DEG90 * 2.0f;
    final public static float DEG270  = DEG90 * 3.0f;
    final public static float DEG360  = 2.0f * (float)Math.PI;

    //---------------------------------------------------------------------------------------
    // ANGLE CALCULATORS
    //---------------------------------------------------------------------------------------

    public static float getAngle( float x, float y ) {
        // Radians from the +x axis, in the range -π to π; note that y is passed before x.
        return (float)Math.atan2(y, x);
    }

    // Clockwise angle measured from the 12 o'clock position
    public static float getClockAngleInDegrees( float x, float y ) {
        // 4.71238898038469 is 3π/2. Since atan2 spans -π..π, the difference spans 90..450 degrees,
        // and % 360 folds that into 0 to under 360. Traced: (0,-1) gives 270+90=360, which becomes
        // 0; (-1,0) gives 270-180=90; (0,1) gives 180; (1,0) gives 270.
        return (float) ((float) (4.71238898038469d - Math.atan2(y, x)) / Math.PI * 180.0d % 360.0d);
    }

    /**
     * Every bound is exclusive, so exactly 45, 135, 225 or 315 degrees counts as neither
     * horizontal, up nor down.
     */
    public static boolean isAngleRoughlyHorizontal( float inDegrees ) {
        return (inDegrees > 45.0f && inDegrees < 135.0f) || (inDegrees > 225.0f && inDegrees < 315.0f);
    }

    public static boolean isAngleRoughlyDown( float inDegrees ) {
        return (inDegrees > 135.0f && inDegrees < 225.0f);
    }

    public static boolean isAngleRoughlyUp( float inDegrees ) {
        return  ( inDegrees > 315.0f && inDegrees <= 360 ) ||  ( inDegrees >= 0 && inDegrees < 45.0f );
    }

    /**
     * An inclusive half circle, 270..360 plus 0..90, so 90 and 270 both count.
     */
    public static boolean isAngleRoughlyUpWider( float inDegrees ) {
        return  ( inDegrees >= 270.0f && inDegrees <= 360 ) ||  ( inDegrees >= 0 && inDegrees <= 90.0f );
    }

    //---------------------------------------------------------------------------------------
    // LENGTHS
    //---------------------------------------------------------------------------------------

    public static float getLength( float x, float y ) {
        return (float)Math.sqrt( x*x + y*y );
    }

    public static float getLength( Point p1, Point p2 ) {
        return getLength(p1.x - p2.x, p1.y - p2.y);
    }

    public static float getLength( PointF p1, PointF p2 ) {
        return getLength(p1.x - p2.x, p1.y - p2.y);
    }

    //---------------------------------------------------------------------------------------
    // BASIC OPERATIONS
    //---------------------------------------------------------------------------------------

    public static PointF normalize( PointF inPoint ) {
        // A zero-length point throws Error, not an Exception, so a catch (Exception) block will
        // not see it. The result is a new unit-length PointF and the input is left unchanged.
        if ( inPoint.length() == 0 ) {
            throw new Error("Point must not be (0,0)");
        }

        final float len = inPoint.length();
        return new PointF( inPoint.x / len, inPoint.y / len );
    }

    public static float normalize( float inValue, float inMin, float inMax ) {
        // This gives the fraction of the way from inMin to inMax; for example, normalize(15, 10,
        // 20) is 0.5. Values outside the range give results below 0 or above 1. When inMax equals
        // inMin, float division yields infinity or NaN.
        return (inValue - inMin) / (inMax - inMin);
    }

    public static float normalize( float inValue, float inMin, float inMax, boolean inClamp ) {
        float t = (inValue - inMin) / (inMax - inMin);
        return inClamp ? clamp( t, 0.0f, 1.0f ) : t;
    }

    public static float normalize( float inValue, float inMin, float inMax, Interpolator inInterpolator ) {
        // The fraction is clamped to 0..1 before it reaches the interpolator, so the interpolator
        // only ever sees in-range input.
        float t = clamp((inValue - inMin) / (inMax - inMin), 0.0f, 1.0f);
        return inInterpolator.getInterpolation(t);
    }

    public static float lerp( float inTime, float inA, float inB ) {
        return inA + inTime * (inB - inA);
    }

    public static float lerp( float inTime, float inA, float inB, boolean inClamp ) {
        float t = inA + inTime * (inB - inA);
        // Because clamp orders its own bounds, this also works when inB is less than inA.
        return inClamp ? clamp( t, inA, inB ) : t;
    }

    public static float map( float inValue, float inOldMin, float inOldMax, float inNewMin, float inNewMax ) {
        return map( inValue, inOldMin, inOldMax, inNewMin, inNewMax, false );
    }

    public static float map( float inValue, float inOldMin, float inOldMax, float inNewMin, float inNewMax, boolean inClamp ) {
        // For example, map(5, 0, 10, 100, 200) is 150. Inputs outside the old range extrapolate
        // past the new one unless inClamp is set.
        float t = lerp( normalize( inValue, inOldMin, inOldMax ), inNewMin, inNewMax );
        return inClamp ? clamp( t, inNewMin, inNewMax ) : t;
    }

    public static float map( float inValue, float inOldMin, float inOldMax, float inNewMin, float inNewMax, Interpolator inInterpolator ) {
        float t = normalize(inValue, inOldMin, inOldMax, inInterpolator);
        return lerp(t, inNewMin, inNewMax);
    }

    public static float mapExpo( float inValue, float inOldMin, float inOldMax, float inNewMin, float inNewMax, boolean inClamp ) {
        float t = normalize( inValue, inOldMin, inOldMax );
        // Squaring the fraction makes the output rise slowly, then fast; a value halfway through
        // the old range lands only a quarter of the way into the new one. A negative fraction
        // squares to a positive one.
        t = lerp( t * t, inNewMin, inNewMax );
        return inClamp ? clamp( t, inNewMin, inNewMax ) : t;
    }

    public static float clamp( float inValue, float inMin, float inMax ) {
        // Reversed bounds are swapped first, so clamp(5, 10, 0) returns 5 and clamp(15, 10, 0)
        // returns 10.
        float min = inMin < inMax ? inMin : inMax;
        float max = inMin < inMax ? inMax : inMin;
        return inValue < min ? min : ( inValue > max ? max : inValue );
    }

    public static int clamp( int inValue, int inMin, int inMax ) {
        int min = inMin < inMax ? inMin : inMax;
        int max = inMin < inMax ? inMax : inMin;
        return inValue < min ? min : ( inValue > max ? max : inValue );
    }

    public static float clamp( float inNormalizedValue ) {
        return clamp( inNormalizedValue, 0.0f, 1.0f );
    }

    public static float roundStep( float inValue, float inStep ) {
        // This snaps the value to the nearest multiple of the step. For roundStep(7, 5), 7/5 = 1.4
        // rounds to 1, giving 5; floorStep gives 5 and ceilStep gives 10. A zero step divides by
        // zero.
        float v = inValue / inStep;
        return (Math.round( v ) * inStep);
    }

    public static float floorStep( float inValue, float inStep ) {
        float v = inValue / inStep;
        return (((float) Math.floor( v )) * inStep);
    }

    public static float ceilStep( float inValue, float inStep ) {
        // Works toward positive infinity, so ceilStep(-7, 5) is -5, while floorStep(-7, 5) is -10.
        float v = inValue / inStep;
        return (((float) Math.ceil( v )) * inStep);
    }

    public static int lerpRgbInt(float ratio, int startColor, int endColor){
        // Only the RGB bytes are read. The alpha of both inputs is ignored, and the result is
        // always returned opaque with alpha 0xff.
        final int startR = (startColor >> 16) & 0xff;
        final int startG = (startColor >> 8) & 0xff;
        final int startB = startColor & 0xff;

        final int endR = (endColor >> 16) & 0xff;
        final int endG = (endColor >> 8) & 0xff;
        final int endB = endColor & 0xff;

        // The cast truncates toward zero, so halfway between 0 and 255 is 127.5, which becomes
        // 127. Each channel stays within 0..255 only while ratio is within 0..1.
        final int r = (int)(startR + (endR - startR) * ratio);
        final int g = (int)(startG + (endG - startG) * ratio);
        final int b = (int)(startB + (endB - startB) * ratio);

        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    public static void lerpPointF(float inTime, PointF inA, PointF inB, PointF outResult ) {
        // Both coordinates are computed before either is written, so outResult may be the same
        // object as inA or inB.
        final float x = MathUtil.lerp(inTime, inA.x, inB.x );
        final float y = MathUtil.lerp(inTime, inA.y, inB.y );

        outResult.x = x;
        outResult.y = y;
    }

    public static boolean isBetween( float inValue, float inA, float inB ) {
        // Both ends are exclusive and argument order does not matter: isBetween(5, 10, 0) is true,
        // while isBetween(10, 10, 0) is false.
        return (inValue > inA && inValue < inB) || (inValue > inB && inValue < inA);
    }

    //---------------------------------------------------------------------------------------
    // OPERATIONS ALTERING A POINT BY REFERENCE
    //---------------------------------------------------------------------------------------

    public static void pointOnCircle( float inX, float inY, float inRadius, float inAngleInRadians, PointF outPoint ) {
        // Angle 0 points along +x and increasing angles turn toward +y, which is downward on an
        // Android canvas.
        outPoint.x = (float)(inRadius * Math.cos( inAngleInRadians )) + inX;
        outPoint.y = (float)(inRadius * Math.sin( inAngleInRadians )) + inY;
    }

    public static void pointOnCircle( float inRadius, float inAngleInRadians, PointF outPoint ) {
        outPoint.x = (float)(inRadius * Math.cos( inAngleInRadians ));
        outPoint.y = (float)(inRadius * Math.sin( inAngleInRadians ));
    }

    public static void rotate( PointF inPoint, float inAngleInRadians, PointF outPoint ) {
        // Applies the standard 2D rotation matrix; for example, rotating (1,0) by DEG90 gives
        // about (0,1). Because both results are computed first, outPoint may be the same object as
        // inPoint.
        final float x = (float)(inPoint.x * Math.cos( inAngleInRadians ) - inPoint.y * Math.sin( inAngleInRadians ));
        final float y = (float)(inPoint.x * Math.sin( inAngleInRadians ) + inPoint.y * Math.cos( inAngleInRadians ));

        outPoint.x = x;
        outPoint.y = y;
    }

    public static void rotate( float inX, float inY, float inAngleInRadians, PointF outPoint ) {
        final float x = (float)(inX * Math.cos( inAngleInRadians ) - inY * Math.sin( inAngleInRadians ));
        final float y = (float)(inX * Math.sin( inAngleInRadians ) + inY * Math.cos( inAngleInRadians ));

        outPoint.x = x;
        outPoint.y = y;
    }

    public static void rotate( PointF inPoint, PointF inOrigin,  float inAngleInRadians, PointF outPoint ) {
        // Shifts the point so that inOrigin sits at zero, rotates it, then shifts it back by
        // inOrigin.
        final float x = (float)((inPoint.x - inOrigin.x) * Math.cos( inAngleInRadians ) - (inPoint.y - inOrigin.y) * Math.sin( inAngleInRadians ) + inOrigin.x);
        final float y = (float)((inPoint.x - inOrigin.x) * Math.sin( inAngleInRadians ) + (inPoint.y - inOrigin.y) * Math.cos( inAngleInRadians ) + inOrigin.y);

        outPoint.x = x;
        outPoint.y = y;
    }
}
