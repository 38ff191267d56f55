/*
 * Calls a completion callback repeatedly on the thread that built the helper. A java.util.Timer
 * fires on its own thread, and each tick is posted through a Handler so the callback runs on the
 * constructor's Looper. startMoveTimer waits delay ms and then fires every period ms, and
 * stopMoveTimer cancels both the task and the timer.
 */
package com.draritia.android.shiptrax.utils;

import android.os.Handler;

import com.draritia.android.shiptrax.interfaces.IProcessComplete;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {
    private Timer moveTimer;
    private TimerTask moveTask;
    private Handler mHandler;
    private int period;
    private int delay;
    private IProcessComplete processComplete;

    public TimerHelper(IProcessComplete proc, int delay, int period) {
        this.period = period;
        this.delay = delay;
        this.processComplete = proc;

        // The Handler binds to the constructing thread's Looper, so the helper must be built on a
        // thread that has one.
        mHandler = new Handler();
    }

    public void startMoveTimer() {
        Logger.debug("RB", "Move timer commenced @ 1000 msec");
        moveTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        processComplete.onProcessComplete();
                    }
                });
            }
        };
        // A new Timer is made on each start because a cancelled Timer cannot schedule again.
        moveTimer = new Timer();
        moveTimer.schedule(moveTask, delay, period);
    }

    public void stopMoveTimer() {
        // moveTask serves as the running flag, so calling stop twice does nothing the second time.
        if (moveTask != null) {
            Logger.debug("RB", "Move timer paused");
            moveTask.cancel();
            moveTimer.cancel();
            moveTask = null;
        }
    }
}
