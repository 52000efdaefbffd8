/*
 * Feedback data model for an AI reply that carries code, msg and an empty AiBody, while every
 * override returns a fixed 0, null or false, or does nothing, so none of these answers ever
 * depends on the fields.
 */
package com.torbedor.read.welriria.mine.entity;

import java.util.List;

public class PvAiFeedBackDetailData extends PvFeedBackData {

    public int code;
    public String msg;
    public AiBody body;

    public static final class AiBody {

    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean loadDataError() {
        return false;
    }

    @Override
    public void addAll(Object pvAiFeedBackDetailData) {

    }

    @Override
    public void addAll(int addCount, Object pvAiFeedBackDetailData) {

    }
}
