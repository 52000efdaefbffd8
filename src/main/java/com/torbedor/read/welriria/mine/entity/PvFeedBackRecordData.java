/*
 * Feedback record list model: body holds groups of records, and getCount counts one extra row for
 * each non-empty group. A null body signals a load error, while an empty list means no records.
 * Only the single-argument addAll merges pages, and hasMore is always false.
 */
package com.torbedor.read.welriria.mine.entity;

import java.util.ArrayList;
import java.util.List;

public class PvFeedBackRecordData extends PvFeedBackData {

    public int code;
    public String msg;
    public ArrayList<RecordGroup> body;

    public static final class RecordGroup {
        public ArrayList<Object> items;

        /**
         * A group with 3 items counts as 4, while a null or empty group counts as 0, so empty
         * groups add no rows at all.
         */
        public int getItemCount() {
            return (items == null || items.size() <= 0) ? 0 : items.size() + 1;
        }
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public int getCount() {
        int count = 0;
        int groupCount = body == null ? 0 : body.size();
        for (int i = 0; i < groupCount; i++) {
            count += body.get(i).getItemCount();
        }
        return count;
    }

    @Override
    public List getList() {
        return body;
    }

    /**
     * Always false, whatever the inherited hasMore field holds.
     */
    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        if (body != null && body.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean loadDataError() {
        return (body == null) ? true : false;
    }

    @Override
    public void addAll(Object feedbackRecordResult) {
        if (feedbackRecordResult instanceof PvFeedBackRecordData) {
            ArrayList<RecordGroup> temp = ((PvFeedBackRecordData) feedbackRecordResult).body;
            if (temp != null) {
                body.addAll(temp);
            }
        }
    }

    /**
     * Does nothing, so records can only be appended after the existing ones.
     */
    @Override
    public void addAll(int addCount, Object tData) {

    }
}
