/*
 * Runs a side-scrolling coin game inside one view group: a scene bitmap scrolls left without end,
 * coins at fixed world positions scroll with it, and a dragon image jumps on the up key to collect
 * them. A repeating animator calls setPercent, which stores the scroll progress, counts laps in
 * calculateRound and invalidates, so each onDraw runs drawMoveScene to paint the scene, test
 * collisions and advance the coin cursor. Each catch updates the score text view. When the cursor
 * passes the last coin, stopAll reports the count through Callback and clears the game state.
 * setSceneBitmap must run before the view is sized, and setDragonAppearanceBitmapList and
 * setCoinBitmap before reset starts play.
 */
package com.example.game_dragon_jump;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.common.util.DrawableFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DragonJump extends ViewGroup {
    private static final String TAG = "DragonJump";
    /**
     * Coin positions in scene-bitmap pixels: column 0 is a world x that keeps growing past the
     * bitmap width across laps, and column 1 is a top offset; both are divided by bcRatio to reach
     * screen pixels.
     */
    private static final int[][] COIN_POSITION_ARRAY = new int[200][2];
    private static final float DRAGON_WIDTH_HEIGHT_RATE = 0.57717043f;
    private static final float DRAGON_HEIGHT_RATE_RELATIVE_FATHER = 1f / 1.8f;
    private static final float DRAGON_MARGIN_TOP_RATE = 1f / 4f;
    private static final float DRAGON_MARGIN_LEFT_RATE = 0.07f;
    private static final float SCORE_TEXTVIEW_WIDTH_RATE = 0.2f;
    private static final float SCORE_TEXTVIEW_HEIGHT_RATE = 1f / 10f;
    private static final float SCORE_TEXTVIEW_TEXT_SIZE_RATE = 1f / 20f;
    private static final float SCORE_TEXTVIEW_MARGIN_TOP_RATE = 1f / 20f;
    private static final float SCORE_TEXTVIEW_MARGIN_LEFT_RATE = 1f / 20f;
    /**
     * Scroll progress runs from 0 to MAX_PERCENT for one full pass across the scene bitmap;
     * percent 500 puts the left edge of the visible slice at half the bitmap width.
     */
    private static final int MAX_PERCENT = 1000;
    /**
     * Also used as the horizontal extent when deciding whether a coin is inside the window or
     * wholly behind it.
     */
    private static final int COIN_BITMAP_DIMENSION = 180;  //coin不等比例拉伸后宽高
    private static final int COIN_MARGIN_TOP_MAX_DIMENSION = 660;    //coin没有等比缩放前生成位置

    /**
     * 静态区域
     * */
    static {
        // Coins are spaced 400 pixels apart starting at x 500, so coin 199 sits at 500 + 199 * 400
        // = 80100; the heights are drawn once when the class loads, so every game in the process
        // reuses the same layout.
        Random random = new Random();
        for (int i = 0; i < COIN_POSITION_ARRAY.length; i++) {
            COIN_POSITION_ARRAY[i][0] = 500 + i * 400;
            COIN_POSITION_ARRAY[i][1] = random.nextInt(COIN_MARGIN_TOP_MAX_DIMENSION);
        }
    }

    private Paint mPaint;
    private int mGetCoinCount;//得到的金币数量
    private Callback mCallback;
    private Bitmap mSceneBitmap;
    private Bitmap mCoinBitmap;
    private Bitmap[] appearanceBitmapList;//外观收集列表
    private int mSceneBitmapShowWidth;//显示原画面的宽度
    private int percent;//画面移动的进度
    private int coinViewDimension;//coin经过重新计算后的宽和高
    /**
     * This cursor persists across frames: coins below it were caught, passed or scrolled off, so
     * each frame resumes the scan here instead of at 0.
     */
    private int coinArrayStartIndex = 0;//到达了龙的位置的coin位置
    private int mTempIndex;//临时的坐标索引
    /**
     * Indices of coins already left of the dragon but still on screen, in ascending order; they
     * are drawn without collision tests until they scroll off the left edge.
     */
    List<Integer> missCoinIndexList = new ArrayList<>();
    //绘制源矩形
    Rect srcRect;
    Rect dstRect;
    Rect dstSecondRect;
    Rect coinSrcRect;
    Rect coinOneRect;
    Rect dragonPositionRect;
    Rect coinPositionRect;
    //重新计算后原始画面缩放比例
    float bcRatio;
    //是否需要进行绘制
    boolean needDraw = true;
    //帧计数
    int frameCount;
    /**
     * Set once progress passes the halfway mark, so the drop back to a low value when the animator
     * repeats is recognised as a new lap.
     */
    boolean turnOver = false;
    /**
     * Count of completed passes; multiplied by the bitmap width, it turns the scroll position into
     * the world x used by the coin array.
     */
    int roundCount = 0;
    int viewWidth, viewHeight;
    private ImageView dragonImageView;
    //布局组件
    TextView textView;
    //动画组件
    ObjectAnimator dragonJumpAnimator;
    ObjectAnimator dragonActionAnimator;
    private ObjectAnimator mBackGroundAnimator;

    public DragonJump(Context context) {
        this(context, null);
    }

    public DragonJump(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        //配置绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        addImageView(context);
        addTextView(context);
        setWillNotDraw(false);
        mPaint = new Paint();
        srcRect = new Rect();
        dstRect = new Rect();
        dstSecondRect = new Rect();
        coinSrcRect = new Rect();
        coinOneRect = new Rect();
        dragonPositionRect = new Rect();
        coinPositionRect = new Rect();
        //配置动画
        dragonJumpAnimator = ObjectAnimator.ofFloat(dragonImageView, "translationY", 0f, -100f, 0f).setDuration(500);
        // The jump lifts the dragon 100 pixels and brings it back within 500 ms; drawMoveScene
        // reads translationY, so collisions follow the jump.
        dragonJumpAnimator.setInterpolator(new LinearInterpolator());
        //背景滚动动画
        mBackGroundAnimator = ObjectAnimator.ofInt(this, "percent", 0, MAX_PERCENT).setDuration(20000);
        // The "percent" property makes the animator call setPercent with values 0 to 1000 over 20
        // s, repeating without end; each repeat starts again at 0, which calculateRound counts as
        // a new lap.
        mBackGroundAnimator.setInterpolator(new LinearInterpolator());
        mBackGroundAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        //测量子view
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            ViewGroup.MarginLayoutParams lp;
            // Child 0 is the dragon, as added first in init. All sizes come from the height spec:
            // with height 540 the dragon is 300 tall and 173 wide, placed 37 from the left and 135
            // from the top.
            if (i == 0) {
                int dragonHeight = (int) (heightSpecSize * DRAGON_HEIGHT_RATE_RELATIVE_FATHER);
                lp = (MarginLayoutParams) child.getLayoutParams();
                lp.width = (int) (dragonHeight * DRAGON_WIDTH_HEIGHT_RATE);
                lp.height = dragonHeight;
                lp.leftMargin = (int) (heightSpecSize * DRAGON_MARGIN_LEFT_RATE);
                lp.topMargin = (int) (heightSpecSize * DRAGON_MARGIN_TOP_RATE);
            }else if (i==1){
                // With height 540 the score box is 108 by 54, with margins of 27 and 27 px text;
                // its rounded background uses half the box width as the corner radius.
                lp = (MarginLayoutParams) child.getLayoutParams();
                lp.width = (int) (heightSpecSize * SCORE_TEXTVIEW_WIDTH_RATE);
                lp.height = (int) (heightSpecSize * SCORE_TEXTVIEW_HEIGHT_RATE);
                lp.leftMargin = lp.topMargin = (int) (heightSpecSize * SCORE_TEXTVIEW_MARGIN_LEFT_RATE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightSpecSize * SCORE_TEXTVIEW_TEXT_SIZE_RATE);
                textView.setBackground(DrawableFactory.createRoundShapeDrawable(lp.width / 2f, 0x88ffffff));
            }
            // measureChild reads the exact sizes just written into the layout params, so those
            // assignments must come first.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        // The view takes the full spec sizes whatever the spec modes are.
        this.setMeasuredDimension(widthSpecSize, heightSpecSize);//为父view确定范围
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        View child;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            int childMeasuredWidth = child.getMeasuredWidth();
            int childMeasuredHeight = child.getMeasuredHeight();
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // The l and t arguments are overwritten: each child is placed only by its own margins,
            // relative to this view's top-left corner.
            l = lp.leftMargin;
            t = lp.topMargin;
            child.layout(l, t, l + childMeasuredWidth, t + childMeasuredHeight);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = w;
        dstRect.bottom = h;
        // The source slice keeps the view's aspect ratio at the bitmap's full height, so bcRatio
        // equals bitmap height over view height. Example: a 1080-tall scene in a 1920x540 view
        // gives a slice 3840 wide, bcRatio 2, and coins 90 pixels square. This reads mSceneBitmap,
        // so setSceneBitmap must come before the first size change.
        mSceneBitmapShowWidth = (int) (mSceneBitmap.getHeight() * ((w * 1f) / h));
        bcRatio = mSceneBitmapShowWidth * 1.0f / dstRect.width();
        //重新计算coin绘制大小
        coinViewDimension = (int) (COIN_BITMAP_DIMENSION / bcRatio);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        drawMoveScene(canvas);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the up key is consumed here; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            dragonJumpAnimator.start();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //画面移动
    private void drawMoveScene(Canvas canvas) {
        // After stopAll clears needDraw, nothing is painted until reset sets it again.
        if (!needDraw) {
            return;
        }

        int sceneBitmapRawWidth;//原始大图宽度
        int sceneBitmapRawHeight;
        int sceneBitmapScrollX;//记录当前移动的坐标

        frameCount++;

        sceneBitmapRawWidth = mSceneBitmap.getWidth();
        sceneBitmapRawHeight = mSceneBitmap.getHeight();
        // Example: bitmap width 4000 and percent 500 give scroll x 2000.
        sceneBitmapScrollX = (int) ((float) percent / MAX_PERCENT * sceneBitmapRawWidth);

        srcRect.left = sceneBitmapScrollX;
        srcRect.top = 0;
        srcRect.right = srcRect.left + mSceneBitmapShowWidth;
        srcRect.bottom = srcRect.top + sceneBitmapRawHeight;
        //绘制sceneBitmap 第一段
        canvas.drawBitmap(mSceneBitmap, srcRect, dstRect, mPaint);
        //背景不够绘制的部分
        if (sceneBitmapRawWidth - sceneBitmapScrollX < mSceneBitmapShowWidth) {
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = mSceneBitmapShowWidth - (sceneBitmapRawWidth - sceneBitmapScrollX);
            srcRect.bottom = sceneBitmapRawHeight;

            int marginLeft = (int) ((sceneBitmapRawWidth - sceneBitmapScrollX) / bcRatio);

            dstSecondRect.left = dstRect.left + marginLeft;
            dstSecondRect.top = dstRect.top;
            dstSecondRect.right = dstSecondRect.left + (dstRect.width() - marginLeft);
            dstSecondRect.bottom = dstRect.bottom;

            canvas.drawBitmap(mSceneBitmap, srcRect, dstSecondRect, mPaint);
        }
        //绘制金币的开始位置
        int coinStartPosition = sceneBitmapScrollX + sceneBitmapRawWidth * roundCount;
        //绘制金币的结束位置
        int coinEndPosition = coinStartPosition + mSceneBitmapShowWidth;

        dragonPositionRect.left = dragonImageView.getLeft();
        // Adding translationY puts the rectangle where the dragon is drawn during a jump, because
        // the jump animates only translation and not the layout position.
        dragonPositionRect.top = (int) (dragonImageView.getTop() + dragonImageView.getTranslationY());
        dragonPositionRect.right = dragonPositionRect.left + dragonImageView.getWidth();
        dragonPositionRect.bottom = dragonPositionRect.top + dragonImageView.getHeight();

        // Set once the scan stops on a coin still level with or ahead of the dragon, telling the
        // second loop that more coins may follow it on screen.
        boolean drawFollowingCoins = false;//表示是否需要交错绘制coin的标志

        /**
         *  1。使用coinArrayStartIndex保存上一次遍历的到达了屏幕位置的开始。
         *  2。coinStartPosition 保存当前屏幕最开始的绘制位置
         *  3。coinEndPosition   保存当前屏幕最结束的绘制位置
         *  * */

        //  算法1， 每次都重新判断数组
        for (; coinArrayStartIndex < COIN_POSITION_ARRAY.length; coinArrayStartIndex++) {
            //到了能画的范围
            if (coinStartPosition < COIN_POSITION_ARRAY[coinArrayStartIndex][0] + COIN_BITMAP_DIMENSION
                    && COIN_POSITION_ARRAY[coinArrayStartIndex][0] < coinEndPosition) {
                //根据上面的结局条件可以判断coin进入视线了
                coinOneRect.left = (int) ((COIN_POSITION_ARRAY[coinArrayStartIndex][0] - coinStartPosition) / bcRatio);
                // Screen x is the coin's distance from the window's left edge divided by bcRatio;
                // the top offset is scaled the same way.
                coinOneRect.top = (int) (COIN_POSITION_ARRAY[coinArrayStartIndex][1] / bcRatio);
                coinOneRect.right = coinOneRect.left + coinViewDimension;
                coinOneRect.bottom = coinOneRect.top + coinViewDimension;
                //金币已经越过龙的位置，不再判断碰撞
                if (coinOneRect.right < dragonPositionRect.left) {
                    missCoinIndexList.add(coinArrayStartIndex);
                    continue;
                }

                drawFollowingCoins = true;
                // A caught coin is counted once and never drawn, because the continue moves the
                // cursor past it.
                if (Rect.intersects(dragonPositionRect, coinOneRect)) {
                    mGetCoinCount++;
                    textView.setText("" + mGetCoinCount);
                    continue;
                }
                // The first coin still ahead of the dragon is drawn and the scan stops on it, so
                // the next frame tests it again; only this coin is checked against the dragon.
                canvas.drawBitmap(mCoinBitmap, coinSrcRect, coinOneRect, mPaint);
                break;
            } else {
                // A coin wholly left of the window is skipped; the first coin beyond the right
                // edge ends the scan with nothing further to draw.
                if (COIN_POSITION_ARRAY[coinArrayStartIndex][0] + COIN_BITMAP_DIMENSION < coinStartPosition) {

                } else {
                    drawFollowingCoins = false;
                    break;
                }
            }
        }

        //所有金币都已经过去，游戏结束
        if (coinArrayStartIndex >= COIN_POSITION_ARRAY.length) {
            // Reaching the end of the 200-entry array means every coin was caught, passed or
            // skipped, which ends the game.
            stopAll();
            drawFollowingCoins = false;
        }

        //画面上能画的，画。（冗余计算法）
        if (drawFollowingCoins) {
            // Coins after the cursor that start before the right edge are drawn without collision
            // tests.
            mTempIndex = coinArrayStartIndex;
            mTempIndex++;
            for (; mTempIndex < COIN_POSITION_ARRAY.length &&
                    COIN_POSITION_ARRAY[mTempIndex][0] < coinEndPosition;
                 mTempIndex++) {

                coinOneRect.left = (int) ((COIN_POSITION_ARRAY[mTempIndex][0] - coinStartPosition) / bcRatio);
                coinOneRect.top = (int) (COIN_POSITION_ARRAY[mTempIndex][1] / bcRatio);
                coinOneRect.right = coinOneRect.left + coinViewDimension;
                coinOneRect.bottom = coinOneRect.top + coinViewDimension;
                canvas.drawBitmap(mCoinBitmap, coinSrcRect, coinOneRect, mPaint);
            }
        }

        // The list is in ascending index order, so trimming from the front drops coins that have
        // fully left the window; the rest are still drawn.
        while (missCoinIndexList.size() > 0) {
            if (COIN_POSITION_ARRAY[missCoinIndexList.get(0)][0] + COIN_BITMAP_DIMENSION < coinStartPosition) {
                missCoinIndexList.remove(0);
            } else {
                break;
            }
        }
        for (int missCoinIndex : missCoinIndexList) {
            coinOneRect.left = (int) ((COIN_POSITION_ARRAY[missCoinIndex][0] - coinStartPosition) / bcRatio);
            coinOneRect.top = (int) (COIN_POSITION_ARRAY[missCoinIndex][1] / bcRatio);
            coinOneRect.right = coinOneRect.left + coinViewDimension;
            coinOneRect.bottom = coinOneRect.top + coinViewDimension;
            canvas.drawBitmap(mCoinBitmap, coinSrcRect, coinOneRect, mPaint);
        }
    }


    //设置画面的位置进度
    @SuppressWarnings("unused")
    public void setPercent(int p) {
        this.percent = p;
        // Called by mBackGroundAnimator through the "percent" property; invalidate schedules
        // onDraw, so each animation step repaints.
        calculateRound(p);
        invalidate();
    }

    //计算从头到尾和从尾部到头部的轮次
    private void calculateRound(int p) {
        // Example: 600 sets turnOver; once the repeating animator returns to 0, the next value at
        // or below 500 clears it and adds one to roundCount. Values must climb above 500 again
        // before another lap is counted.
        if (p > MAX_PERCENT / 2) {
            turnOver = true;
        } else if (turnOver) {
            turnOver = false;
            roundCount++;
        }
    }


    //切换外观
    @SuppressWarnings("unused")
    public void setDragonAppearance(int dragonAppearance) {
        // Called by dragonActionAnimator through the "dragonAppearance" property with values 0 to
        // 3; indices above the last element are clamped to it, so a list shorter than four repeats
        // its last frame.
        if (appearanceBitmapList == null) {
            throw new RuntimeException("dragonBitmapList is null or out of index");
        }
        dragonImageView.setImageBitmap(appearanceBitmapList[appearanceBitmapList.length - 1 < dragonAppearance ?
                appearanceBitmapList.length - 1 : dragonAppearance]);
    }

    public void setDragonAppearanceBitmapList(Bitmap[] list) {
        appearanceBitmapList = list;
        setDragonAppearance(0);
        // reset starts this animator, so it can only run after this setter; each second it steps
        // the appearance from 0 to 3 and repeats forever.
        dragonActionAnimator = ObjectAnimator.ofInt(this, "dragonAppearance", 0, 3).setDuration(1000);
        dragonActionAnimator.setInterpolator(new LinearInterpolator());
        dragonActionAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void setSceneBitmap(Bitmap sceneBitmap) {
        mSceneBitmap = sceneBitmap;
    }

    public void setCoinBitmap(Bitmap coinBitmap) {
        mCoinBitmap = coinBitmap;
        // The source rectangle covers the whole coin bitmap, which drawMoveScene stretches into
        // squares of coinViewDimension.
        coinSrcRect.right = coinBitmap.getWidth();
        coinSrcRect.bottom = coinBitmap.getHeight();
    }

    private void addImageView(Context context) {
        // Added first, so the dragon is child 0 in onMeasure; MarginLayoutParams are needed
        // because onMeasure and onLayout cast to them.
        dragonImageView = new ImageView(context);
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        dragonImageView.setLayoutParams(marginLayoutParams);
        addView(dragonImageView);
    }

    private void addTextView(Context context) {
        // Added second, so the score view is child 1 in onMeasure.
        textView = new TextView(context);
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(marginLayoutParams);
        textView.setPadding(0, 0, 0, 0);
        textView.setText("0");
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }

    private static class JumpInterpolator implements TimeInterpolator{
        float startSpeed = 1f;
        float accelerateSpeed = -5f;

        @Override
        public float getInterpolation(float input) {
            // The first half follows start speed 1 and acceleration -5, so input 0.5 gives 0.5 -
            // 0.625 = -0.125; the second half is 0.5 * input² + 0.5, reaching 1 at input 1.
            if (input <= 0.5f){
                return startSpeed * input + 0.5f * accelerateSpeed * input * input;
            }else {
                return 0.5f * input * input + 0.5f;
            }
        }
    }

    public interface Callback {
        /**
         * Receives the final coin count from stopAll before the count is cleared.
         */
        void onGameOver(int coinCount);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }


    /**
     * public 区域
     */
    //初始化游戏
    public void reset() {
        // start() runs both animators from their first values, so scrolling begins again at
        // percent 0; the game counters were already cleared by stopAll.
        needDraw = true;
        textView.setText("0");
        mBackGroundAnimator.start();
        dragonActionAnimator.start();
    }


    //结束游戏
    public void stopAll() {
        // This runs from inside onDraw when the last coin goes by. The callback is invoked before
        // the counters are cleared so it sees the final count, and the paused animators are run
        // again from the beginning by reset.
        needDraw = false;
        if (mCallback != null) {
            mCallback.onGameOver(mGetCoinCount);
        }
        mGetCoinCount = 0;
        roundCount = 0;
        turnOver = false;
        coinArrayStartIndex = 0;
        mBackGroundAnimator.pause();
        dragonActionAnimator.pause();
        missCoinIndexList.clear();
    }

}
