/*
 * Drives a SelectableTextHelper on a four-character TextView in a Robolectric activity through one
 * ordered scenario, where each step starts from the state the step before left. The selection is
 * read back from the highlight span. The end handle and its PopupWindow are reached by reflection
 * on private fields. The copy menu is taken from the popups the shadowed application recorded.
 */
package com.welnolor.shark.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnolor.shark.util.ToastUtil;
import com.welnolor.shark.view.selectabletextview.SelectableTextHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 12: long press selects, a handle moves the end, copy fills the clipboard, hide clears. */
@RunWith(RobolectricTestRunner.class)
public class SelectableTextHelperTest {

    /**
     * Returns the text under the first BackgroundColorSpan, with "" meaning no selection; the
     * color check ties the span to the Color.BLUE given to setSelectedColor.
     */
    private static String selection(TextView tv) {
        Spanned text = (Spanned) tv.getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        if (spans.length == 0) {
            return "";
        }
        assertEquals(Color.BLUE, spans[0].getBackgroundColor());
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    private static void longPress(TextView tv) {
        // The DOWN at (1, 1) gives the press point inside the first character, so later asserts
        // expect "你"; CANCEL rather than UP ends the gesture without firing a click before
        // performLongClick.
        tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        tv.performLongClick();
    }

    @Test
    public void longPressSelectsHandleExtendsCopyAndHideClear() {
        // ToastUtil keeps its toast in a static field that outlives a single test; clearing it
        // keeps an earlier toast out of the toast check below.
        ReflectionHelpers.setStaticField(ToastUtil.class, "mToast", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView tv = new TextView(activity);
        tv.setText("你好世界");
        activity.setContentView(tv);
        // as the task screen builds it
        SelectableTextHelper helper = new SelectableTextHelper.Builder(tv)
                .setSelectedColor(Color.BLUE)
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(Color.RED)
                .build();
        // Runs the work queued on the main looper, such as layout, so the TextView has a size and
        // screen position before it is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        longPress(tv);
        assertEquals("你", selection(tv));
        // the end handle dragged past the text's end takes the selection to it
        View endHandle = ReflectionHelpers.getField(helper, "mEndHandle");
        PopupWindow handleWindow = ReflectionHelpers.getField(endHandle, "mWindow");
        // 20 dp in pixels, rounded to the nearest: at density 1 this is 20, and at 2.625 it is
        // 52.5 + 0.5 = 53, truncated to 53.
        int size = (int) (20 * activity.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(size, handleWindow.getWidth());
        int[] loc = new int[2];
        tv.getLocationOnScreen(loc);
        endHandle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The move is in screen coordinates, one pixel inside the TextView's right edge at the
        // first line's bottom, which is past the last character.
        endHandle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                loc[0] + tv.getWidth() - 1, loc[1] + tv.getLineHeight(), 0));
        assertEquals("你好世界", selection(tv));

        // The handles are PopupWindows too, so this relies on the copy menu being the last popup
        // shown.
        PopupWindow copyWindow = shadowOf(activity.getApplication()).getLatestPopupWindow();
        copyWindow.getContentView().performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好世界", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ToastUtil.MSG_COPY_SUCCESS, ShadowToast.getTextOfLatestToast());
        assertEquals("", selection(tv));
        assertFalse(copyWindow.isShowing());
        assertFalse(handleWindow.isShowing());

        // A second long press shows that selecting works again after the copy cleared it;
        // hideSelectView must then clear the span and both windows in the same way.
        longPress(tv);
        assertEquals("你", selection(tv));
        helper.hideSelectView();
        assertEquals("", selection(tv));
        assertFalse(copyWindow.isShowing());
        assertFalse(handleWindow.isShowing());
    }
}
