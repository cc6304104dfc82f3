/*
 * Runs the task once, delayMillis after the first of a burst of schedule() calls; calls made while
 * a run is pending are ignored, and the task runs on the instance's own Timer thread.
 */
package com.example.threelibrary.util;

import java.util.Timer;
import java.util.TimerTask;

public class DebounceTimer {
    private boolean scheduled = false;
    private Runnable task;
    private Timer timer;
    private Long delayMillis;

    public DebounceTimer(Runnable task, Long delayMillis) {
        this.task = task;
        this.delayMillis = delayMillis;
        timer = new Timer();
    }

    public static DebounceTimer create(Runnable task, Long delayMillis) {
        return new DebounceTimer(task, delayMillis);
    }

    public void schedule() {
        if (!scheduled) {
            scheduled = true;
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   // Reset before the task runs, so a schedule() made while the
                                   // task is running arms a new delayed run instead of being
                                   // dropped.
                                   scheduled = false;
                                   task.run();
                               }
                           },
                    delayMillis);
        }
    }
}
