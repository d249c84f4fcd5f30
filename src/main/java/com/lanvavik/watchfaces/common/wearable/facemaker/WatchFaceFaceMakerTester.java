/*
 * Watch face service whose engine type adds a screenshot tester field and overrides drawing and
 * message handling. onCreateEngine, onDraw and onMessageReceived each pass straight through to the
 * base class, so the behavior matches the base service.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker;

import com.google.android.gms.wearable.MessageEvent;
import com.lanvavik.watchfaces.common.wearable.GL.GLWatchFace;
import com.lanvavik.watchfaces.common.wearable.facemaker.test.FaceMakerScreenshotTester;

/**
 * A watch face service extension for running screenshot-based tests.
 */
public class WatchFaceFaceMakerTester extends WatchFaceFaceMakerBase {
    /**
     * {@inheritDoc}
     */
    @Override
    public GLWatchFace.GLEngine onCreateEngine() {
        return super.onCreateEngine();
    }

    /**
     * A {@link com.lanvavik.watchfaces.common.wearable.facemaker.WatchFaceFaceMakerBase.FaceMakerBaseEngine}
     * extension with screenshot-based testing functionality.
     */
    public abstract class FaceMakerTesterEngine extends FaceMakerBaseEngine {
        private FaceMakerScreenshotTester mScreenshotTester;

        @Override
        public void onDraw() {
            super.onDraw();
        }

        private void startScreenshotTest() {
        }

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            // Delegates in full, so the base engine still handles every incoming wearable message.
            super.onMessageReceived(messageEvent);
        }
    }
}
