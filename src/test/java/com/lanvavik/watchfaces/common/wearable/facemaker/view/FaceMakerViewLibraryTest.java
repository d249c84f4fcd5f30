/*
 * Draws SettingsDecoratorView into a real bitmap, with native graphics so pixels can be read, and
 * checks its page and variation dots at the positions the scaled specs give. Also checks the
 * ViewBitmapCache singleton, which keeps bitmaps by two integer keys and recycles them when freed,
 * either one first key at a time or all together.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The facemaker view pieces: SettingsDecoratorView and ViewBitmapCache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceMakerViewLibraryTest {

    @Test
    public void decoratorDrawsPageAndVariationDotsWithTheSelectedOneLarger() {
        SettingsDecoratorView view = new SettingsDecoratorView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 480);
        // Read against the pixels below, this draws three page dots with the middle one selected
        // and two variation dots with the first one selected.
        view.setIndicators(1, 3, 0, 2);
        Bitmap bitmap = Bitmap.createBitmap(400, 480, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // Specs for 320px scaled by 400/320: margin 25, spacing 15, radii 3.75 and 6.25 (selected).
        // Page dots run down x = 25 at y = 225, 240 (selected), 255.
        assertEquals(Color.WHITE, bitmap.getPixel(25, 225));
        // y 245 lies 5 from the selected centre at 240, inside its 6.25 radius, while 230 and 260
        // lie 5 from centres with a 3.75 radius.
        assertEquals(Color.WHITE, bitmap.getPixel(25, 245));
        assertNotEquals(Color.WHITE, bitmap.getPixel(25, 230));
        assertNotEquals(Color.WHITE, bitmap.getPixel(25, 260));
        // Variation dots run along y = 25 at x = 192.5 (selected) and 207.5.
        assertEquals(Color.WHITE, bitmap.getPixel(207, 25));
        // (192, 30) lies about 5 from the selected centre and is lit; (207, 30) is the same
        // distance from an unselected one and is not.
        assertEquals(Color.WHITE, bitmap.getPixel(192, 30));
        assertNotEquals(Color.WHITE, bitmap.getPixel(207, 30));

        // Cleared first, so pixels left from the first draw cannot satisfy the checks below.
        bitmap.eraseColor(Color.TRANSPARENT);
        // With one page and one variation there is nothing to choose between, and no dots are
        // drawn.
        view.setIndicators(0, 1, 0, 1);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(25, 240));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(200, 25));
    }

    @Test
    public void cacheKeepsBitmapsPerPageAndViewAndRecyclesThemWhenFreed() {
        ViewBitmapCache cache = ViewBitmapCache.getInstance();
        assertSame(cache, ViewBitmapCache.getInstance());
        // The cache is a shared singleton, so it is emptied first in case other tests left
        // entries.
        cache.free();
        Bitmap hands = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Bitmap dial = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Bitmap other = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Entries are keyed by a first and a second integer; the same second key under different
        // first keys stays separate.
        cache.put(1, 10, hands);
        cache.put(1, 11, dial);
        cache.put(2, 10, other);

        assertSame(hands, cache.get(1, 10));
        assertSame(other, cache.get(2, 10));
        assertTrue(cache.contains(1, 11));
        assertFalse(cache.contains(2, 11));
        assertNull(cache.get(3, 10));

        // Freeing first key 1 recycles both of its bitmaps and removes them, leaving key 2
        // untouched.
        cache.free(1);
        assertTrue(hands.isRecycled() && dial.isRecycled());
        assertFalse(cache.contains(1));
        assertSame(other, cache.get(2, 10));
        assertFalse(other.isRecycled());

        // Freeing with no argument recycles and removes every entry that remains.
        cache.free();
        assertTrue(other.isRecycled());
        assertFalse(cache.contains(2));
    }
}
