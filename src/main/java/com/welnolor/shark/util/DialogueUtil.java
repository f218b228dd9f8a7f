/*
 * Converts a raw interaction detail into an ordered chat message list, turns a zero-based read
 * position into a progress fraction, and tells whether a dialogue's stored last-update time
 * differs from a new one. The list builder walks the sections in order. For each section it emits
 * one centered Text header and then one message per dialog, chosen by the dialog's type string.
 * The change check reads the per-play time through SharedPreferencesMgr, which switches its shared
 * preferences file to the last-update mapping on each call.
 */
package com.welnolor.shark.util;

import android.content.Context;

import com.welnolor.shark.bean.InteractionDetail;
import com.welnolor.shark.bean.messages.Audio;
import com.welnolor.shark.bean.messages.Image;
import com.welnolor.shark.bean.messages.Message;
import com.welnolor.shark.bean.messages.Text;
import com.welnolor.shark.bean.messages.Video;
import com.welnolor.shark.enumset.ClazzPlayDialogTypeEnum;
import com.welnolor.shark.enumset.ClazzTaskIntroductionTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Info: Specified for dialogue info extract and generate
 */

public class DialogueUtil {
    public static final String TAG = DialogueUtil.class.getSimpleName();

    /**
     * Returns true whenever the stored time for playId and the new time are not equal. With
     * nothing stored, the empty default is compared, so any non-empty new time counts as a change,
     * and a null new time always counts as one.
     */
    public static boolean hasDialogueModified(Context context, String playId, String newLastUpdateTime) {
        return !SharedPreferencesMgr
                .getDialogueLastUpdateMapping(context, playId, "")
                .equals(newLastUpdateTime);
    }

    /**
     * curDataIndicator = -1 means nothing has read
     * @param curDataIndicator
     * @param dataLen
     * @return
     */
    public static float calculateCurrentIndicatorPercentage(int curDataIndicator, int dataLen) {


        // The only legal indicator range is -1 to dataLen-1, and dataLen must be positive.
        // Anything else throws.
        if (curDataIndicator < -1 || dataLen <= 0 || curDataIndicator >= dataLen) {
            throw new IllegalArgumentException(
                    String.format("Current dataIndicator:%2d and dataLen:%2d is not legal",
                            curDataIndicator, dataLen));
        }

        // Adding one turns the index into a count of items read: with dataLen 4, index -1 gives
        // 0.0, index 1 gives 0.5 and index 3 gives 1.0. Multiplying by 1.0f forces float division
        // instead of integer division.
        return (curDataIndicator + 1) * 1.0f / dataLen;
    }

    /**
     * Generate message list from the raw interaction detail
     * @param detailInfo
     * @return
     */
    public static ArrayList<Message> getMessagesListFromRawType(InteractionDetail detailInfo) {
        ArrayList<Message> messages = new ArrayList<>();

        List<InteractionDetail.SectionsBean> sectionsBeanList = detailInfo.getSections();

        for (InteractionDetail.SectionsBean section : sectionsBeanList) {
            String sectionType = section.getSectionType();
            List<InteractionDetail.SectionsBean.DialogsBean> dialogsList = section.getDialogs();

            // The section's type key is mapped to a display name, which becomes a centered header
            // message with empty strings for the last two fields, placed ahead of the section's
            // dialogs.
            String sectionTypeName = ClazzTaskIntroductionTypeEnum.getClazzTaskIntroductionTypeNameByKey(sectionType);

            Text textSectionName = new Text("CENTER", sectionTypeName, "", "");

            messages.add(textSectionName);

            for (InteractionDetail.SectionsBean.DialogsBean dialog : dialogsList) {
                Message dialogItem = null;
                String dialogType = dialog.getDialogType();
                // A null dialog type makes this string switch throw a NullPointerException. Audio
                // and video use the file's title and URL, image uses only the file URL, and text
                // uses the dialog content.
                switch (dialogType) {
                    case ClazzPlayDialogTypeEnum.CLAZZ_PLAY_DIALOG_TYPE_KEY__AUDIO:
                            dialogItem = new Audio(
                                    dialog.getPlacement(),
                                    dialog.getFile().getTitle(),
                                    dialog.getFile().getUrl(),
                                    dialog.getRole().getHeadImgUrl(),
                                    dialog.getRole().getName());
                        break;
                    case ClazzPlayDialogTypeEnum.CLAZZ_PLAY_DIALOG_TYPE_KEY__IMAGE:
                            dialogItem = new Image(
                                    dialog.getPlacement(),
                                    dialog.getFile().getUrl(),
                                    dialog.getRole().getHeadImgUrl(),
                                    dialog.getRole().getName());
                        break;
                    case ClazzPlayDialogTypeEnum.CLAZZ_PLAY_DIALOG_TYPE_KEY__TEXT:
                            dialogItem = new Text(
                                    dialog.getPlacement(),
                                    dialog.getContent(),
                                    dialog.getRole().getHeadImgUrl(),
                                    dialog.getRole().getName());
                        break;
                    case ClazzPlayDialogTypeEnum.CLAZZ_PLAY_DIALOG_TYPE_KEY__VIDEO:
                            dialogItem = new Video(
                                    dialog.getPlacement(),
                                    dialog.getFile().getTitle(),
                                    dialog.getFile().getUrl(),
                                    dialog.getRole().getHeadImgUrl(),
                                    dialog.getRole().getName());
                        break;
                    default:
                            Logger.e(TAG, "[FATAL] Unknown dialogType found!");
                        break;
                }

                // Only the default branch leaves dialogItem null, so unknown types are logged and
                // dropped while the remaining dialogs are still added.
                if (dialogItem == null) {
                    Logger.e(TAG,"[FATAL] Unknown error caused dialogItem is null while parsing the rawData");
                    continue;
                }
                messages.add(dialogItem);
            }
        }
        return messages;
    }
}
