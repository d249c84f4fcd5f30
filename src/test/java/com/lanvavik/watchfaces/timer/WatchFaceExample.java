/*
 * Drives a timer watch face through a script of steps read from system properties, with WearHost
 * standing in for the watch. Each step is split into a keyword and its arguments and passed to the
 * host. After each step, report saves the face's latest frame as a numbered PNG and prints the
 * timer's state and time left. Steps that open an activity first save that activity's screen under
 * the next number, so the files number in the order things appeared. The host is destroyed after
 * the last step.
 */
package com.lanvavik.watchfaces.timer;



import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Runs one face under {@link WearHost} and performs the steps given, e.g.
 * {@code mvn -q test -Dtest=WatchFaceExample -Dface=chronos -Dshape=round -Dsteps="tap 160 30; wait 60"}.
 * Each step prints what it did, the timer's state and where its frame went.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp")
public class WatchFaceExample {

    @Test
    public void run() throws Exception {
        String faceName = System.getProperty("face", "chronos");
        String shape = System.getProperty("shape", "round");
        String steps = System.getProperty("steps", "");
        // Any name other than countdown, including a misspelt one, selects the chronos face, while
        // the folder still takes the name as given.
        Class<? extends WatchFaceBaseTimer> faceClass = faceName.equals("countdown")
                ? WatchFaceCountdown.class : WatchFaceChronos.class;
        // The starting frame of the defaults lands in target/frames/chronos-round/00.png, and a
        // later run overwrites files with the same numbers.
        File folder = new File("target/frames/" + faceName + "-" + shape);

        // Any shape other than round gives the face non-round insets.
        WearHost<? extends WatchFaceBaseTimer> host = new WearHost<>(faceClass, shape.equals("round"));
        int number = 0;
        report(host, number, "start", folder);

        // "tap 160 30; wait 60" splits into two steps, while an empty property gives one empty
        // string, which the check below skips, so only frame 00 is saved.
        for (String step : steps.split(";")) {
            String[] words = step.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            switch (words[0]) {
                case "tap":
                    host.tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    break;
                case "wait":
                    // Seconds may be fractional: "wait 1.5" becomes 1.5 × 1000 = 1500 ms, and the
                    // cast to long drops any fraction of a millisecond.
                    host.waitMillis((long) (Double.parseDouble(words[1]) * TimeUnit.SECONDS.toMillis(1)));
                    break;
                case "ambient":
                    // The lowbit and burnin flags are found anywhere in the step text, and any
                    // word other than on turns ambient off.
                    host.ambient(words[1].equals("on"), step.contains("lowbit"), step.contains("burnin"));
                    break;
                case "settings":
                    ActivityController<? extends Activity> settings = host.openSettings();
                    // The screen is saved before the click and takes a number of its own, so after
                    // start (00) a settings step saves 01 here and its report saves 02.
                    saveScreen(settings.get(), folder, ++number, "settings");
                    // The list's first child holds the rows, so words[1] is a zero-based row
                    // index.
                    ViewGroup rows = (ViewGroup) ((ViewGroup) settings.get().findViewById(R.id.config_list_listview)).getChildAt(0);
                    rows.getChildAt(Integer.parseInt(words[1])).performClick();
                    // The activity is torn down only if the click made it finish.
                    host.closeIfFinishing(settings);
                    break;
                case "dismiss":
                    // This expects the face to have started an activity; with none, alarm is null
                    // and the next line throws.
                    ActivityController<? extends Activity> alarm = host.launchStartedActivity();
                    saveScreen(alarm.get(), folder, ++number, "alarm screen");
                    // The first Button found depth-first in the window is the one clicked.
                    findButton(alarm.get().getWindow().getDecorView()).performClick();
                    host.closeIfFinishing(alarm);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown step: " + step);
            }
            report(host, ++number, step.trim(), folder);
        }
        host.destroy();
    }

    private static void saveScreen(Activity activity, File folder, int number, String what) throws Exception {
        // %02d pads to two digits, so 3 gives 03.png.
        File file = WearHost.savePng(WearHost.screenshot(activity), new File(folder, String.format("%02d.png", number)));
        System.out.printf("%-28s frame %s%n", "  " + what, file.getPath());
    }

    /**
     * A view that is itself a Button wins; otherwise children are searched in order and the first
     * match returned, or null if none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private static void report(WearHost<? extends WatchFaceBaseTimer> host, int number, String step, File folder)
            throws Exception {
        File file = WearHost.savePng(host.frame(), new File(folder, String.format("%02d.png", number)));
        TimerTimeKeeper keeper = host.face.mTimeKeeper;
        // Time left is cut to whole seconds and then split, so 125 s prints as 2:05.
        long remaining = TimeUnit.MILLISECONDS.toSeconds(keeper.getTimerRemainingMillis());
        System.out.printf("%-28s timer %-8s %3d:%02d left  frame %s%n", step, keeper.getCurrentState(),
                remaining / 60, remaining % 60, file.getPath());
    }
}
