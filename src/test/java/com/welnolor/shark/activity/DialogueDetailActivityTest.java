/*
 * Fetches interaction p1 synchronously through the app's API and builds the message list the way
 * ClazzTaskActivity does. It then drives DialogueDetailActivity tap by tap. Nine taps show the
 * nine items one at a time, and a tenth tap shows the finished dialog, whose button closes the
 * screen. A second launch with the same intent offers the saved progress; accepting it shows all
 * nine items, and a further tap only shows the end toast.
 */
package com.welnolor.shark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.R;
import com.welnolor.shark.activity.task.DialogueDetailActivity;
import com.welnolor.shark.api.Api;
import com.welnolor.shark.bean.InteractionDetail;
import com.welnolor.shark.util.DialogueUtil;
import com.welnolor.shark.view.ubandaudioview.ChatAudioView;
import com.welnolor.shark.view.universalvideoview.UniversalVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogueDetailActivityTest extends BackendTestBase {

    /**
     * Reused for both launches, so the second screen has the same playId and finds the saved
     * progress.
     */
    private Intent intent;

    @Test
    public void advancesPerTapToFinishedDialogAndOffersSavedProgress() throws Exception {
        signIn(TOKEN);
        // As ClazzTaskActivity.getInteractionDetail opens a downloaded interaction.
        InteractionDetail detail = Api.INSTANCE.getApiService()
                .getInteractionDetail(TOKEN, "c1", "p1").blockingFirst().getData();
        intent = new Intent(app, DialogueDetailActivity.class)
                .putParcelableArrayListExtra("MessageList", DialogueUtil.getMessagesListFromRawType(detail))
                .putExtra("playTitle", detail.getTitle())
                .putExtra("playId", detail.getId());
        ActivityController<DialogueDetailActivity> c = Robolectric.buildActivity(DialogueDetailActivity.class, intent).setup();
        RecyclerView rv = c.get().findViewById(R.id.dialogue_main_content_rv);
        assertEquals("情景对话：咖啡店点单", ((TextView) c.get().findViewById(R.id.title_actionbar)).getText().toString());
        // The list starts empty, and each tap adds exactly one item.
        assertEquals(0, rv.getAdapter().getItemCount());
        // two section headers and seven dialogs
        for (int i = 1; i <= 9; i++) {
            tapNext(c.get());
            assertEquals(i, rv.getAdapter().getItemCount());
        }
        // A height of 20000 lets all nine rows be laid out at once, so getChildAt(i) matches
        // adapter position i.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        assertEquals(9, rv.getChildCount());
        assertEquals("A latte, please.", ((TextView) rv.getChildAt(2).findViewById(R.id.chat_item_msg_sender_content_tv)).getText().toString());
        assertTrue(has(rv.getChildAt(3), ChatAudioView.class));
        // Row 3 holds an audio message and row 6 holds a video message; has searches each row's
        // subtree.
        assertTrue(has(rv.getChildAt(6), UniversalVideoView.class));

        // A tap after the ninth item adds nothing and shows the completion dialog instead.
        tapNext(c.get());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("今天的对话已学完", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the button, which finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
        // Takes the first instance through pause, stop and destroy before the second launch, as
        // the system would.
        c.pause().stop().destroy();

        // Coming back offers the saved progress; taking it shows all rows, and next only toasts.
        ActivityController<DialogueDetailActivity> back = Robolectric.buildActivity(DialogueDetailActivity.class, intent).setup();
        AlertDialog resume = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否跳转到上次阅读进度", ((TextView) resume.findViewById(android.R.id.message)).getText().toString());
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, ((RecyclerView) back.get().findViewById(R.id.dialogue_main_content_rv)).getAdapter().getItemCount());
        tapNext(back.get());
        assertEquals("已经到底啦，别扯了～", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search that returns true if v or any descendant is an instance of type.
     */
    private static boolean has(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), type)) {
                return true;
            }
        }
        return false;
    }

    private void tapNext(DialogueDetailActivity a) throws InterruptedException {
        Thread.sleep(120); // past the button's 100 ms throttle
        a.findViewById(R.id.next_btn_tv).performClick();
    }
}
