/*
 * Wraps a SharedPreferences file kept in static fields, so every caller shares one current file.
 * Each keyed helper first calls init with its own file name, which swaps sPrefs to that file, and
 * then reads or writes through the generic getters and setters. Those generic methods therefore
 * act on whichever file the latest init selected, so calling them directly needs a matching init
 * beforehand. Writes go through commit, which stores the change before returning.
 */
package com.welnolor.shark.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesMgr {

    private static Context context;
    private static SharedPreferences sPrefs;

    /**
     * PERSON_INFO names the file holding the login token and the first-entry flag; the other
     * constants each name one file per dialogue mapping, keyed by playId.
     */
    public static String fileName, PERSON_INFO = "person_info";

    public static String DIALOGUE_INDICATOR_MAPPING = "dialogue_indicator_mapping";

    public static String DIALOGUE_HAS_FINISHED_MAPPING = "dialogue_has_finished_mapping";

    public static String DIALOGUE_LAST_UPDATE_MAPPING = "dialogue_last_update_mapping";

    public static String DIALOGUE_UPDATE_TIME_MAPPING = "dialogue_update_time_mapping";

    /**
     * The constructor exists only for its side effect of setting the static fields; init discards
     * the instance itself.
     */
    private SharedPreferencesMgr(Context context, String fileName) {
        SharedPreferencesMgr.context = context;
        sPrefs = SharedPreferencesMgr.context.getSharedPreferences(fileName, Context.MODE_APPEND);
    }

    public static void init(Context context,String fileName) {
       new SharedPreferencesMgr(context, fileName);
    }

    /**
     * 初始化系统配置文件
     *
     * @param context
     */
    public static void initSystemConfig(Context context) {
        init(context, "system.config");
    }

    /**
     * 获取int
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public static int getInt(String key, int defaultValue) {
        // Needs an earlier init: like getBoolean and the int, boolean and long setters, this has
        // no null check, so a null sPrefs throws a NullPointerException.
        return sPrefs.getInt(key, defaultValue);
    }

    /**
     * 设置int
     *
     * @param key
     * @param value
     */
    public static void setInt(String key, int value) {
        sPrefs.edit().putInt(key, value).commit();
    }

    /**
     * 通过key获取boolean
     *
     * @param key SharedPreference-- key
     * @return
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return sPrefs.getBoolean(key, defaultValue);
    }

    /**
     * 设置boolean
     *
     * @param key   SharedPreference-- key
     * @param value SharedPreference-- value
     */
    public static void setBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).commit();
    }

    /**
     * 通过key获取string
     *
     * @param key          SharedPreference-- key
     * @param defaultvalue 默认值
     * @return
     */
    public static String getString(String key, String defaultvalue) {
        // Falls back to the default when no file has been initialised yet.
        return sPrefs != null ? sPrefs.getString(key, defaultvalue) : defaultvalue;
    }

    /**
     * 设置string
     *
     * @param key   SharedPreference-- key
     * @param value SharedPreference-- value
     */
    public static void setString(String key, String value) {
        // Before any init the write is skipped without notice.
        if (sPrefs != null) {
            sPrefs.edit().putString(key, value).commit();
        }
    }

    /**
     * 设置long
     *
     * @param key   SharedPreference-- key
     * @param value SharedPreference-- value
     */
    public static void setLong(String key, long value) {
        sPrefs.edit().putLong(key, value).commit();
    }

    /**
     * 通过key获取long
     *
     * @param key          SharedPreference-- key
     * @param defaultvalue 默认值
     */
    public static long getLong(String key, long defaultvalue) {
        return sPrefs != null ? sPrefs.getLong(key, defaultvalue) : defaultvalue;
    }

    /**
     * 清除所有数据
     */
    public static void clearAll() {
        if (sPrefs != null) {
            // Clears only the file selected by the latest init, not every mapping file.
            sPrefs.edit().clear().commit();
        }
    }

    /**
     * The token lives under the key "token" in the person_info file and reads as an empty string
     * when absent.
     */
    public static String getToken(Context context) {
        init(context, PERSON_INFO);
        return getString("token", "");
    }

    public static String setToken(Context context,String token) {
        init(context, PERSON_INFO);
        setString("token", token);
        return token;
    }

    public static int getDialogueIndicatorMapping(Context context, String playId) {
        // The default -1 means nothing read yet; it is the lowest value
        // DialogueUtil.calculateCurrentIndicatorPercentage accepts, and there it yields 0.
        return getDialogueIndicatorMapping(context, playId, -1);
    }

    public static int getDialogueIndicatorMapping(Context context, String playId, int defaultValue) {
        init(context, DIALOGUE_INDICATOR_MAPPING);

        return getInt(playId, defaultValue);
    }

    public static int setDialogueIndicatorMapping(Context context, String playId, int curIndicator) {
        init(context, DIALOGUE_INDICATOR_MAPPING);

        setInt(playId, curIndicator);

        return curIndicator;
    }

    public static boolean getDialogueHasFinishedMapping(Context context, String playId, boolean defaultValue) {
        init(context, DIALOGUE_HAS_FINISHED_MAPPING);

        return getBoolean(playId, defaultValue);
    }

    public static boolean setDialogueHasFinishedMapping(Context context, String playId, boolean hasFinished) {
        init(context, DIALOGUE_HAS_FINISHED_MAPPING);

        setBoolean(playId, hasFinished);

        return hasFinished;
    }

    /**
     * The last-update and update-time methods keep separate files keyed by playId;
     * DialogueUtil.hasDialogueModified reads the last-update one.
     */
    public static String setDialogueLastUpdateMapping(Context context, String playId, String lastUpdateTime) {
        init(context, DIALOGUE_LAST_UPDATE_MAPPING);

        setString(playId, lastUpdateTime);

        return lastUpdateTime;
    }

    public static String getDialogueLastUpdateMapping(Context context, String playId, String defaultValue) {
        init(context, DIALOGUE_LAST_UPDATE_MAPPING);

        return getString(playId, defaultValue);
    }


    public static void setDialogueUpdateTime(Context context, String playId, String lastUpdateTime) {
        init(context, DIALOGUE_UPDATE_TIME_MAPPING);

        setString(playId, lastUpdateTime);
    }

    public static String getDialogueUpdateTime(Context context, String playId, String defaultValue) {
        init(context, DIALOGUE_UPDATE_TIME_MAPPING);

        return getString(playId, defaultValue);
    }

    /**
     * Defaults to true, so it reports a first entry until setFirstIntoTask stores false; passing a
     * null Boolean to the setter throws on unboxing.
     */
    public static Boolean getFirstIntoTask(Context context){
        init(context, PERSON_INFO);
        return getBoolean("first_into_task", true);
    }
    public static void setFirstIntoTask(Context context, Boolean isFirst){
        init(context, PERSON_INFO);
        setBoolean("first_into_task", isFirst);
    }
}
