// Stand-in for the Wear support library's android.support.wearable.watchface.CanvasWatchFaceService:
// invalidate() draws the next frame into the canvas of the surface that the host handed to
// onCreate(SurfaceHolder).
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {
    private static final long FRAME_MILLIS = 16L;

    public class Engine extends WatchFaceService.Engine {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private SurfaceHolder mSurfaceHolder;
        private boolean mDrawPending;

        private final Runnable mDrawRunnable = new Runnable() {
            @Override
            public void run() {
                mDrawPending = false;
                draw();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mSurfaceHolder = holder;
        }

        @Override
        public void onDestroy() {
            mHandler.removeCallbacks(mDrawRunnable);
            super.onDestroy();
        }

        /** Asks for a frame; it is drawn on the main thread one frame period later. */
        public void invalidate() {
            if (!mDrawPending) {
                mDrawPending = true;
                // The frame comes from a main-thread Handler 16 ms later in this stub, while the
                // library's engine waits for the display's next frame.
                mHandler.postDelayed(mDrawRunnable, FRAME_MILLIS);
            }
        }

        public void postInvalidate() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        private void draw() {
            final Canvas canvas = mSurfaceHolder == null ? null : mSurfaceHolder.lockCanvas();

            if (canvas != null) {
                try {
                    onDraw(canvas, mSurfaceHolder.getSurfaceFrame());
                } finally {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
