/*
 * Feedback conversation model: body is a list of time-stamped groups, each holding text or image
 * items. Counts, emptiness and error state are all derived from body, where a null body means a
 * failed load and an empty list means no data. The two addAll overloads merge another page,
 * appending at the end or inserting older groups in front. The image helpers flatten every image
 * item into one list and find an item's position in it, and needShowDate checks the age of the
 * last group.
 */
package com.torbedor.read.welriria.mine.entity;

import app.util.TimeUtils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PvFeedBackDetailData extends PvFeedBackData {

    public int code;
    public String msg;
    public ArrayList<DetailGroup> body;

    /**
     * One group of messages sharing a single timestamp, compared against the current time in
     * seconds by needShowDate.
     */
    public static final class DetailGroup {
        public long time;
        public ArrayList<DetailItem> items;
    }

    public static final class DetailItem {
        /**
         * 1:表示图片
         */
        public int type;
        public String text;
        public String imageUrl;
    }

    @Override
    public int getCode() {
        return 0;
    }

    /**
     * Sums the item counts over all groups, treating a null body or null items as zero, e.g.
     * groups with 2, null and 3 items give 5.
     */
    @Override
    public int getCount() {
        int count = 0;
        int groupCount = body == null ? 0 : body.size();
        for (int i = 0; i < groupCount; i++) {
            int itemCount = body.get(i).items == null ? 0 : body.get(i).items.size();
            count += itemCount;
        }
        return count;
    }

    @Override
    public List getList() {
        return body;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * A null body is not counted as empty; that case is reported by loadDataError instead.
     */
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

    /**
     * Appends the other page's groups after the existing ones, ignoring arguments of any other
     * type and pages whose body is null.
     */
    @Override
    public void addAll(Object pvFeedbackDetailData) {
        if (pvFeedbackDetailData instanceof PvFeedBackDetailData) {
            ArrayList<DetailGroup> temp = ((PvFeedBackDetailData) pvFeedbackDetailData).body;
            if (temp != null) {
                body.addAll(temp);
            }
        }
    }

    /**
     * Merges an earlier page in front of the current data, walking the incoming groups from last
     * to first so each one lands before the ones already placed.
     */
    @Override
    public void addAll(int addCount, Object resultData) {
        if (resultData instanceof PvFeedBackDetailData) {
            PvFeedBackDetailData feedbackResult = (PvFeedBackDetailData) resultData;

            if (feedbackResult.body != null) {

                for (int i = feedbackResult.body.size() - 1; i >= 0; i--) {


                    DetailGroup detailGroup = feedbackResult.body.get(i);
                    // Nothing is merged while the current body is empty, because there is no first
                    // group to compare timestamps with.
                    if (body.size() > 0 && detailGroup != null) {
                        //倒叙遍历
                        //是否是0的时间戳
                        if (detailGroup.time != body.get(0).time) {
                            // After an insert at index 0, body.get(0) becomes the new group, so
                            // later comparisons use it. For example, with body [G(t=100)],
                            // incoming [A(t=50), B(t=100)] and addCount 0, B's items are prepended
                            // to G, then A is inserted to give [A, G].
                            body.add(addCount, detailGroup);
                        } else {
                            // Same timestamp as the first group: instead of adding a duplicate
                            // group, the incoming items are prepended to that group's items,
                            // provided both lists are non-null.
                            if (body.get(0).items != null && detailGroup.items != null) {
                                body.get(0).items.addAll(0, detailGroup.items);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects every type 1 item in group and item order, using imageUrl or, when that is empty,
     * falling back to text; it returns null when body is null and an empty list when there are no
     * images.
     */
    public ArrayList<String> getImgList() {
        ArrayList<String> imgList = null;
        if (body != null) {
            imgList = new ArrayList<>();
            int groupCount = body == null ? 0 : body.size();
            for (int i = 0; i < groupCount; i++) {
                int itemCount = body.get(i).items == null ? 0 : body.get(i).items.size();
                for (int j = 0; j < itemCount; j++) {
                    if (body.get(i).items.get(j).type == 1) {
                        //图片
                        if (!TextUtils.isEmpty(body.get(i).items.get(j).imageUrl)) {
                            imgList.add(body.get(i).items.get(j).imageUrl);
                        } else if (!TextUtils.isEmpty(body.get(i).items.get(j).text)) {
                            imgList.add(body.get(i).items.get(j).text);
                        }
                    }
                }
            }
        }
        return imgList;
    }

    /**
     * Finds the item's position in getImgList by the same imageUrl-then-text key; it returns 0 for
     * a null item or one with both keys empty, and -1 when the key is not in the list.
     */
    public int getIndexOfImgList(DetailItem item) {
        int index = 0;
        if (item != null) {
            if (!TextUtils.isEmpty(item.imageUrl)) {
                index = getImgList().indexOf(item.imageUrl);
            } else if (!TextUtils.isEmpty(item.text)) {
                index = getImgList().indexOf(item.text);
            }
        }
        return index;
    }

    /**
     * Returns true when there is no data or when the last group is more than one day old.
     */
    public boolean needShowDate() {

        if ((body == null) || body.size() == 0) {
            return true;
        } else {
            long longTime = TimeUtils.currentTimeMillis() / 1000;
            long detailTime = body.get(body.size() - 1).time;
            // Both sides are in seconds, so the threshold is 86400; a last group stamped 90000
            // seconds before now shows a date, one stamped 3600 seconds before does not.
            if ((longTime - detailTime) > 24 * 60 * 60) {
                return true;
            } else {
                return false;
            }
        }
    }
}
