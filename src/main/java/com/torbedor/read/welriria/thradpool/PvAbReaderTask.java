package com.torbedor.read.welriria.thradpool;

/**
 * A task for ReaderTaskHandler: runs its runnable. Priority goes from 1 (lowest) up; the
 * priority pools take queued tasks highest priority first.
 */
public abstract class PvAbReaderTask implements Runnable, Comparable<PvAbReaderTask> {
    public static final int PRIORITY_NORMAL = 3;

    private final Runnable runnable;
    private final int priority;

    protected PvAbReaderTask(Runnable runnable, int priority) {
        this.runnable = runnable;
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public void run() {
        runnable.run();
    }

    @Override
    public int compareTo(PvAbReaderTask other) {
        return Integer.compare(other.priority, priority);
    }
}
