package com.torbedor.read.welriria.thradpool;

import app.executor.ReaderTaskHandler;

/**
 * Holds a delayed network or local task on a handler; when the delay is over it hands the task
 * to ReaderTaskHandler's pools.
 */
public class PvReaderDelayTaskWrapper implements Runnable {
    private final PvAbReaderTask task;

    public PvReaderDelayTaskWrapper(PvAbReaderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ReaderTaskHandler.post(task);
    }
}
