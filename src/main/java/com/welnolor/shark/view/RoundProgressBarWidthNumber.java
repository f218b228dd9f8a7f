/*
 * Draws a circular progress ring with the percentage written in its centre. setProgress clamps the
 * value to 0–100 and invalidates. onDraw then paints a grey full circle, a coloured arc on top of
 * it running clockwise from the top, and the centred number. One Paint is reused, switched between
 * stroke and fill.
 */
package com.welnolor.shark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welnolor.shark.R;

/**
 * 圆形下载进度条，中间显示百分比
 */
public class RoundProgressBarWidthNumber extends View {
    private static final String TAG = "RoundProgressBar";
    private static final int MAX = 100;

    private int mProgress;
    private float mRingWidth;
    private int mReachedColor;
    private int mUnreachedColor = 0xFFDDDDDD;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 2dp ring width in pixels, e.g. 6px at density 3.0.
        mRingWidth = 2 * getResources().getDisplayMetrics().density;
        mReachedColor = ContextCompat.getColor(context, R.color.colorUbandBlue);
    }

    /**
     * 设置进度，0-100
     */
    public void setProgress(int progress) {
        Log.d(TAG, "setProgress: " + progress);
        // Clamps out-of-range input, e.g. 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is reduced by half the stroke so the ring's outer edge touches the shorter
        // side of the view instead of being clipped.
        float r = Math.min(cx, cy) - mRingWidth / 2;
        // 底圈与已完成的圆弧
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setColor(mUnreachedColor);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(mReachedColor);
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        // The arc starts at -90 degrees (the top); 25% sweeps 90 degrees clockwise.
        canvas.drawArc(mRect, -90, 360f * mProgress / MAX, false, mPaint);
        // 中间的百分比
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(r * 0.6f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The baseline is moved by half of descent plus ascent (ascent is negative), so the text
        // is centred vertically on cy instead of sitting on it.
        canvas.drawText(mProgress + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
