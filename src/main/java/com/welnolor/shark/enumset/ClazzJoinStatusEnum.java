/*
 * Maps course enrollment status keys, held as plain strings, to their Chinese display names, and
 * decides whether a key counts as purchased. Two @StringDef annotations group the key and name
 * constants so lint can flag arguments outside each set, but at runtime any string still gets
 * through. getClazzJoinStatusNameByKey switches over the seven keys and falls back to the paying
 * name for anything else. hasPurchased instead tests membership in a fixed three-key set.
 */
package com.welnolor.shark.enumset;

import android.support.annotation.StringDef;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * @Description: 课程报名者状态对应的枚举数据集
 */
public class ClazzJoinStatusEnum {
    //<editor-fold desc="常量">
    public static final String TAG = ClazzJoinStatusEnum.class.getSimpleName();

    /**
     * Keys are matched by exact, case-sensitive equality both in the switch and in hasPurchased,
     * so editing one of these values changes which inputs are recognised in both places.
     */
    public static final String CLAZZ_JOIN_STATUS_KEY__INVITATION = "INVITATION"; //邀请中

    public static final String CLAZZ_JOIN_STATUS_KEY__PENDING = "PENDING"; //待审核

    public static final String CLAZZ_JOIN_STATUS_KEY__PAYING = "PAYING"; //待支付

    public static final String CLAZZ_JOIN_STATUS_KEY__WAITENTER = "WAITENTER";  //待确认

    public static final String CLAZZ_JOIN_STATUS_KEY__PROCESSING = "PROCESSING"; //进行中

    public static final String CLAZZ_JOIN_STATUS_KEY__CANCELE = "CANCELE"; //已取消

    public static final String CLAZZ_JOIN_STATUS_KEY__CLOSE = "CLOSE"; //关闭

    /**
     * 邀请中
     */
    public static final String CLAZZ_JOIN_STATUS_NAME__INVITATION = "邀请中";
    /**
     * 待审核
     */
    public static final String CLAZZ_JOIN_STATUS_NAME__PENDING = "待审核";
    /**
     * 待支付
     */
    public static final String CLAZZ_JOIN_STATUS_NAME__PAYING = "待支付\uFE0F";
    /**
     * 待确认
     */
    public static final String CLAZZ_JOIN_STATUS_NAME__WAITENTER = "待确认";
    /**
     * 进行中
     */
    public static final String CLAZZ_JOIN_STATUS_NAME__PROCESSING = "进行中";
    /**
     * 已取消
     */
    public static final String CLAZZ_JOIN_STATUS_NAME__CANCELE = "已取消";
    /**
     * 关闭
     */
    public static final String CLAZZ_JOIN_STATUS_NAME__CLOSE = "关闭";
    //</editor-fold>

    //<editor-fold desc="注解">

    /**
     * 邀请中
     * <p>
     * 待审核
     * <p>
     * 待支付
     * <p>
     * 待确认
     * <p>
     * 进行中
     * <p>
     * 已取消
     * <p>
     * 关闭
     */
    @StringDef({CLAZZ_JOIN_STATUS_KEY__INVITATION, CLAZZ_JOIN_STATUS_KEY__PENDING, CLAZZ_JOIN_STATUS_KEY__PAYING,
            CLAZZ_JOIN_STATUS_KEY__WAITENTER, CLAZZ_JOIN_STATUS_KEY__PROCESSING, CLAZZ_JOIN_STATUS_KEY__CANCELE,
            CLAZZ_JOIN_STATUS_KEY__CLOSE})
    public @interface ClazzJoinStatusKey {

    }
    //</editor-fold>

    //<editor-fold desc="常量有关">

