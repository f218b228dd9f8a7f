/*
 * Maps course material type keys to short Chinese display names. The AUDIO, IMAGE and VIDEO keys
 * use the same strings as the pop-up type keys, but FILE takes the place of TEXT. The @StringDef
 * groups only inform lint, and getMaterialTypeNameByKey resolves names at runtime, falling back to
 * the file name for any other key.
 */
package com.welnolor.shark.enumset;

import android.support.annotation.StringDef;
import android.util.Log;

/**
 * @Description: 课程资料类型 对应的枚举数据集
 */
public class MaterialTypeEnum {
    //<editor-fold desc="常量">
    public static final String TAG = MaterialTypeEnum.class.getSimpleName();

    /**
     * 音频
     */
    public static final String MATERIAL_TYPE_KEY__AUDIO = "AUDIO";

    /**
     * 图片
     */
    public static final String MATERIAL_TYPE_KEY__IMAGE = "IMAGE";

    /**
     * 视频
     */
    public static final String MATERIAL_TYPE_KEY__VIDEO = "VIDEO";

    /**
     * 文件
     */
    public static final String MATERIAL_TYPE_KEY__FILE = "FILE";



    /**
     * 音频
     */
    public static final String MATERIAL_TYPE_NAME__AUDIO = "音频";

    /**
     * 图片
     */
    public static final String MATERIAL_TYPE_NAME__IMAGE = "图片";

    /**
     * 视频
     */
    public static final String MATERIAL_TYPE_NAME__VIDEO = "视频";

    /**
     * 文件
     */
    public static final String MATERIAL_TYPE_NAME__FILE = "文件";
    //</editor-fold>

    //<editor-fold desc="注解">

    /**
     * 音频
     * <p>
     * 图片
     * <p>
     * 视频
     * <p>
     * 文件
     */
    @StringDef({MATERIAL_TYPE_KEY__AUDIO, MATERIAL_TYPE_KEY__IMAGE,
            MATERIAL_TYPE_KEY__VIDEO, MATERIAL_TYPE_KEY__FILE})
    public @interface MaterialTypeKey {

    }

    /**
     * Lets lint confirm that the lookup returns only one of the four material names.
     */
    @StringDef({MATERIAL_TYPE_NAME__AUDIO, MATERIAL_TYPE_NAME__IMAGE,
            MATERIAL_TYPE_NAME__VIDEO, MATERIAL_TYPE_NAME__FILE})
    public @interface MaterialTypeName{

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
    @MaterialTypeName
    public static String getMaterialTypeNameByKey(@MaterialTypeKey String typeKeyVal) {
        @MaterialTypeName String tempName;

        // A String switch compares keys exactly and case-sensitively, and it throws
        // NullPointerException on a null key.
        switch (typeKeyVal) {
            case MATERIAL_TYPE_KEY__AUDIO:
                tempName = MATERIAL_TYPE_NAME__AUDIO;
                break;
            case MATERIAL_TYPE_KEY__IMAGE:
                tempName = MATERIAL_TYPE_NAME__IMAGE;
                break;
            case MATERIAL_TYPE_KEY__VIDEO:
                tempName = MATERIAL_TYPE_NAME__VIDEO;
                break;
            case MATERIAL_TYPE_KEY__FILE:
                tempName = MATERIAL_TYPE_NAME__FILE;
                break;
            // Any key outside the four, such as "TEXT", is logged and shown as a file, so
            // unrecognised materials fall back to the most generic label instead of raising an
            // error.
            default:
                Log.e(TAG, "Can not identifying current KeyVal: " + typeKeyVal);
                tempName = MATERIAL_TYPE_NAME__FILE;
                break;
        }

        return tempName;
    }
    //</editor-fold>

    //</editor-fold>

    //</editor-fold>
}
