/*
 * Base watch face for timers: it owns a time keeper and answers its callbacks with alarm effects.
 * On expiry it wakes the screen with a timed wake lock, opens AlarmExpiredActivity, starts a
 * repeating vibration and plays the loaded sound. Closing that activity sends a local broadcast
 * that stops the keeper, and the keeper's cancel callback stops the vibration and the sound and
 * releases the wake lock. Leaving interactive mode or destroying the face runs the same cleanup,
 * and onCreate must create the sound pool before configureSound loads a sound into it.
 */
package com.lanvavik.watchfaces.timer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.common.wearable.ConfigurableWatchFace;
import com.lanvavik.watchfaces.timer.usage.TimerUsageMetricsUtil;

public class WatchFaceBaseTimer extends ConfigurableWatchFace implements TimerListener {

    /**
     * Action of the local broadcast that AlarmExpiredActivity sends when it goes away; the
     * receiver below stops the time keeper when it arrives.
     */
    public static final String ACTION_TIMER_EXPIRED_STATUS = "com.lanvavik.watchfaces.timer.expired.status";

    /**
     * The wake lock taken on expiry releases itself after this many milliseconds if nothing
     * releases it first.
     */
    private static final long FULL_WAKELOCK_TIMEOUT_MILLIS = 2000L;
    /**
     * Passes this service as both listener and Context, with the same action string the keeper
     * would use by default.
     */
    protected TimerTimeKeeper mTimeKeeper = new AlarmTimeKeeper(this, this, "com.lanvavik.watchfaces.timer.alarm");
    private PowerManager.WakeLock mFullWakeLock;
    private Vibrator mVibrator;
    /**
     * Keeps the receiver from being registered twice and lets onDestroy unregister only what was
     * registered.
     */
    private boolean mDidRegisterExpiredReceiver = false;
    private SoundPool mSoundPool;
    private int mSoundResource = 0;
    private boolean mShouldLoopSound = true;
    private int mSoundId = 0;
    /**
     * Stream returned by the last play() call, used to stop the sound on cancel and teardown.
     */
    private int mStreamId = 0;
    /**
     * Set by the load-complete callback; play and stop are skipped until then.
     */
    private boolean mIsSoundLoaded = false;
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private long[] mVibratePattern = {
            0,
            750,
            750};
    public BroadcastReceiver mExpiredActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_TIMER_EXPIRED_STATUS)) {
                mTimeKeeper.stop();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mFullWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WatchFaceAlarmWokenUp");
        // Not reference counted, so one release frees the lock however many times expiry acquired
        // it.
        mFullWakeLock.setReferenceCounted(false);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (!mDidRegisterExpiredReceiver) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.registerReceiver(mExpiredActivityReceiver,
                    new IntentFilter(ACTION_TIMER_EXPIRED_STATUS));
            mDidRegisterExpiredReceiver = true;
        }
        createSoundPool();

        TimerUsageMetricsUtil.getInstance().setSessionId(getMetricSessionId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handleTimerCanceled(); //Make sure we are cleaned up
        if (mDidRegisterExpiredReceiver) {
            mDidRegisterExpiredReceiver = false;
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.unregisterReceiver(mExpiredActivityReceiver);
        }
        mTimeKeeper.stop();
        teardownSoundPool();
    }

    @Override
    protected void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);
        if (watchMode != WatchMode.INTERACTIVE) {
            // Leaving interactive mode stops the vibration and the sound and releases the wake
            // lock, but leaves the keeper's state unchanged.
            handleTimerCanceled();
            // allow the wake lock to be released if
            // - it's held AND
            // - the timer has expired
            if (mTimeKeeper.getCurrentState() == TimerKeeperState.EXPIRED && mFullWakeLock.isHeld()) {
                mFullWakeLock.release();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // subclasses should override !
    }

    @Override
    public void onTimerCanceled() {
        handleTimerCanceled();
    }

    private void handleTimerCanceled() {
        stopVibrating();
        if (mFullWakeLock.isHeld()) {
            mFullWakeLock.release();
        }
        if (mIsSoundLoaded && mSoundPool != null) {
            try {
                mSoundPool.stop(mStreamId);
            } catch (Exception ex) {
                // If stopping fails, the pool is released and nulled, so later play and stop calls
                // are skipped.
                teardownSoundPool();
            }
        }
    }

    protected void performHapticFeedback() {
        if (mVibrator.hasVibrator()) {
            mVibrator.vibrate(50);
        }
    }

    @Override
    public void onTimerExpired() {
        // The timed acquire turns the screen on; it lapses after two seconds unless cancel
        // releases it first.
        mFullWakeLock.acquire(FULL_WAKELOCK_TIMEOUT_MILLIS);
        Intent activityIntent = new Intent(this, AlarmExpiredActivity.class);
        // Needed because the activity is started from a service, not from an activity.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);
        vibrate();
        if (mIsSoundLoaded && mSoundPool != null) {
            try {
                // Loop -1 repeats until handleTimerCanceled or teardown stops the stream; 0 plays
                // once.
                mStreamId = mSoundPool.play(mSoundId, 1f, 1f, 1, mShouldLoopSound ? -1 : 0, 1.0f);
            } catch (Exception ex) {
                Log.w("WatchFaceBaseTimer", "Failed to play sound even though it was initialized");
            }
        }
        // Total duration is reported in whole minutes, truncated: 150000 ms gives 2.
        TimerUsageMetricsUtil.getInstance().addMetricsTimerExpiredEvent(
                this, mWearableAPIHelper, (int) (mTimeKeeper.getTimerTotalMillis() / 1000 / 60));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createSoundPool() {
        // Releases any earlier pool first, so repeated calls keep a single pool.
        teardownSoundPool();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttr = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build();
            mSoundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(audioAttr).build();
        } else {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
        }
    }

    private void teardownSoundPool() {
        try {
            if (mSoundPool != null) {
                mSoundPool.stop(mStreamId); //just a safety stop in the event we leave it playing somehow
                mSoundPool.release();
            }
        } catch (Exception ignored) {
            //This is just cleanup
        } finally {
            // Nulled even when release throws, so no later code reuses a released pool.
            mSoundPool = null;
        }
    }

    protected void vibrate() {
        if (mVibrator.hasVibrator()) {
            // Repeat index 0 loops the whole pattern until stopVibrating cancels it.
            mVibrator.vibrate(mVibratePattern, 0);
        }
    }

    protected void stopVibrating() {
        mVibrator.cancel();
    }

    @Override
    public void onTimerStarted() {
        //Nothing to do
    }

    /**
     * Must run after createSoundPool. Loading finishes asynchronously, so an expiry before then
     * plays no sound, and on any failure the pool is nulled and sound stays off.
     */
    protected void configureSound(int soundResource, boolean shouldLoopSound, long durationMillis) {
        try {
            mSoundResource = soundResource;
            mShouldLoopSound = shouldLoopSound;
            // Splits the duration into on and off halves, with the odd millisecond going to the
            // off half: 1501 gives 750 on and 751 off.
            mVibratePattern[1] = durationMillis / 2;
            mVibratePattern[2] = durationMillis / 2 + durationMillis % 2;
            SoundPool.OnLoadCompleteListener soundLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    mIsSoundLoaded = true;
                }
            };
            mSoundPool.setOnLoadCompleteListener(soundLoadCompleteListener);
            mSoundId = mSoundPool.load(this, mSoundResource, 1);
        } catch (Exception ex) {
            //Sound configure failed at some point
            mSoundPool = null;
        }
    }
}
