/*
 * Each setter stores its value and calls invalidate, and onDraw derives every position from the
 * view's width and height alone: the cropped progress bitmap first, then the star centered on the
 * bar's head. While rotation is on, each onDraw advances the star's angle and requests the next
 * animation frame, so the star turns frame after frame without a timer.
 */
package com.example.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度条：按百分比画出进度图的左段，星星停在进度条头部，需要时转动。
 */
public class ProcessView extends View {
    /**
     * Degrees added to the star's angle on each drawn frame while rotating.
     */
    private static final int ROTATE_STEP = 6;

    private Bitmap mProcessBitmap;
    private Bitmap mStarBitmap;
    private int mCurrentPercent;
    private boolean mNeedRotate;
    private int mRotateDegree;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Both rects are reused for every bitmap in every draw, so onDraw allocates no Rect.
     */
    private final Rect mSrcRect = new Rect();
    private final Rect mDstRect = new Rect();

    public ProcessView(Context context) {
        this(context, null);
    }

    public ProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProcessBitmap(Bitmap processBitmap) {
        mProcessBitmap = processBitmap;
        invalidate();
    }

    public void setStarBitmap(Bitmap starBitmap) {
        mStarBitmap = starBitmap;
        invalidate();
    }

    /**
     * 0~100，ObjectAnimator 的 "currentPercent" 属性
     */
    public void setCurrentPercent(int currentPercent) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
        mCurrentPercent = Math.max(0, Math.min(100, currentPercent));
        invalidate();
    }

    public void setNeedRotate(boolean needRotate) {
        mNeedRotate = needRotate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The star is a square as tall as the view; e.g. width 500, height 40 gives barLeft 20,
        // barWidth 460 and, at 50%, headX 20 + 230 = 250.
        int starSize = getHeight();
        // 进度条两端各留半个星星的宽度，星星的中心正好落在进度头部
        int barLeft = starSize / 2;
        int barWidth = getWidth() - starSize;
        int headX = barLeft + barWidth * mCurrentPercent / 100;
        if (mProcessBitmap != null && mCurrentPercent > 0) {
            // Crops the progress bitmap to its left percent share and stretches that piece from
            // barLeft to headX across the middle half of the height.
            mSrcRect.set(0, 0, mProcessBitmap.getWidth() * mCurrentPercent / 100, mProcessBitmap.getHeight());
            mDstRect.set(barLeft, starSize / 4, headX, starSize * 3 / 4);
            canvas.drawBitmap(mProcessBitmap, mSrcRect, mDstRect, mPaint);
        }
        if (mStarBitmap != null) {
            mSrcRect.set(0, 0, mStarBitmap.getWidth(), mStarBitmap.getHeight());
            mDstRect.set(headX - starSize / 2, 0, headX + starSize / 2, starSize);
            // save and restore keep the rotation from carrying over to anything drawn on this
            // canvas afterwards.
            canvas.save();
            if (mNeedRotate) {
                // The angle wraps at 360, and each frame requests the next one, so the star keeps
                // turning only while mNeedRotate stays true.
                mRotateDegree = (mRotateDegree + ROTATE_STEP) % 360;
                canvas.rotate(mRotateDegree, headX, starSize / 2f);
                postInvalidateOnAnimation();
            }
            canvas.drawBitmap(mStarBitmap, mSrcRect, mDstRect, mPaint);
            canvas.restore();
        }
    }
}
