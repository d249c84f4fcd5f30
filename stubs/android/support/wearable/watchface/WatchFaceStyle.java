// Stand-in for the Wear support library's android.support.wearable.watchface.WatchFaceStyle: it
// keeps what the face asks of the system UI; the host reads getAcceptsTapEvents().
package android.support.wearable.watchface;

import android.app.Service;

/**
 * Holds only whether the watch face accepts taps: every other Builder setter ignores its argument,
 * unlike the Wear library, whose WatchFaceStyle keeps each setting and hands it back through
 * getters.
 */
public class WatchFaceStyle {
    public static final int PEEK_MODE_VARIABLE = 0;
    public static final int PEEK_MODE_SHORT = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int AMBIENT_PEEK_MODE_HIDDEN = 1;
    public static final int PEEK_OPACITY_MODE_OPAQUE = 0;
    public static final int PROGRESS_MODE_NONE = 0;
    public static final int PROTECT_STATUS_BAR = 1;
    public static final int PROTECT_HOTWORD_INDICATOR = 2;

    private final boolean mAcceptsTapEvents;

    private WatchFaceStyle(boolean acceptsTapEvents) {
        mAcceptsTapEvents = acceptsTapEvents;
    }

    public boolean getAcceptsTapEvents() {
        return mAcceptsTapEvents;
    }

    /**
     * Only the tap setting changes what this stand-in's host does; the other settings style
     * system UI that the host doesn't draw.
     */
    public static class Builder {
        private boolean mAcceptsTapEvents;

        public Builder(Service service) {
        }

        public Builder setAmbientPeekMode(int mode) {
            return this;
        }

        public Builder setPeekOpacityMode(int mode) {
            return this;
        }

        public Builder setCardProgressMode(int mode) {
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            return this;
        }

        public Builder setViewProtectionMode(int mode) {
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            return this;
        }

        public Builder setStatusBarGravity(int gravity) {
            return this;
        }

        public Builder setCardPeekMode(int mode) {
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            return this;
        }

        public Builder setAcceptsTapEvents(boolean accepts) {
            mAcceptsTapEvents = accepts;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(mAcceptsTapEvents);
        }
    }
}
