package com.torbedor.read.welriria.thradpool;

/**
 * A network task, at normal priority.
 */
public class PvReaderNetTask extends PvAbReaderTask {
    public PvReaderNetTask(Runnable runnable) {
        super(runnable, PRIORITY_NORMAL);
    }
}
