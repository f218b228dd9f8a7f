/*
 * Adds long-press text selection to a TextView. A touch listener remembers the last touch point,
 * and the long-click listener turns that point into a character offset and selects one character.
 * selectText keeps mSelectionInfo and a single background-colour span in step. showWindows then
 * places two CursorHandle popups at the ends of the selection and a copy popup above its first
 * line. Dragging a handle calls selectText and showWindows again, and a scroll listener
 * repositions the popups. copy puts the selection on the clipboard, and hideSelectView removes the
 * span, clears the selection and dismisses every popup.
 */
package com.welnolor.shark.view.selectabletextview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnolor.shark.util.ToastUtil;

/**
 * TextView文字选择：长按选中，两端游标拖动调整选区，复制到剪贴板
 */
public class SelectableTextHelper {
    private static final String TAG = "SelectableTextHelper";

    private TextView mTextView;
    private Context mContext;
    /**
     * The TextView's text; selectText reads it again on each call so the span always goes on the
     * current buffer.
     */
    private Spannable mSpannable;
    /**
     * One span is reused for every selection, so moving the selection never leaves an old
     * highlight behind.
     */
    private BackgroundColorSpan mSpan;
    private SelectionInfo mSelectionInfo = new SelectionInfo();
    private CursorHandle mStartHandle, mEndHandle;
    private PopupWindow mCopyWindow;
    private int mSelectedColor;
    private int mCursorHandleColor;
    /**
     * The handle's edge length in pixels, converted once from the builder's dp value.
     */
    private int mCursorHandleSize;
    //最后一次按下的位置，长按时据此选字
    private int mTouchX, mTouchY;

    private SelectableTextHelper(Builder builder) {
        mTextView = builder.mTextView;
        mContext = mTextView.getContext();
        mSelectedColor = builder.mSelectedColor;
        mCursorHandleColor = builder.mCursorHandleColor;
        mCursorHandleSize = dp2px(builder.mCursorHandleSizeInDp);
        init();
    }

