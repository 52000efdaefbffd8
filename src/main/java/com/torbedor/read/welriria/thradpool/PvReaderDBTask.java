package com.torbedor.read.welriria.thradpool;

/**
 * A database task, at normal priority.
 */
public class PvReaderDBTask extends PvAbReaderTask {
    public PvReaderDBTask(Runnable runnable) {
        super(runnable, PRIORITY_NORMAL);
    }
}
