/*
 * Translates the message type of an interactive pop-up shown during course playback from its key
 * string into a Chinese display name. The @StringDef annotations only guide lint and do not
 * restrict values at runtime. getClazzPlayDialogTypeNameByKey performs the real mapping with a
 * switch and treats any unknown key as a text message.
 */
package com.welnolor.shark.enumset;

import android.support.annotation.StringDef;
import android.util.Log;

/**
 * @Description: 课程播放互动弹屏类型 对应的枚举数据集
 */
public class ClazzPlayDialogTypeEnum {
    //<editor-fold desc="常量">
    public static final String TAG = ClazzPlayDialogTypeEnum.class.getSimpleName();

    /**
     * 音频消息
     */
    public static final String CLAZZ_PLAY_DIALOG_TYPE_KEY__AUDIO = "AUDIO";

    /**
     * 图片消息
     */
    public static final String CLAZZ_PLAY_DIALOG_TYPE_KEY__IMAGE = "IMAGE";

    /**
     * 视频消息
     */
    public static final String CLAZZ_PLAY_DIALOG_TYPE_KEY__VIDEO = "VIDEO";

    /**
     * 文本消息
     */
    public static final String CLAZZ_PLAY_DIALOG_TYPE_KEY__TEXT = "TEXT";


    /**
     * 音频消息
     */
    public static final String CLAZZ_PLAY_DIALOG_TYPE_NAME__AUDIO = "音频消息";

    /**
     * 图片消息
     */
    public static final String CLAZZ_PLAY_DIALOG_TYPE_NAME__IMAGE = "图片消息";

    /**
     * 视频消息
     */
    public static final String CLAZZ_PLAY_DIALOG_TYPE_NAME__VIDEO = "视频消息";

    /**
     * 文本消息
     */
    public static final String CLAZZ_PLAY_DIALOG_TYPE_NAME__TEXT = "文本消息";

    //</editor-fold>

    //<editor-fold desc="注解">

    /**
     * 音频消息
     * <p>
     * 图片消息
     * <p>
     * 视频消息
     * <p>
     * 文本消息
     */
    @StringDef({CLAZZ_PLAY_DIALOG_TYPE_KEY__AUDIO, CLAZZ_PLAY_DIALOG_TYPE_KEY__IMAGE,
            CLAZZ_PLAY_DIALOG_TYPE_KEY__VIDEO, CLAZZ_PLAY_DIALOG_TYPE_KEY__TEXT})
    public @interface ClazzPlayDialogTypeKey {

    }

    /**
     * Marks return values so lint can check that the lookup hands back one of the four display
     * names and nothing else.
     */
    @StringDef({CLAZZ_PLAY_DIALOG_TYPE_NAME__AUDIO, CLAZZ_PLAY_DIALOG_TYPE_NAME__IMAGE,
            CLAZZ_PLAY_DIALOG_TYPE_NAME__VIDEO, CLAZZ_PLAY_DIALOG_TYPE_NAME__TEXT})
    public @interface ClazzPlayDialogTypeName {

    }
    //</editor-fold>

    //<editor-fold desc="常量有关">

    //<editor-fold desc="对外相关">

    //<editor-fold desc="获取">

    /**
     * 通过关键字,获取所对应的全局名称
     *
     * @param typeKeyVal : 类型关键字
     * @return name
     */
    @ClazzPlayDialogTypeName
    public static String getClazzPlayDialogTypeNameByKey(@ClazzPlayDialogTypeKey String typeKeyVal) {
        @ClazzPlayDialogTypeName String tempName;

        // Matching is exact and case-sensitive, and because this is a String switch, a null key
        // throws NullPointerException before any case is tested.
        switch (typeKeyVal) {
            case CLAZZ_PLAY_DIALOG_TYPE_KEY__AUDIO:
                tempName = CLAZZ_PLAY_DIALOG_TYPE_NAME__AUDIO;
                break;
            case CLAZZ_PLAY_DIALOG_TYPE_KEY__IMAGE:
                tempName = CLAZZ_PLAY_DIALOG_TYPE_NAME__IMAGE;
                break;
            case CLAZZ_PLAY_DIALOG_TYPE_KEY__VIDEO:
                tempName = CLAZZ_PLAY_DIALOG_TYPE_NAME__VIDEO;
                break;
            case CLAZZ_PLAY_DIALOG_TYPE_KEY__TEXT:
                tempName = CLAZZ_PLAY_DIALOG_TYPE_NAME__TEXT;
                break;
            // An unexpected key such as "GIF" is logged and shown as a text message, so an unknown
            // type falls back to the text name instead of failing.
            default:
                Log.e(TAG, "Can not identifying current KeyVal: " + typeKeyVal);
                tempName = CLAZZ_PLAY_DIALOG_TYPE_NAME__TEXT;
                break;
        }

        return tempName;
    }
    //</editor-fold>

    //</editor-fold>

    //</editor-fold>
}
