/*
 * Scrolls a repeating background bitmap, animates a dragon sprite and lets it collect coins placed
 * at fixed world positions, with a running score board. A RenderThread started from the
 * constructor loops until isDestroyed. While needDraw is set and the surface exists, it locks the
 * canvas and calls drawMoveScene and then drawScoreText. Animator listeners write percent,
 * roundCount, the dragon frame and the dragon rect, which the render thread reads every frame. The
 * scene, dragon and coin bitmaps must be set before the first layout; reset starts a game, stopAll
 * ends it and release also ends the render loop.
 */
package com.example.game_dragon_jump;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ASurfaceView extends SurfaceView {
    private static final String TAG = "DragonJump";

    /**
     * Dragon placement as fractions of the view height; for an 800 px tall view the left margin is
     * 56 px, the top margin 200 px and the height 444 px.
     */
    private static final float DRAGON_MARGIN_LEFT_RATE = 0.07f;
    private static final float DRAGON_MARGIN_TOP_RATE = 1.0f / 4;
    private static final float DRAGON_HEIGHT_RATE_RELATIVE_FATHER = 5.0f / 9;
    // 龙图片宽高比率
    private static final float DRAGON_WIDTH_HEIGHT_RATE = 0.57717043f;

    /**
     * Score board margins, width, height and text size are all fractions of the view height, so
     * the board keeps its shape across screen widths.
     */
    private static final float SCORE_TEXTVIEW_MARGIN_LEFT_RATE = 0.05f;
    private static final float SCORE_TEXTVIEW_MARGIN_TOP_RATE = 0.05f;
    private static final float SCORE_TEXTVIEW_WIDTH_RATE = 0.2f;
    private static final float SCORE_TEXTVIEW_HEIGHT_RATE = 0.1f;
    private static final float SCORE_TEXTVIEW_TEXT_SIZE_RATE = 0.05f;

    /**
     * One [x, y] pair per coin in scene-bitmap pixels; x keeps growing past the bitmap width, so
     * the coins lie on a strip that spans many background repeats.
     */
    private static final int[][] COIN_POSITION_ARRAY = new int[200][2];
    /**
     * Upper value of the background animator; percent / MAX_PERCENT is the fraction of the scene
     * width scrolled in the current round.
     */
    private static final int MAX_PERCENT = 1000;
    /**
     * Coin size in scene-bitmap pixels; onSizeChanged divides it by bcRatio to get the on-screen
     * size.
     */
    private static final int COIN_BITMAP_DIMENSION = 180;
    // 金币出现的上边界
    private static final int COIN_MARGIN_TOP_MAX_DIMENSION = 660;


    static {
        // Coins sit 400 px apart starting at x 500, so the last of the 200 is at 80100, with y
        // drawn from 0 to 659. The layout is chosen once per class load and shared by every game
        // in the process.
        Random random = new Random();
        for (int i = 0; i < COIN_POSITION_ARRAY.length; i++) {
            COIN_POSITION_ARRAY[i][0] = 500 + i * 400;
            COIN_POSITION_ARRAY[i][1] = random.nextInt(COIN_MARGIN_TOP_MAX_DIMENSION);
        }
    }

    Bitmap mSceneBitmap, mCoinBitmap;
    Rect srcRect, dstRect, dstSecondRect, coinSrcRect, coinDstRect, dragonSrcRect, dragonDstRect;

    RectF textDstRect;

    /**
     * Width of the bitmap slice that, drawn at full bitmap height, fills the view with the view's
     * aspect ratio.
     */
    int mSceneBitmapShowWidth;
    /**
     * Bitmap pixels per view pixel; world coordinates are divided by it to get view coordinates.
     */
    float bcRatio;
    int viewWidth, viewHeight;
    private int coinViewDimension;


    // 当前背景图移动到的比例
    int percent;
    int frameCount;
    int mGetCoinCount;
    /**
     * Scratch cursor used by drawMoveScene while walking the coins that follow
     * coinArrayStartIndex.
     */
    int mTempIndex;
    private Paint mPaint;
    int textBackgroundColor;
    private ValueAnimator mBackGroundAnimator;


    private Bitmap[] appearanceBitmapList;
    int dragonWidth, dragonHeight;
    int dragonMarginLeft, dragonMarginTop;
    int dragonAppearanceIndex;
    ValueAnimator dragonActionAnimator,dragonJumpAnimator;

    float textPositionOffsetY;
    float textRoundCornerRadius;

    // 已经吃了的金币索引
    List<Integer> eatCoinIndexList = new ArrayList<>();
    // 当前位置要绘制的金币索引
    int coinArrayStartIndex = 0;
    // 已经经过但未吃的金币索引
    List<Integer> missCoinIndexList = new ArrayList<>();

    /**
     * needDraw gates rendering and isSurfaceCreated tracks the surface; both are written outside
     * the render thread, and volatile makes those writes visible to it.
     */
    volatile boolean needDraw = false;
    volatile boolean isSurfaceCreated = false;

    // 当前背景移动了几圈
    int roundCount = 0;
    volatile boolean isDestroyed = false;

    /**
     * Set once percent passes halfway; the next value at or below halfway counts a completed
     * round.
     */
    boolean turnOver = false;

    /**
     * Notified by stopAll with the coin count when a running game ends.
     */
    private DragonJump.Callback mCallback;

    public interface Callback{
        void onGameOver(int coinCount);
    }

    public ASurfaceView(Context context) {
        this(context, null);
    }

    public ASurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Derives all layout from the view size. For example, a 1600x800 view with a 600 px tall scene
     * gives mSceneBitmapShowWidth 1200, bcRatio 0.75 and coins 240 px wide. mSceneBitmap and
     * appearanceBitmapList must already be set, since both are read here.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = w;
        dstRect.bottom = h;

        // 根据背景图的高度，计算实际显示宽度
        mSceneBitmapShowWidth = (int)(w * 1.0f/h * mSceneBitmap.getHeight());
        // 显示宽度和控件宽度的比例，显示宽度是实际宽度的几倍
        bcRatio = 1.0f * mSceneBitmapShowWidth/dstRect.width();
        Log.d(TAG, "bcRatio: "+bcRatio);

        coinViewDimension = (int)(COIN_BITMAP_DIMENSION / bcRatio);

        dragonSrcRect.left = 0;
        dragonSrcRect.top = 0;
        dragonSrcRect.right = appearanceBitmapList[0].getWidth();
        dragonSrcRect.bottom = appearanceBitmapList[0].getHeight();
        dragonHeight = (int)(h * DRAGON_HEIGHT_RATE_RELATIVE_FATHER);
        dragonWidth = (int)(dragonHeight * DRAGON_WIDTH_HEIGHT_RATE);
        dragonMarginLeft = (int)(h * DRAGON_MARGIN_LEFT_RATE);
        dragonMarginTop = (int)(h * DRAGON_MARGIN_TOP_RATE);
        dragonDstRect.left = dragonMarginLeft;
        dragonDstRect.top = dragonMarginTop;
        dragonDstRect.right = dragonDstRect.left + dragonWidth;
        dragonDstRect.bottom = dragonDstRect.top + dragonHeight;

        // 根据控件自身的大小来设置 textview 的高度，宽度，文字大小
        textDstRect.left = (int)(h * SCORE_TEXTVIEW_MARGIN_LEFT_RATE);
        textDstRect.top = (int)(h * SCORE_TEXTVIEW_MARGIN_TOP_RATE);
        textDstRect.right = textDstRect.left + (int)(h * SCORE_TEXTVIEW_WIDTH_RATE);
        textDstRect.bottom = textDstRect.top + (int)(h * SCORE_TEXTVIEW_HEIGHT_RATE);
        // A radius of half the board height gives fully rounded ends.
        textRoundCornerRadius = textDstRect.height()/2;
        mPaint.setTextSize(h * SCORE_TEXTVIEW_TEXT_SIZE_RATE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so this offset moves the baseline down by half
        // the glyph box, centring the text vertically on the board.
        textPositionOffsetY = -(mPaint.ascent() + mPaint.descent()) / 2f;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events arrive only with focus, which init grants through setFocusable; the jump
        // animator then moves the dragon rect.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            dragonJumpAnimator.start();
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
            // release ends the game and the render loop; returning false leaves the back key
            // unhandled, so it still reaches the next receiver.
            release();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void init() {
        setFocusable(true);
        setWillNotDraw(false);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        srcRect = new Rect();
        dstRect = new Rect();
        dstSecondRect = new Rect();

        coinSrcRect = new Rect();
        coinDstRect = new Rect();

        dragonSrcRect = new Rect();
        dragonDstRect = new Rect();

        textDstRect = new RectF();
        textBackgroundColor = 0x88FFFFFF;
        // Starts the render thread from the constructor, before any bitmap is set; it only draws
        // once reset sets needDraw.
        initSubThread();
    }


    private void initSubThread(){
        // The dragon top moves up 100 px and back over half a second, always relative to
        // dragonMarginTop, so it relies on onSizeChanged having run.
        dragonJumpAnimator = ValueAnimator.ofFloat(0,-100, 0);
        dragonJumpAnimator.setDuration(500);
        dragonJumpAnimator.setInterpolator(new LinearInterpolator());
        dragonJumpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float)animation.getAnimatedValue();
                dragonDstRect.top = (int)(dragonMarginTop + offset);
                dragonDstRect.bottom = dragonDstRect.top + dragonHeight;
            }
        });

        // One pass over the scene width every 20 seconds, repeated forever; calculateRound counts
        // each repeat as a round.
        mBackGroundAnimator = ValueAnimator.ofInt(0, MAX_PERCENT);
        mBackGroundAnimator.setDuration(20000L);
        mBackGroundAnimator.setInterpolator(new LinearInterpolator());
        mBackGroundAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mBackGroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int current = (int)animation.getAnimatedValue();
                setPercent(current);
            }
        });
        // The surface callbacks only flip isSurfaceCreated, which keeps the render thread from
        // locking a canvas while no surface exists.
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                isSurfaceCreated = true;
                Log.e(TAG, "surfaceCreated");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                isSurfaceCreated = false;
                Log.e(TAG, "surfaceDestroyed");
            }
        });

        startRender();
    }

    private void startRender() {
        new RenderThread().start();
    }

    /**
     * Draws one frame and advances the coin state. coinArrayStartIndex is the first coin not yet
     * passed, missCoinIndexList holds passed but uncollected coins still on screen, and
     * eatCoinIndexList holds collected coins ahead of the cursor.
     */
    private void drawMoveScene(Canvas canvas) {
        // roundCount is read once, so every coin position in this frame uses the same round even
        // if the animator bumps it mid-frame.
        int tempRound = roundCount;
        if(!needDraw){
            return;
        }
        frameCount++;

        int sceneWidth = mSceneBitmap.getWidth();
        int sceneHeight = mSceneBitmap.getHeight();
        // percent 250 with a 4000 px wide scene starts the slice at x 1000.
        int tempLeft = (int)(1.0f * percent / MAX_PERCENT * sceneWidth);
        srcRect.left = tempLeft;
        srcRect.top = 0;
        srcRect.right = srcRect.left + mSceneBitmapShowWidth;
        srcRect.bottom = srcRect.top + sceneHeight;

        // 绘制背景图
        canvas.drawBitmap(mSceneBitmap, srcRect, dstRect, mPaint);
        // Wrap-around example: with a 4000 px scene, a 1200 px slice and tempLeft 3600, only 400
        // px remain. The first 800 px of the bitmap then fill the view from x 533 (400 / 0.75) to
        // its right edge.
        if(sceneWidth - tempLeft < mSceneBitmapShowWidth){
            // 绘制背景图的第二部分，剩余宽度小于所需显示的宽度
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = mSceneBitmapShowWidth - (sceneWidth - tempLeft);
            srcRect.bottom = sceneHeight;

            // 剩余宽度换算为控件上的宽度
            int tempSecondLeft = (int)((sceneWidth - tempLeft)/bcRatio);

            dstSecondRect.left = dstRect.left + tempSecondLeft;
            dstSecondRect.top = dstRect.top;
            dstSecondRect.right = dstSecondRect.left + dstRect.width() - tempSecondLeft;
            dstSecondRect.bottom = dstRect.bottom;
            canvas.drawBitmap(mSceneBitmap, srcRect, dstSecondRect, mPaint);
        }

        // 绘制龙的图
        canvas.drawBitmap(appearanceBitmapList[dragonAppearanceIndex], dragonSrcRect, dragonDstRect, mPaint);

        // 绘制金币图
        int coinDrawStartLeft = tempLeft + sceneWidth * tempRound;
        int coinDrawEndLeft = coinDrawStartLeft + mSceneBitmapShowWidth;

        while (true) {
            // 所有金币都已经过，游戏结束：停止绘制，结束游戏交给主线程
            if(coinArrayStartIndex >= COIN_POSITION_ARRAY.length){
                needDraw = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        stopAll();
                    }
                });
                break;
            }
            int[] item = COIN_POSITION_ARRAY[coinArrayStartIndex];
            // 在可视范围内
            if(coinDrawStartLeft < item[0] + COIN_BITMAP_DIMENSION && item[0] < coinDrawEndLeft){
                // World to view: a coin at x 9300 with the window starting at 9000 lands at 300 /
                // 0.75 = 400 px.
                coinDstRect.left = (int)((item[0] - coinDrawStartLeft)/bcRatio);
                coinDstRect.top = (int)(item[1]/bcRatio);
                coinDstRect.right = coinDstRect.left + coinViewDimension;
                coinDstRect.bottom = coinDstRect.top + coinViewDimension;
                // 判断金币是否已经离开龙的区域，已经开始绘制了，且小于龙的屁股
                if(coinDstRect.right  < dragonDstRect.left){
                    // 没吃到
                    missCoinIndexList.add(coinArrayStartIndex);
                    // The coin has fully passed the dragon uncollected; missCoinIndexList keeps
                    // drawing it until it leaves the screen while the cursor moves on.
                    coinArrayStartIndex++;

                    // 跳过已经吃了的金币，避免重复判断，和重复绘制
                    for(int index : eatCoinIndexList){
                        // A single pass over the list skips a run of collected indices right after
                        // the cursor only when the list holds them in increasing order.
                        if(index == coinArrayStartIndex){
                            coinArrayStartIndex ++;
                        }
                    }
                }else if(coinDstRect.left < dragonDstRect.right){
                    // The coin horizontally overlaps the dragon, so this walk covers it and the
                    // following coins. A coin intersecting the dragon rect scores and is not
                    // drawn: if it is the head coin the cursor advances, otherwise its index goes
                    // into eatCoinIndexList. Other coins are drawn until one starts past the
                    // window.
                    mTempIndex = coinArrayStartIndex;
                    while (true) {
                        if(Rect.intersects(dragonDstRect, coinDstRect)){
                            if(mTempIndex == coinArrayStartIndex){
                                coinArrayStartIndex ++;
                                for(int index : eatCoinIndexList){
                                    if(index == coinArrayStartIndex){
                                        coinArrayStartIndex ++;
                                    }
                                }
                            }else{
                                eatCoinIndexList.add(mTempIndex);
                            }
                            mGetCoinCount++;
                        }else{
                            // item here is the coin at mTempIndex, reassigned at the bottom of the
                            // loop.
                            if(item[0] < coinDrawEndLeft){
                                canvas.drawBitmap(mCoinBitmap, coinSrcRect, coinDstRect, mPaint);
                            }else{
                                break;
                            }
                        }


                        mTempIndex ++;
                        for(int index : eatCoinIndexList){
                            if(index == mTempIndex){
                                mTempIndex ++;
                            }
                        }
                        // 最后一个金币之后没有金币了
                        if(mTempIndex >= COIN_POSITION_ARRAY.length){
                            break;
                        }
                        item = COIN_POSITION_ARRAY[mTempIndex];
                        coinDstRect.left = (int)((item[0] - coinDrawStartLeft)/bcRatio);
                        coinDstRect.top = (int)(item[1]/bcRatio);
                        coinDstRect.right = coinDstRect.left + coinViewDimension;
                        coinDstRect.bottom = coinDstRect.top + coinViewDimension;
                    }
                    break;
                } else{
                    // The head coin lies right of the dragon, so no coin can be hit this frame;
                    // the visible ones are just drawn.
                    mTempIndex = coinArrayStartIndex;
                    while (mTempIndex < COIN_POSITION_ARRAY.length) {
                        int[] temp = COIN_POSITION_ARRAY[mTempIndex];
                        if(temp[0] < coinDrawEndLeft){
                            coinDstRect.left = (int)((temp[0] - coinDrawStartLeft)/bcRatio);
                            coinDstRect.top = (int)(temp[1]/bcRatio);
                            coinDstRect.right = coinDstRect.left + coinViewDimension;
                            coinDstRect.bottom = coinDstRect.top + coinViewDimension;
                            canvas.drawBitmap(mCoinBitmap, coinSrcRect, coinDstRect, mPaint);
                        }else{
                            break;
                        }
                        mTempIndex ++;
                    }
                    canvas.drawBitmap(mCoinBitmap, coinSrcRect, coinDstRect, mPaint);
                    break;
                }
            }else{
                // A coin left of the window is passed; a coin right of the window ends the walk,
                // since later coins lie further right.
                if(item[0] + COIN_BITMAP_DIMENSION < coinDrawStartLeft){
                    coinArrayStartIndex ++;

                    // 跳过已经吃了的金币，避免重复判断，和重复绘制
                    for(int index : eatCoinIndexList){
                        if(index == coinArrayStartIndex){
                            coinArrayStartIndex ++;
                        }
                    }
                }else{
                    break;
                }
            }
        }
        // Missed coins are appended in cursor order, so the list is ordered by x and pruning can
        // stop at the first coin still on screen.
        while (missCoinIndexList.size() > 0) {
            int index = missCoinIndexList.get(0);
            if(COIN_POSITION_ARRAY[index][0] + COIN_BITMAP_DIMENSION < coinDrawStartLeft){
                missCoinIndexList.remove(0);
            }else{
                break;
            }
        }
        // Every collected entry is checked; removal goes through the iterator so the loop does not
        // throw ConcurrentModificationException.
        Iterator<Integer> iteratorEat = eatCoinIndexList.iterator();
        while (iteratorEat.hasNext()) {
            int index = iteratorEat.next();
            if(COIN_POSITION_ARRAY[index][0] + COIN_BITMAP_DIMENSION < coinDrawStartLeft){
                iteratorEat.remove();
            }
        }
        // Missed coins are behind the cursor, so the walk above never reaches them; they are drawn
        // here until they scroll off.
        for(int index : missCoinIndexList){
            int[] item = COIN_POSITION_ARRAY[index];
            coinDstRect.left = (int)((item[0] - coinDrawStartLeft)/bcRatio);
            coinDstRect.top = (int)(item[1]/bcRatio);
            coinDstRect.right = coinDstRect.left + coinViewDimension;
            coinDstRect.bottom = coinDstRect.top + coinViewDimension;
            canvas.drawBitmap(mCoinBitmap, coinSrcRect, coinDstRect, mPaint);
        }
    }

    /**
     *在左上角绘制分数板
     * @param canvas
     */
    private void drawScoreText(Canvas canvas){
        // The paint is shared with the bitmap draws, so its colour is set before each use.
        mPaint.setColor(textBackgroundColor);
        canvas.drawRoundRect(textDstRect, textRoundCornerRadius, textRoundCornerRadius, mPaint);
        mPaint.setColor(Color.BLACK);
        // Horizontal centring comes from the CENTER alignment set in onSizeChanged.
        canvas.drawText(String.valueOf(mGetCoinCount),textDstRect.centerX(),textDstRect.centerY() + textPositionOffsetY, mPaint);
    }

    private class RenderThread extends Thread{
        @Override
        public void run() {
            while (true) {
                // release sets isDestroyed; the thread then exits and no new one is started.
                if(isDestroyed){
                    break;
                }
                if(needDraw){
                    if(isSurfaceCreated){
                        Canvas canvas = null;
                        try{
                            // lockCanvas can return null when the surface is not ready; that frame
                            // is then skipped.
                            canvas = getHolder().lockCanvas();
                            if(canvas != null){
                                drawMoveScene(canvas);
                                drawScoreText(canvas);
                            }else{
                                Log.e(TAG, " surface canvas is null");
                            }
                        }catch (Exception e){
                            // An exception in one frame is printed and the loop keeps running.
                            e.printStackTrace();
                        }finally {
                            // A locked canvas is always unlocked, even if the surface was destroyed meanwhile.
                            if(canvas != null){
                                getHolder().unlockCanvasAndPost(canvas);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * 当前动画执行的百分比
     * @param percent
     */
    public void setPercent(int percent) {
        // Called by the background animator on each update.
        this.percent = percent;
        calculateRound(percent);
    }

    /**
     * 计算出移动了几圈
     */
    private void calculateRound(int curPercent) {
        // Example: updates 980, 995, 12 raise roundCount by one, because 995 set turnOver and 12
        // is the first value at or below 500 after it.
        if(curPercent > MAX_PERCENT/2){
            turnOver = true;
        }else{
            if(turnOver){
                turnOver = false;
                roundCount++;
            }
        }
    }

    public void setDragonAppearance(int dragonAppearanceIndex) {
        if(appearanceBitmapList != null){
            // The frame animator's last value equals the array length, which this clamps to the
            // last frame; only indices above the range are clamped.
            if(appearanceBitmapList.length - 1 < dragonAppearanceIndex){
                dragonAppearanceIndex = appearanceBitmapList.length - 1;
            }
            this.dragonAppearanceIndex = dragonAppearanceIndex;
        }else{
            // Thrown when no frame list has been set.
            throw new RuntimeException("dragonBitmapList is null or out of index");
        }

    }

    public void setDragonAppearanceBitmapList(Bitmap[] dragonBitmapList) {
        this.appearanceBitmapList = dragonBitmapList;
        // Starts at the first frame. This must run before layout, since onSizeChanged sizes the
        // dragon from frame 0.
        setDragonAppearance(0);

        // Cycles through all frames once per second, forever; it is created here but only started
        // by reset.
        dragonActionAnimator = ValueAnimator.ofInt(0, dragonBitmapList.length);
        dragonActionAnimator.setDuration(1000L);
        dragonActionAnimator.setInterpolator(new LinearInterpolator());
        dragonActionAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dragonActionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int current = (int)animation.getAnimatedValue();
                setDragonAppearance(current);
            }
        });
    }

    public void setSceneBitmap(Bitmap sceneBitmap) {
        // Must be set before the first onSizeChanged, which reads its height.
        this.mSceneBitmap = sceneBitmap;
    }

    public void setCoinBitmap(Bitmap coinBitmap) {
        this.mCoinBitmap = coinBitmap;
        // coinSrcRect keeps left and top at 0, so the whole coin bitmap is drawn.
        coinSrcRect.right = coinBitmap.getWidth();
        coinSrcRect.bottom = coinBitmap.getHeight();
    }

    public void setCallback(DragonJump.Callback callback){
        mCallback = callback;
    }

    /**
     * 使一切数据复原
     */
    public void reset() {
        // Starts a game; dragonActionAnimator exists only after setDragonAppearanceBitmapList. The
        // coin lists are cleared by stopAll, not here.
        mGetCoinCount = 0;
        roundCount = 0;
        turnOver = false;
        coinArrayStartIndex = 0;
        needDraw = true;
        mBackGroundAnimator.start();
        dragonActionAnimator.start();
    }

    /**
     * 终止一切数据
     */
    public void stopAll() {
        // needDraw is cleared before the state below is reset, which stops the render thread from
        // starting new frames.
        needDraw = false;
        // Only a running game reports: after the game has ended the animators are paused.
        if(mCallback != null && !mBackGroundAnimator.isPaused()){
            mCallback.onGameOver(mGetCoinCount);
        }
        mGetCoinCount = 0;
        roundCount = 0;
        turnOver = false;
        coinArrayStartIndex = 0;
        mBackGroundAnimator.pause();
        dragonActionAnimator.pause();
        eatCoinIndexList.clear();
        missCoinIndexList.clear();
    }

    public void release() {
        // stopAll reports the score if a game was running, then isDestroyed ends the render thread
        // loop.
        stopAll();
        isDestroyed = true;
    }
}
