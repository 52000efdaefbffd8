package com.torbedor.read.welriria.thradpool;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A work queue that hands out the newest element first: offer puts it at the head.
 */
public class PvLifoLinkedBlockingDeque<E> extends LinkedBlockingDeque<E> {
    @Override
    public boolean offer(E e) {
        return offerFirst(e);
    }
}
