package com.torbedor.read.welriria.thradpool;

/**
 * A local (file) task, at normal priority.
 */
public class PvReaderIOTask extends PvAbReaderTask {
    public PvReaderIOTask(Runnable runnable) {
        super(runnable, PRIORITY_NORMAL);
    }
}
