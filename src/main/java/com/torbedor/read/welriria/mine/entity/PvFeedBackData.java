/*
 * Base type for paged feedback responses: it holds the paging state shared by all subclasses and
 * declares the accessors that callers use to count, list, check for emptiness or error, and merge
 * another page of type T.
 */
package com.torbedor.read.welriria.mine.entity;

import java.io.Serializable;
import java.util.List;

public abstract class PvFeedBackData<T> implements Serializable {

    /**
     * Paging starts at page 1 and assumes more data exists until a subclass or caller clears
     * hasMore.
     */
    public int page = 1;
    public boolean isCache;
    public boolean hasMore = true;
    public int style;

    public int addCount = 0;

    public abstract int getCode();

    public abstract int getCount();

    public abstract List getList();

    public abstract boolean hasMore();

    public abstract boolean isEmpty();

    public abstract boolean loadDataError();

    public abstract void addAll(T t);

    public abstract void addAll(int addCount,T t);

}