    private void init() {
        // Setting the text again with BufferType.SPANNABLE makes getText() return a Spannable,
        // which the cast in selectText relies on.
        mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
        mTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchX = (int) event.getX();
                mTouchY = (int) event.getY();
                // Returning false lets the TextView still handle the event, which is what allows
                // the long click to fire.
                return false;
            }
        });
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSelectView(mTouchX, mTouchY);
                return true;
            }
        });
        // 页面滚动时游标和复制框跟随选区
        mTextView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Repositions only while a selection exists; hideSelectView sets mSelectionContent
                // to null.
                if (mSelectionInfo.mSelectionContent != null) {
                    showWindows();
                }
            }
        });
    }

    private void showSelectView(int x, int y) {
        // Clears any earlier selection before building a new one.
        hideSelectView();
        Layout layout = mTextView.getLayout();
        int length = mTextView.getText().length();
        // With no layout yet or empty text there is nothing to select.
        if (layout == null || length == 0) {
            return;
        }
        // getOffset can return length for a touch past the last character; clamping to length-1
        // keeps start+1 inside the text, e.g. length 5 and offset 5 give the range 4..5.
        int start = Math.min(getOffset(x, y), length - 1);
        Log.d(TAG, "showSelectView: start = " + start);
        selectText(start, start + 1);
        showWindows();
    }

    /**
     * 文字坐标(相对TextView)对应的字符位置
     */
    private int getOffset(int x, int y) {
        Layout layout = mTextView.getLayout();
        // Converts view coordinates to layout coordinates by removing the top and left padding,
        // then finds the line and the offset within it.
        int line = layout.getLineForVertical(y - mTextView.getTotalPaddingTop());
        return layout.getOffsetForHorizontal(line, x - mTextView.getTotalPaddingLeft());
    }

    private void selectText(int start, int end) {
        mSpannable = (Spannable) mTextView.getText();
        if (mSpan == null) {
            mSpan = new BackgroundColorSpan(mSelectedColor);
        }
        mSelectionInfo.mStart = start;
        mSelectionInfo.mEnd = end;
        // The text to copy is captured here, so copy uses exactly the highlighted range.
        mSelectionInfo.mSelectionContent = mSpannable.subSequence(start, end).toString();
        // setSpan on the same span moves it
        mSpannable.setSpan(mSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void showWindows() {
        // Both handles are created together on the first selection and then reused, so checking
        // one of them is enough.
        if (mStartHandle == null) {
            mStartHandle = new CursorHandle(mContext, true);
            mEndHandle = new CursorHandle(mContext, false);
        }
        mStartHandle.show(mSelectionInfo.mStart);
        mEndHandle.show(mSelectionInfo.mEnd);
        showCopyWindow();
    }

    private void showCopyWindow() {
        if (mCopyWindow == null) {
            TextView copyTv = new TextView(mContext);
            copyTv.setText("复制");
            copyTv.setTextColor(Color.WHITE);
            copyTv.setBackgroundColor(0xCC333333);
            copyTv.setPadding(dp2px(12), dp2px(6), dp2px(12), dp2px(6));
            copyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copy();
                }
            });
            // Measured once up front so its height is known for placing it above the text before
            // it is ever shown.
            copyTv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mCopyWindow = new PopupWindow(copyTv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clipping is turned off so the popup may sit partly outside the window bounds.
            mCopyWindow.setClippingEnabled(false);
        }
        // 选区第一行上方
        Layout layout = mTextView.getLayout();
        int[] location = new int[2];
        mTextView.getLocationInWindow(location);
        int x = location[0] + mTextView.getTotalPaddingLeft() + (int) layout.getPrimaryHorizontal(mSelectionInfo.mStart);
        // y is the top of the start line minus the popup height and an 8dp gap; Math.max keeps the
        // popup from going above the window top when the selection is on the first line.
        int y = location[1] + mTextView.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(mSelectionInfo.mStart))
                - mCopyWindow.getContentView().getMeasuredHeight() - dp2px(8);
        showPopup(mCopyWindow, x, Math.max(y, 0));
    }

    private void showPopup(PopupWindow window, int x, int y) {
        // A popup that is already shown is moved with update (-1 keeps its size) rather than shown
        // again.
        if (window.isShowing()) {
            window.update(x, y, -1, -1);
        } else {
            window.showAtLocation(mTextView, Gravity.NO_GRAVITY, x, y);
        }
    }

    private void copy() {
        Log.d(TAG, "copy: " + mSelectionInfo.mSelectionContent);
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The selected text serves as both the clip label and the clip content.
        clipboard.setPrimaryClip(ClipData.newPlainText(mSelectionInfo.mSelectionContent, mSelectionInfo.mSelectionContent));
        ToastUtil.showShort(ToastUtil.MSG_COPY_SUCCESS);
        hideSelectView();
    }

    /**
     * 清除选区，关闭游标和复制框
     */
    public void hideSelectView() {
        if (mSpannable != null && mSpan != null) {
            mSpannable.removeSpan(mSpan);
        }
        // Reset to 0..0 with null content; the null is what the scroll listener checks to mean "no
        // selection".
        mSelectionInfo.mStart = 0;
        mSelectionInfo.mEnd = 0;
        mSelectionInfo.mSelectionContent = null;
        // showWindows creates both handles together, so one null check covers both.
        if (mStartHandle != null) {
            mStartHandle.mWindow.dismiss();
            mEndHandle.mWindow.dismiss();
        }
        if (mCopyWindow != null) {
            mCopyWindow.dismiss();
        }
    }

    private int dp2px(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 选区两端的游标：圆加一个直角，直角尖指向选区端点(起点在右上，终点在左上)
     */
    private class CursorHandle extends View {
        private boolean mIsStart;
        /**
         * Each handle lives in its own popup window, a square of mCursorHandleSize.
         */
        private PopupWindow mWindow;
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //按下点在游标内的位置
        private int mDownX, mDownY;

        CursorHandle(Context context, boolean isStart) {
            super(context);
            mIsStart = isStart;
            mPaint.setColor(mCursorHandleColor);
            mWindow = new PopupWindow(this, mCursorHandleSize, mCursorHandleSize);
            mWindow.setClippingEnabled(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = mCursorHandleSize / 2f;
            canvas.drawCircle(r, r, r, mPaint);
            if (mIsStart) {
                // The squared top-right corner is the tip; show moves this handle left by its full
                // width so that corner lands on the selection start.
                canvas.drawRect(r, 0, 2 * r, r, mPaint);
            } else {
                // The end handle's squared top-left corner is its tip, and show places it directly
                // on the selection end.
                canvas.drawRect(0, 0, r, r, mPaint);
            }
        }

        /**
         * 游标尖放在offset所在行的底部
         */
        void show(int offset) {
            Layout layout = mTextView.getLayout();
            // the end handle stays on the line of the last selected char
            int line = layout.getLineForOffset(mIsStart ? offset : offset - 1);
            // When the end offset equals the line's end (the selection runs to a wrap),
            // getPrimaryHorizontal can report the start of the next line, so the line's right edge
            // is used instead.
            float px = !mIsStart && offset == layout.getLineEnd(line) ? layout.getLineRight(line) : layout.getPrimaryHorizontal(offset);
            int[] location = new int[2];
            mTextView.getLocationInWindow(location);
            // Window coordinates: the TextView's position, plus its padding, plus the horizontal
            // position within the layout, less the width for the start handle.
            int x = location[0] + mTextView.getTotalPaddingLeft() + (int) px - (mIsStart ? mCursorHandleSize : 0);
            int y = location[1] + mTextView.getTotalPaddingTop() + layout.getLineBottom(line);
            showPopup(mWindow, x, y);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Remembers where inside the handle the finger went down, so the tip is
                    // tracked while moving rather than the finger.
                    mDownX = (int) event.getX();
                    mDownY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 游标尖的位置换算成TextView内坐标，向上半行落在文字行内
                    int[] location = new int[2];
                    mTextView.getLocationOnScreen(location);
                    // Raw screen x minus the grab offset gives the handle's left edge; the start
                    // handle's tip is its right edge, hence the added size; subtracting the
                    // TextView's screen x gives view coordinates, and getOffset then removes the
                    // padding.
                    int x = (int) event.getRawX() - mDownX + (mIsStart ? mCursorHandleSize : 0) - location[0];
                    int y = (int) event.getRawY() - mDownY - location[1] - mTextView.getLineHeight() / 2;
                    int offset = getOffset(x, y);
                    // The start moves only while it stays before the end, keeping at least one
                    // character selected, and an unchanged offset is skipped; e.g. with start 2
                    // and end 5, offset 5 is ignored and offset 4 selects 4..5.
                    if (mIsStart && offset < mSelectionInfo.mEnd && offset != mSelectionInfo.mStart) {
                        selectText(offset, mSelectionInfo.mEnd);
                        showWindows();
                    } else if (!mIsStart && offset > mSelectionInfo.mStart && offset != mSelectionInfo.mEnd) {
                        selectText(mSelectionInfo.mStart, offset);
                        showWindows();
                    }
                    break;
                default:
                    break;
            }
            // Consumes every event so the rest of the drag keeps coming to this handle.
            return true;
        }
    }

    /**
     * Any value left unset stays 0, which gives a transparent highlight, a transparent handle and
     * a handle of zero size.
     */
    public static class Builder {
        private TextView mTextView;
        private int mSelectedColor;
        private int mCursorHandleColor;
        private float mCursorHandleSizeInDp;

        public Builder(TextView textView) {
            mTextView = textView;
        }

        public Builder setSelectedColor(int selectedColor) {
            mSelectedColor = selectedColor;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float cursorHandleSizeInDp) {
            mCursorHandleSizeInDp = cursorHandleSizeInDp;
            return this;
        }

        public Builder setCursorHandleColor(int cursorHandleColor) {
            mCursorHandleColor = cursorHandleColor;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}
