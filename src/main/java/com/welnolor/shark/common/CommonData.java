/*
 * Keeps one process-wide, mutable list of class IDs in a static field and mirrors it into push
 * tags through JPushUtils. Adding IDs appends to the list and can then push tags: the single-ID
 * form replaces the tag set with the whole list, while the list form adds only the new IDs.
 * updateClazzIds swaps the list without touching tags. Duplicate IDs stay in the list but collapse
 * when copied into a HashSet for tagging.
 */
package com.welnolor.shark.common;

import com.welnolor.shark.bean.ClazzInfo;
import com.welnolor.shark.util.JPushUtils;
import com.welnolor.shark.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommonData {

    public static final String TAG = CommonData.class.getSimpleName();

    public static List<String> overallClazzIds = new ArrayList<>();

    //每个班级ID对应一个推送tag

    public static void addClazzId(String newClazzId, boolean needRefreshTags) {
        overallClazzIds.add(newClazzId);
        if (needRefreshTags) {
            refreshJPushTagsWithNewClazzIds();
        }
    }

    public static void addClazzId(List<String> newClazzIds, boolean needRefreshTags) {
        overallClazzIds.addAll(newClazzIds);
        if (needRefreshTags) {
            Set<String> tags = new HashSet<>(newClazzIds);
            JPushUtils.addTags(tags);
        }
    }

    public static void updateClazzIds(List<String> newClazzIdList) {
        if (newClazzIdList == null) {
            Logger.e(TAG, "State Wrong, null clazzids");
            return;
        }
        // Stores the caller's list itself rather than a copy, so later changes to that list show
        // up here too.
        overallClazzIds = newClazzIdList;
    }

    public static void resetClazzIds() {
        overallClazzIds.clear();
    }

    public static void refreshJPushTagsWithNewClazzIds() {
        Set<String> tags = new HashSet<>(overallClazzIds);
        JPushUtils.updateTags(tags);
    }

    /**
     * Rebuilds the list from each ClazzInfo id and then replaces all tags. An empty originData
     * clears the list and passes an empty set to updateTags.
     */
    public static void updateClazzIdsWithOriginData(List<ClazzInfo> originData) {
        CommonData.resetClazzIds();
        for (int i = 0; i < originData.size(); i++) {
            CommonData.overallClazzIds.add(originData.get(i).getId());
        }
        refreshJPushTagsWithNewClazzIds();
    }

}
