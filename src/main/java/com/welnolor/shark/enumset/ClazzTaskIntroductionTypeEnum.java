/*
 * Converts course task introduction type keys into their Chinese display labels. The key and name
 * constants are each grouped under a @StringDef annotation so lint can check values passed to and
 * returned from the lookup. getClazzTaskIntroductionTypeNameByKey switches over the five keys and
 * sends anything unrecognised to the "other" label, which is also the label of the real OTHER key.
 */
package com.welnolor.shark.enumset;

import android.support.annotation.StringDef;
import android.util.Log;

/**
 * @Description: 课程任务介绍类型 对应的枚举数据集
 */
public class ClazzTaskIntroductionTypeEnum {
    //<editor-fold desc="常量">
    public static final String TAG = ClazzTaskIntroductionTypeEnum.class.getSimpleName();

    /**
     * 笃师问答
     */
    public static final String CLAZZ_TASK_INTRODUCTION_TYPE_KEY__TEACHER_QA = "TEACHER_QA";

    /**
     * 笃师碎碎念
     */
    public static final String CLAZZ_TASK_INTRODUCTION_TYPE_KEY__TEACHER_NAG = "TEACHER_NAG";

    /**
     * 任务描述
     */
    public static final String CLAZZ_TASK_INTRODUCTION_TYPE_KEY__TASK_DESCRIPTION = "TASK_DESCRIPTION";

    /**
     * 特别通知
     */
    public static final String CLAZZ_TASK_INTRODUCTION_TYPE_KEY__SPECIAL_NOTIFICATION = "SPECIAL_NOTIFICATION";

    /**
     * 其他
     */
    public static final String CLAZZ_TASK_INTRODUCTION_TYPE_KEY__OTHER = "OTHER";



    /**
     * 笃师问答
     */
    public static final String CLAZZ_TASK_INTRODUCTION_TYPE_NAME__TEACHER_QA = "笃师问答";

    /**
     * 笃师碎碎念
     */
    public static final String CLAZZ_TASK_INTRODUCTION_TYPE_NAME__TEACHER_NAG = "笃师碎碎念";

    /**
     * 任务描述
     */
    public static final String CLAZZ_TASK_INTRODUCTION_TYPE_NAME__TASK_DESCRIPTION = "任务描述";

    /**
     * 特别通知
     */
    public static final String CLAZZ_TASK_INTRODUCTION_TYPE_NAME__SPECIAL_NOTIFICATION = "特别通知";

    /**
     * 其他
     */
    public static final String CLAZZ_TASK_INTRODUCTION_TYPE_NAME__OTHER = "其他";

    //</editor-fold>

    //<editor-fold desc="注解">

    /**
     * 笃师问答
     * <p>
     * 笃师碎碎念
     * <p>
     * 任务描述
     * <p>
     * 特别通知
     * <p>
     * 其他
     */
    @StringDef({CLAZZ_TASK_INTRODUCTION_TYPE_KEY__TEACHER_QA, CLAZZ_TASK_INTRODUCTION_TYPE_KEY__TEACHER_NAG,
            CLAZZ_TASK_INTRODUCTION_TYPE_KEY__TASK_DESCRIPTION, CLAZZ_TASK_INTRODUCTION_TYPE_KEY__SPECIAL_NOTIFICATION,
            CLAZZ_TASK_INTRODUCTION_TYPE_KEY__OTHER})
    public @interface ClazzTaskIntroductionTypeKey {

    }

    /**
     * Annotates the lookup's return value so that lint accepts only these five label strings as
     * its result.
     */
    @StringDef({CLAZZ_TASK_INTRODUCTION_TYPE_NAME__TEACHER_QA, CLAZZ_TASK_INTRODUCTION_TYPE_NAME__TEACHER_NAG,
            CLAZZ_TASK_INTRODUCTION_TYPE_NAME__TASK_DESCRIPTION, CLAZZ_TASK_INTRODUCTION_TYPE_NAME__SPECIAL_NOTIFICATION,
            CLAZZ_TASK_INTRODUCTION_TYPE_NAME__OTHER})

    public @interface ClazzTaskIntroductionTypeName {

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
    @ClazzTaskIntroductionTypeName
    public static String getClazzTaskIntroductionTypeNameByKey(@ClazzTaskIntroductionTypeKey String typeKeyVal) {
        @ClazzTaskIntroductionTypeName String tempName;

        // Matching is exact and case-sensitive, and a null key makes the String switch throw
        // NullPointerException rather than fall to the default branch.
        switch (typeKeyVal) {
            case CLAZZ_TASK_INTRODUCTION_TYPE_KEY__TEACHER_QA:
                tempName = CLAZZ_TASK_INTRODUCTION_TYPE_NAME__TEACHER_QA;
                break;
            case CLAZZ_TASK_INTRODUCTION_TYPE_KEY__TEACHER_NAG:
                tempName = CLAZZ_TASK_INTRODUCTION_TYPE_NAME__TEACHER_NAG;
                break;
            case CLAZZ_TASK_INTRODUCTION_TYPE_KEY__TASK_DESCRIPTION:
                tempName = CLAZZ_TASK_INTRODUCTION_TYPE_NAME__TASK_DESCRIPTION;
                break;
            case CLAZZ_TASK_INTRODUCTION_TYPE_KEY__SPECIAL_NOTIFICATION:
                tempName = CLAZZ_TASK_INTRODUCTION_TYPE_NAME__SPECIAL_NOTIFICATION;
                break;
            case CLAZZ_TASK_INTRODUCTION_TYPE_KEY__OTHER:
                tempName = CLAZZ_TASK_INTRODUCTION_TYPE_NAME__OTHER;
                break;
            // An unknown key, for example "NOTICE", is logged and labelled the same as OTHER. Once
            // mapped, an unrecognised type and a genuine OTHER entry yield identical text and
            // cannot be told apart.
            default:
                Log.e(TAG, "Can not identifying current KeyVal: " + typeKeyVal);
                tempName = CLAZZ_TASK_INTRODUCTION_TYPE_NAME__OTHER;
                break;
        }

        return tempName;
    }
    //</editor-fold>

    //</editor-fold>

    //</editor-fold>
}
