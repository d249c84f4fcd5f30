/*
 * Checks MathUtil's interpolation and mapping helpers against hand-worked values, and the life of
 * a BaseBitmapObject's bitmap. It runs under Robolectric with native graphics so that pixels can
 * be read back.
 */
package com.lanvavik.watchfaces.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.animation.AccelerateInterpolator;

import com.lanvavik.watchfaces.common.GL.BaseBitmapObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Library pieces outside the wearable tree: common/util/MathUtil and common/GL/BaseBitmapObject.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilLibraryTest {

    @Test
    public void interpolationAndMappingStayInTheTargetRangeWhenClamped() {
        // Unclamped lerp extrapolates: 10 + 1.5 * (20 - 10) = 25. The clamped calls below hold 1.5
        // to 20 and -0.5 to 10.
        assertEquals(25f, MathUtil.lerp(1.5f, 10f, 20f), 1e-4f);
        assertEquals(15f, MathUtil.lerp(0.5f, 10f, 20f, true), 1e-4f);
        assertEquals(20f, MathUtil.lerp(1.5f, 10f, 20f, true), 1e-4f);
        assertEquals(10f, MathUtil.lerp(-0.5f, 10f, 20f, true), 1e-4f);
        // 15 lies 1.5 of the way across 0..10, and clamping brings it down to 1.
        assertEquals(1f, MathUtil.normalize(15f, 0f, 10f, true), 1e-4f);
        assertEquals(150f, MathUtil.map(5f, 0f, 10f, 100f, 200f), 1e-4f);
        assertEquals(200f, MathUtil.map(15f, 0f, 10f, 100f, 200f, true), 1e-4f);
        // Clamped, the exponential map takes 5 of 0..10 to 125, a quarter of the way from 100 to
        // 200, where the linear map gives 150.
        assertEquals(125f, MathUtil.mapExpo(5f, 0f, 10f, 100f, 200f, true), 1e-4f);
        // The interpolator eases the 0..1 fraction, which is then mapped into the target range.
        assertEquals(125f, MathUtil.map(5f, 0f, 10f, 100f, 200f, new AccelerateInterpolator()), 1e-4f);
    }

    @Test
    public void bitmapObjectDrawsIntoItsOwnBitmapClearsAndFreesIt() {
        // Both transform methods are stubbed, leaving the bitmap, canvas, clear and onDestroy to
        // check. The bitmap is 8 by 4 pixels, and (3, 2) lies inside it.
        BaseBitmapObject object = new BaseBitmapObject(8, 4) {
            @Override
            public void postTransformTo(float x, float y, float scaleX, float scaleY, float angle) {
            }

            @Override
            public void transformTo(float x, float y, float scaleX, float scaleY, float angle) {
            }
        };
        Bitmap bitmap = object.getBitmap();
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(3, 2));

        // Drawing through getCanvas shows up in the bitmap from getBitmap, so both work on one
        // bitmap.
        object.getCanvas().drawColor(Color.RED);
        assertEquals(Color.RED, bitmap.getPixel(3, 2));

        object.clear();
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(3, 2));

        // After onDestroy the bitmap is recycled and getBitmap returns null, and a further clear
        // must not throw.
        object.onDestroy();
        assertTrue(bitmap.isRecycled());
        assertNull(object.getBitmap());
        object.clear();
    }
}