    @StringDef({CLAZZ_JOIN_STATUS_NAME__INVITATION, CLAZZ_JOIN_STATUS_NAME__PENDING, CLAZZ_JOIN_STATUS_NAME__PAYING,
            CLAZZ_JOIN_STATUS_NAME__WAITENTER, CLAZZ_JOIN_STATUS_NAME__PROCESSING, CLAZZ_JOIN_STATUS_NAME__CANCELE,
            CLAZZ_JOIN_STATUS_NAME__CLOSE})
    public @interface ClazzJoinStatusName{

    }
    //</editor-fold>

    //<editor-fold desc="对外相关">

    //<editor-fold desc="获取">


    /**
     * 通过关键字,获取所对应的全局名称
     *
     * @param statusKeyVal : 状态关键字
     * @return name
     */
    @ClazzJoinStatusName
    public static String getClazzJoinStatusNameByKey(@ClazzJoinStatusKey String statusKeyVal) {
        @ClazzJoinStatusName String tempName;

        // A switch on a String calls hashCode on the key first, so a null key throws
        // NullPointerException here instead of reaching the default branch.
        switch (statusKeyVal) {
            case CLAZZ_JOIN_STATUS_KEY__INVITATION:
                tempName = CLAZZ_JOIN_STATUS_NAME__INVITATION;
                break;
            case CLAZZ_JOIN_STATUS_KEY__PENDING:
                tempName = CLAZZ_JOIN_STATUS_NAME__PENDING;
                break;
            case CLAZZ_JOIN_STATUS_KEY__PAYING:
                tempName = CLAZZ_JOIN_STATUS_NAME__PAYING;
                break;
            case CLAZZ_JOIN_STATUS_KEY__WAITENTER:
                tempName = CLAZZ_JOIN_STATUS_NAME__WAITENTER;
                break;
            case CLAZZ_JOIN_STATUS_KEY__PROCESSING:
                tempName = CLAZZ_JOIN_STATUS_NAME__PROCESSING;
                break;
            case CLAZZ_JOIN_STATUS_KEY__CANCELE:
                tempName = CLAZZ_JOIN_STATUS_NAME__CANCELE;
                break;
            case CLAZZ_JOIN_STATUS_KEY__CLOSE:
                tempName = CLAZZ_JOIN_STATUS_NAME__CLOSE;
                break;
            // An unrecognised key, such as lowercase "pending", is logged and mapped to the paying
            // name rather than rejected. A caller therefore cannot tell this fallback apart from a
            // genuine PAYING status by the returned name.
            default:
                Log.e(TAG, "Can not identifying current KeyVal: " + statusKeyVal);
                tempName = CLAZZ_JOIN_STATUS_NAME__PAYING;
                break;
        }

        return tempName;
    }
    //</editor-fold>

    //<editor-fold desc="判断">

    /**
     * 取当前关键字,实际是否已购买
     *
     * @param clazzJoinStatusKeyVal : 状态关键字
     * @return true : 已购买
     * <p>
     * false: 未购买
     */
    public static boolean hasPurchased(@ClazzJoinStatusEnum.ClazzJoinStatusKey String clazzJoinStatusKeyVal) {
        // Only CLOSE, PROCESSING and WAITENTER count as purchased, while INVITATION, PENDING,
        // PAYING and CANCELE do not. For example, hasPurchased("CLOSE") is true and
        // hasPurchased("PAYING") is false.
        final @ClazzJoinStatusKey String[] tempPurchasedArray =
                {CLAZZ_JOIN_STATUS_KEY__CLOSE, CLAZZ_JOIN_STATUS_KEY__PROCESSING, CLAZZ_JOIN_STATUS_KEY__WAITENTER};
        // The array is rebuilt on every call, and Arrays.asList wraps it as a fixed-size list so
        // that contains can compare with equals.
        List<String> tempPurchasedArrayList = Arrays.asList(tempPurchasedArray);
        // contains compares with equals and tolerates null, so a null key returns false here
        // rather than throwing as the name lookup does.
        return tempPurchasedArrayList.contains(clazzJoinStatusKeyVal);
    }
    //</editor-fold>

    //</editor-fold>
}
