package com.torbedor.read.welriria.thradpool;

/**
 * A short task, at normal priority.
 */
public class PvReaderShortTask extends PvAbReaderTask {
    public PvReaderShortTask(Runnable runnable) {
        super(runnable, PRIORITY_NORMAL);
    }
}
