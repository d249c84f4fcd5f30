package com.lanvavik.watchfaces.common.wearable.animation.ui;

/**
 * Told when a RealtimeUIAnimation starts a run and when a run has ended.
 */
public interface UIAnimationListener {
    void onAnimationStarted(RealtimeUIAnimation sender, long animationDurationMilliseconds);

    void onAnimationNotRunning(RealtimeUIAnimation sender);
}
