/*
 * Shows the expired-timer screen and, whenever the screen stops or is destroyed, sends the
 * timer-expired status as a local broadcast so the watch face stops the alarm.
 */
package com.lanvavik.watchfaces.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

public class AlarmExpiredActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_expired);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both onStop and onDestroy send the notice, so the receiver can get it twice for one
        // dismissal.
        notifyDismissed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        notifyDismissed();
    }

    public void hide(View v) {
        // Finishing leads to onStop, which sends the dismissal.
        finish();
    }

    private void notifyDismissed() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        Intent statusIntent = new Intent(WatchFaceBaseTimer.ACTION_TIMER_EXPIRED_STATUS);
        lbm.sendBroadcast(statusIntent);
    }
}
