// Stand-in for the Wear support library's android.support.wearable.watchface.WatchFaceService:
// the callbacks a watch face engine gets from Wear OS, which the host (here the tests' WearHost)
// calls.
package android.support.wearable.watchface;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.WindowInsets;

public abstract class WatchFaceService extends WallpaperService {
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    public class Engine extends WallpaperService.Engine {
        private WatchFaceStyle mWatchFaceStyle;
        private boolean mInAmbientMode;
        private boolean mVisible;

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            mWatchFaceStyle = watchFaceStyle;
        }

        /** The style the face set last; the host sends taps only when it accepts them. */
        public WatchFaceStyle getAppliedStyle() {
            return mWatchFaceStyle;
        }

        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }
    }
}
