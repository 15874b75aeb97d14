package com.zhangkun.core.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs run() on a timer thread; subclasses put their work in run() and call super.run().
 */
public class TimerUtil {
    private Timer mTimer;

    public void run() {
        LogUtil.d("TimerUtil", "tick");
    }

    public void start(long delay, long period) {
        // This is a daemon timer. Each start makes a new one, and cancel stops only the newest.
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The work runs on the timer's thread, not the UI thread.
                TimerUtil.this.run();
            }
        }, delay, period);
    }

    public void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
