/*
 * Exercises the legacy model and renderer through the smallest possible subclasses: a Model that
 * ignores init and size changes, and a Renderer that only draws the notification indicator in red.
 * The first test gives the model a face rect and a host face, then reads back centre, radius,
 * shape and card visibility. The second draws onto a 960px bitmap and samples single pixels to see
 * where the badge lands and when it is hidden.
 */
package com.lanvavik.watchfaces.common.wearable.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanvavik.clockwise.wearable.WatchFace;
import com.lanvavik.watchfaces.timer.WatchFaceChronos;
import com.lanvavik.watchfaces.timer.WearHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * legacy/WatchFaceModel and legacy/WatchFaceRenderer, through the smallest subclasses a face
 * would write.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyLibraryTest {

    /**
     * Both overrides are empty, so any geometry the model reports comes from the base class's
     * handling of setFaceRect and setContext.
     */
    private static class Model extends WatchFaceModel {
        @Override
        public void init(WatchFace watchFace) {
        }

        @Override
        public void sizeChanged(WatchFace watchFace) {
        }
    }

    private static class Renderer extends WatchFaceRenderer {
        @Override
        public void drawWatchFace(Canvas canvas, WatchFaceModel model) {
            // The renderer's only drawing call, so any opaque pixel in the badge test is the
            // indicator.
            drawNotificationIndicator(canvas, model, Color.RED);
        }
    }

    @Test
    public void modelKeepsTheFaceGeometryShapeAndCardState() {
        Model model = new Model();
        // The model takes its shape from the face passed here, as the later switch to a square
        // host shows.
        model.setContext(new WearHost<>(WatchFaceChronos.class, true).face);
        model.setFaceRect(new RectF(0, 0, 320, 360));

        assertTrue(model.isRound());
        // For the 320 by 360 rect the centre is (160, 180), and the radius of 160 is half the
        // width, the smaller side.
        assertEquals(160f, model.getCenterX(), 0f);
        assertEquals(180f, model.getCenterY(), 0f);
        assertEquals(160f, model.getFaceRadius(), 0f);
        // There is no card until setCardSize is called; a card rect reaching from y 250 to the
        // bottom makes it visible.
        assertFalse(model.isCardVisible());
        model.setCardSize(new Rect(0, 250, 320, 360));
        assertTrue(model.isCardVisible());

        model.setContext(new WearHost<>(WatchFaceChronos.class, false).face);
        assertFalse(model.isRound());
    }

    @Test
    public void notificationBadgeIsDrawnAboveTheIndicatorPointOnlyWhileShownWithACount() {
        Model model = new Model();
        model.setFaceRect(new RectF(0, 0, 960, 960));
        model.setNotificationIndicatorCountOffset(40f);
        Renderer renderer = new Renderer();
        Bitmap bitmap = Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        renderer.drawWatchFace(canvas, model);
        // With no count set, nothing is drawn at the badge centre.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(480, 892));

        // Spec radii 12/10/6 and offset 2 are for a 480px face, so doubled here: the badge's
        // bottom sits 4px above the point (480, 920), its centre at y = 892.
        model.setNotificationIndicatorCount(3);
        renderer.drawWatchFace(canvas, model);
        // Doubled radii of 24, 20 and 12 centred at 892 end at 916, 4px above 920. So 914 falls in
        // the red ring between 20 and 24, 908 in the black ring between 12 and 20, the centre in
        // the white disc, and 918 outside everything.
        assertEquals(Color.WHITE, bitmap.getPixel(480, 892));
        assertEquals(Color.BLACK, bitmap.getPixel(480, 892 + 16));
        assertEquals(Color.RED, bitmap.getPixel(480, 892 + 22));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(480, 892 + 26));

        // Hiding reports a count of 0 but keeps the stored 3, which returns when the indicator is
        // shown again.
        model.setShowNotificationIndicator(false);
        assertEquals(0, model.getNotificationIndicatorCount());
        // Cleared first so the badge left from the previous draw cannot pass for one drawn while
        // hidden.
        bitmap.eraseColor(Color.TRANSPARENT);
        renderer.drawWatchFace(canvas, model);
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(480, 892));
        model.setShowNotificationIndicator(true);
        assertEquals(3, model.getNotificationIndicatorCount());
    }
}
