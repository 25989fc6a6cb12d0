/*
 * Draws a fixed 1920×1080 scene: a background, seven building bitmaps at fixed rectangles, a
 * walking dragon sprite and an animated highlight over the focused building. D-pad keys move focus
 * to the nearest building in the pressed direction, and focusNextRect records the new index, tells
 * the Callback and passes the old and new index to notifyFocusChanged. notifyFocusChanged starts a
 * ValueAnimator that walks the dragon along one of three polyline roads. Each animator update
 * stores a distance along a road and invalidates, and onDraw turns that distance into a point with
 * PathMeasure. All four bitmap setters must be called before the first draw, and resume() is what
 * starts the sprite and highlight frame loops.
 */
package com.example.h5plandemo.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MainSceneGroup extends FrameLayout {

    private static final String TAG = "MainSceneGroup";

    /**
     * Duration of every road walk in milliseconds; it does not depend on distance, so a short hop
     * and a full-road walk both take four seconds and the dragon's speed varies.
     */
    private static final long WALK_TOTAL_TIME = 4000;
    /**
     * Source bounds used for every focus-highlight frame, sized from the first frame in
     * setFocusedBitmapList; null until that call.
     */
    Rect mFocusBitmapSrcRect;
    Rect mFocusBitmapDstRect;
    float mFocusBitmapHeightWidthRatio;
    /**
     * Screen rectangles of the seven buildings in 1920×1080 coordinates; the list index is the
     * focus index used everywhere, and these same Rect instances are the focus targets in
     * searchNextFocus.
     */
    private static final List<Rect> WIDGET_POSITION = new ArrayList<>(7);
    /**
     * Fraction of the first road's length at which each building's stop lies, by building index;
     * multiplied by the road length of 2955 it gives the walk target, e.g. index 3 → 0.56 × 2955 ≈
     * 1654.8.
     */
    private static final List<Float> widgetOnRoadPosition;
    private Bitmap mSceneBitmap;
    /**
     * Walking frames, three per direction; at least twelve are read, indexed as direction block
     * plus mDragonAppearanceIndex.
     */
    private List<Bitmap> mDragonAppearanceList;
    private List<Bitmap> mWidgetBitmapList;
    private List<Bitmap> mFocusedBitmapList;

    /**
     * Shared scratch rects; each draw method rewrites every edge it uses before drawing, so
     * nothing carries over between them.
     */
    private Rect srcRect;
    private Rect dstRect;
    private Paint mPaint;
    private int mViewWidth;
    private int mViewHeight;

    /**
     * One measure per road; the matching progress fields hold a distance along that road in
     * pixels, not a fraction.
     */
    private PathMeasure mPathMeasure;
    private PathMeasure mSecondPathMeasure;
    private PathMeasure mThirdPathMeasure;
    private float mRoadProgress;
    private float mSecondProgress;
    private float mThirdProgress;

    /**
     * Roads shared by all instances, all starting at (303, 965): the first runs the full loop and
     * is 2955 px long, the second is 1241 px and ends at (930, 351), the third is 1521 px and ends
     * at the first road's end (447, 246).
     */
    private static Path mRoadPath;
    private static Path mSecondRoadPath;
    private static Path mThirdRoadPath;
    /**
     * Dragon foot point written by drawDragonRole; drawSceneWidget reads it before it is
     * refreshed, so there it lags one frame and starts at (0, 0).
     */
    private float[] mDragonRoadPos = new float[2];
    private static int mDragonWidth;
    private static int mDragonHeight;

    /**
     * True while the matching road animator runs; drawDragonRole uses them to pick which road and
     * progress to read, and notifyFocusChanged uses them to refuse a road switch mid-walk.
     */
    private boolean isOnFirstRoad = false;
    private boolean isOnSecondRoad = false;
    private boolean isOnThirdRoad = false;

    private int lastFocusedIndex = -1;
    private int currentFocusedIndex = -1;
    private Rect mFocusedRect;
    /**
     * Highlight rectangles by building index; drawFocusLayer stretches each frame into the one for
     * currentFocusedIndex.
     */
    private static final List<Rect> FOCUS_LAYER_POSITION;

    static {
        WIDGET_POSITION.add(new Rect(42, 595, 422, 1025));
        WIDGET_POSITION.add(new Rect(1117, 593, 1920, 1007));
        WIDGET_POSITION.add(new Rect(809, 311, 1286, 672));
        WIDGET_POSITION.add(new Rect(1521, 259, 1909, 529));
        WIDGET_POSITION.add(new Rect(1102, 86, 1374, 323));
        WIDGET_POSITION.add(new Rect(801, 86, 1073, 323));
        WIDGET_POSITION.add(new Rect(117, 246, 720, 592));

        mRoadPath = new Path();
        mRoadPath.moveTo(303, 965);
        mRoadPath.lineTo(1080, 965);
        mRoadPath.lineTo(1080, 710);
        mRoadPath.lineTo(1493, 710);
        mRoadPath.lineTo(1493, 351);
        mRoadPath.lineTo(776, 351);
        mRoadPath.lineTo(776, 246);
        mRoadPath.lineTo(447, 246);

        mSecondRoadPath = new Path();
        mSecondRoadPath.moveTo(303, 965);
        mSecondRoadPath.lineTo(776, 965);
        mSecondRoadPath.lineTo(776, 351);
        mSecondRoadPath.lineTo(930, 351);

        mThirdRoadPath = new Path();
        mThirdRoadPath.moveTo(303, 965);
        mThirdRoadPath.lineTo(776, 965);
        mThirdRoadPath.lineTo(776, 246);
        mThirdRoadPath.lineTo(447, 246);

        widgetOnRoadPosition = new ArrayList<>(7);
        widgetOnRoadPosition.add(0f);
        widgetOnRoadPosition.add(0.29f);
        widgetOnRoadPosition.add(0.348f);
        widgetOnRoadPosition.add(0.56f);
        widgetOnRoadPosition.add(0.695f);
        widgetOnRoadPosition.add(0.796f);
        widgetOnRoadPosition.add(1f);

        FOCUS_LAYER_POSITION = new ArrayList<>(7);
        FOCUS_LAYER_POSITION.add(new Rect(0, 457, 508, 989));
        FOCUS_LAYER_POSITION.add(new Rect(1163, 517, 1675, 1049));
        FOCUS_LAYER_POSITION.add(new Rect(791, 153, 1303, 685));
        FOCUS_LAYER_POSITION.add(new Rect(1484, 105, 1920, 637));
        FOCUS_LAYER_POSITION.add(new Rect(1074, 2, 1422, 363));
        FOCUS_LAYER_POSITION.add(new Rect(775, 2, 1123, 363));
        FOCUS_LAYER_POSITION.add(new Rect(167, 66, 679, 598));

        mDragonWidth = 73;
        mDragonHeight = 129;

    }

    public MainSceneGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainSceneGroup(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewWidth = w;
        mViewHeight = h;
        Log.d("msgd", w + " " + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawSceneWidget(canvas);
        drawFocusLayer(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("msgd", "onKeyDown: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                searchNextFocus(Direction.LEFT);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                searchNextFocus(Direction.RIGHT);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                searchNextFocus(Direction.TOP);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                searchNextFocus(Direction.BOTTOM);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void init() {
        // Focusable so the view receives onKeyDown.
        setFocusable(true);
        setClickable(true);
        // A FrameLayout skips onDraw unless this is cleared.
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        srcRect = new Rect();
        dstRect = new Rect();
        mCandidateList = new ArrayList<>(6);
        // Building 0 sits at fraction 0 of the first road, matching mRoadProgress's initial 0, so
        // the dragon starts at the focused building.
        currentFocusedIndex = 0;
        mFocusedRect = WIDGET_POSITION.get(currentFocusedIndex);
        mPathMeasure = new PathMeasure(mRoadPath, false);
        mSecondPathMeasure = new PathMeasure(mSecondRoadPath, false);
        mThirdPathMeasure = new PathMeasure(mThirdRoadPath, false);
        Log.d("msgd", "path length: " + mPathMeasure.getLength());
        Log.d("msgd", "path 3 length: " + mThirdPathMeasure.getLength());

        // Seeding the last position with the road start means the first frame sees no movement and
        // keeps the initial RIGHT facing.
        mDragonLastPositionX = 303;
        mDragonLastPositionY = 965;
        currentDirection = Direction.RIGHT; // 初始定向为向右

        // The range is replaced by notifyFocusChanged before every start; the linear interpolator
        // keeps speed constant within one walk.
        mDragonMoveAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength()).setDuration(WALK_TOTAL_TIME);
        mDragonMoveAnimator.setInterpolator(new LinearInterpolator());
        mDragonMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRoadProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mDragonMoveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isOnFirstRoad = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("msgd", "moveEnd()");
                isOnFirstRoad = false;
                // Reports the focus index again once the first-road walk arrives; focusNextRect
                // already reported it when the walk began.
                if (mCallback != null) {
                    mCallback.onMoveEnd(currentFocusedIndex);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // With a single value this is taken as the end value; notifyFocusChanged sets both ends
        // before each run.
        mDragonSecondMoveAnimator = ValueAnimator.ofFloat(mSecondPathMeasure.getLength());
        mDragonSecondMoveAnimator.setDuration(WALK_TOTAL_TIME);
        mDragonSecondMoveAnimator.setInterpolator(new LinearInterpolator());
        mDragonSecondMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSecondProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mDragonSecondMoveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isOnSecondRoad = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isOnSecondRoad = false;
                // Hands the position back to the first road: above 100 px means the walk ended at
                // the far end near building 5, so mRoadProgress becomes 0.796 × 2955 ≈ 2352.2, the
                // point (944.8, 351) on the first road; otherwise it ended back at building 0,
                // distance 0.
                if (mSecondProgress > 100) {
                    mRoadProgress = widgetOnRoadPosition.get(5) * mPathMeasure.getLength();
                } else {
                    mRoadProgress = 0;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mDragonThirdMoveAnimator = ValueAnimator.ofFloat(mThirdPathMeasure.getLength())
                .setDuration(WALK_TOTAL_TIME);
        mDragonThirdMoveAnimator.setInterpolator(new LinearInterpolator());
        mDragonThirdMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mThirdProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mDragonThirdMoveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isOnThirdRoad = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isOnThirdRoad = false;
                // Same hand-back for the third road: its far end is the first road's end, so a
                // finished walk toward building 6 sets mRoadProgress to the full 2955, otherwise
                // to 0.
                if (mThirdProgress > 100) {
                    mRoadProgress = widgetOnRoadPosition.get(6) * mPathMeasure.getLength();
                } else {
                    mRoadProgress = 0;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Cycles the sprite frame index every 500 ms forever; ofInt(0, 3) reaches 3 only at the
        // very end of a cycle, and that is clamped to 2 so the index stays within a direction's
        // three frames. It does not invalidate, so a frame change shows on the next redraw
        // triggered elsewhere.
        mDragonActionAnimator = ValueAnimator.ofInt(0, 3).setDuration(500);
        mDragonActionAnimator.setInterpolator(new LinearInterpolator());
        mDragonActionAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mDragonActionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (value >= 3) {
                    value = 2;
                }
                mDragonAppearanceIndex = value;
            }
        });

        // Runs up to 1000 each second forever; dividing by 100 gives a frame index, e.g. 450 → 4,
        // and the view is invalidated only when that index changes and exists in the list, so with
        // four frames it shows frames 0–3 for 400 ms and then holds frame 3 until the cycle
        // restarts.
        mFocusLayerAnimator = ValueAnimator.ofInt(1000).setDuration(1000);
        mFocusLayerAnimator.setInterpolator(new LinearInterpolator());
        mFocusLayerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mFocusLayerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (int) animation.getAnimatedValue();
                int bitmapIndex = curValue / 100;
                if (bitmapIndex < mFocusedBitmapList.size()
                        && bitmapIndex != mFocusedLayerBitmapLastPosition) {
                    mFocusedLayerBitmapLastPosition = bitmapIndex;
                    invalidate();
                }
            }
        });

    }

    private int currentDirection;
    private int mDragonAppearanceIndex;
    private float mDragonLastPositionX;
    private float mDragonLastPositionY;

    /**
     * Direction codes shared by key handling, focus search and sprite facing; the values are only
     * compared, never used as indices.
     */
    private interface Direction {
        int LEFT = 1;
        int TOP = 2;
        int RIGHT = 3;
        int BOTTOM = 4;
    }

    /**
     * Stretches the whole scene bitmap onto the fixed 1920×1080 area that every coordinate in this
     * class assumes, whatever the measured view size.
     */
    private void drawBackground(Canvas canvas) {
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = mSceneBitmap.getWidth();
        srcRect.bottom = mSceneBitmap.getHeight();
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = 1920;
        dstRect.bottom = 1080;
        canvas.drawBitmap(mSceneBitmap, srcRect, dstRect, mPaint);
    }

    /**
     * Reads the point from whichever side road is animating, otherwise from the first road's
     * stored progress, and draws the sprite with its feet on that point.
     */
    private void drawDragonRole(Canvas canvas) {
        if (isOnSecondRoad) {
            mSecondPathMeasure.getPosTan(mSecondProgress, mDragonRoadPos, null);
        } else if (isOnThirdRoad) {
            mThirdPathMeasure.getPosTan(mThirdProgress, mDragonRoadPos, null);
        } else {
            mPathMeasure.getPosTan(mRoadProgress, mDragonRoadPos, null);
        }

        // Facing follows the change since the last frame; horizontal movement wins over vertical,
        // and with no movement the previous facing stays, e.g. a step from (776, 965) to (776,
        // 960) gives TOP.
        if (mDragonRoadPos[0] - mDragonLastPositionX > 0) {
            currentDirection = Direction.RIGHT;
        } else if (mDragonRoadPos[0] - mDragonLastPositionX < 0) {
            currentDirection = Direction.LEFT;
        } else if (mDragonRoadPos[1] - mDragonLastPositionY > 0) {
            currentDirection = Direction.BOTTOM;
        } else if (mDragonRoadPos[1] - mDragonLastPositionY < 0) {
            currentDirection = Direction.TOP;
        }
        mDragonLastPositionX = mDragonRoadPos[0];
        mDragonLastPositionY = mDragonRoadPos[1];

        Bitmap drawBitmap;
        // Each direction owns a block of three frames (LEFT 0–2, TOP 3–5, RIGHT 6–8, BOTTOM 9–11),
        // offset by the walk-cycle index.
        switch (currentDirection) {
            case Direction.LEFT:
                drawBitmap = mDragonAppearanceList.get(mDragonAppearanceIndex);
                break;
            case Direction.TOP:
                drawBitmap = mDragonAppearanceList.get(3 + mDragonAppearanceIndex);
                break;
            case Direction.RIGHT:
                drawBitmap = mDragonAppearanceList.get(6 + mDragonAppearanceIndex);
                break;
            case Direction.BOTTOM:
                drawBitmap = mDragonAppearanceList.get(9 + mDragonAppearanceIndex);
                break;
            default:
                throw new RuntimeException("MainSceneGroup : incorrect Direction");
        }

        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = drawBitmap.getWidth();
        srcRect.bottom = drawBitmap.getHeight();

        // Bottom-centred on the road point: mDragonWidth / 2 is integer 36, so the box spans x−36
        // to x+36 and 129 px upward, e.g. at (303, 965) it is (267, 836, 339, 965).
        dstRect.left = (int) (mDragonRoadPos[0] - mDragonWidth / 2);
        dstRect.top = (int) (mDragonRoadPos[1] - mDragonHeight);
        dstRect.right = (int) (mDragonRoadPos[0] + mDragonWidth / 2);
        dstRect.bottom = (int) mDragonRoadPos[1];
        canvas.drawBitmap(drawBitmap, srcRect, dstRect, mPaint);
    }

    /**
     * Draws every building except index 2 first, then orders building 2 and the dragon by depth.
     */
    private void drawSceneWidget(Canvas canvas) {
        for (int i = 0; i < WIDGET_POSITION.size(); i++) {
            if (i != 2) {
                drawBuildingByPosition(canvas, i);
            }
        }
        // Building 2's centre y is 491; when the dragon's feet are below that line it is in front
        // and drawn last, otherwise the building covers it.
        if (WIDGET_POSITION.get(2).centerY() < mDragonRoadPos[1]) {
            drawBuildingByPosition(canvas, 2);
            drawDragonRole(canvas);
        } else {
            drawDragonRole(canvas);
            drawBuildingByPosition(canvas, 2);
        }
    }

    /**
     * Stretches the whole bitmap into the building's fixed rectangle; the list must match
     * WIDGET_POSITION in order.
     */
    private void drawBuildingByPosition(Canvas canvas, int position) {
        Bitmap widgetBitmap = mWidgetBitmapList.get(position);
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = widgetBitmap.getWidth();
        srcRect.bottom = widgetBitmap.getHeight();
        canvas.drawBitmap(widgetBitmap, srcRect, WIDGET_POSITION.get(position), mPaint);
    }

    /**
     * Current highlight frame index, written only by the focus-layer animator.
     */
    int mFocusedLayerBitmapLastPosition = 0;

    /**
     * Needs setFocusedBitmapList first, since the source rect is created there.
     */
    private void drawFocusLayer(Canvas canvas) {
        Bitmap drawBitmap = mFocusedBitmapList.get(mFocusedLayerBitmapLastPosition);
        canvas.drawBitmap(drawBitmap, mFocusBitmapSrcRect,
                FOCUS_LAYER_POSITION.get(currentFocusedIndex), mPaint);
    }

    public void setSceneBitmap(Bitmap sceneBitmap) {
        mSceneBitmap = sceneBitmap;
    }

    public void setDragonAppearanceList(List<Bitmap> dragonAppearanceList) {
        mDragonAppearanceList = dragonAppearanceList;
    }

    /**
     * Requires exactly seven bitmaps because drawing indexes both lists together; any other size
     * throws before the field is set.
     */
    public void setWidgetBitmapList(List<Bitmap> widgetBitmapList) {
        if (widgetBitmapList.size() != WIDGET_POSITION.size()) {
            throw new RuntimeException("widget bitmap list size is not correct!");
        }
        mWidgetBitmapList = widgetBitmapList;
    }

    private List<Rect> mCandidateList;


    /**
     * Collects buildings whose centre lies strictly beyond the focused rectangle's edge in the
     * pressed direction, then moves focus to the nearest by centre distance; with no candidate,
     * focus stays put.
     */
    private void searchNextFocus(int direction) {
        final Rect currentRect = mFocusedRect;
        switch (direction) {
            case Direction.LEFT:
                for (Rect rect : WIDGET_POSITION) {
                    if (rect.centerX() < currentRect.left) {
                        mCandidateList.add(rect);
                    }
                }
                break;
            case Direction.RIGHT:
                for (Rect rect : WIDGET_POSITION) {
                    if (rect.centerX() > currentRect.right) {
                        mCandidateList.add(rect);
                    }
                }
                break;
            case Direction.TOP:
                for (Rect rect : WIDGET_POSITION) {
                    if (rect.centerY() < currentRect.top) {
                        mCandidateList.add(rect);
                    }
                }
                break;
            case Direction.BOTTOM:
                for (Rect rect : WIDGET_POSITION) {
                    if (rect.centerY() > currentRect.bottom) {
                        mCandidateList.add(rect);
                    }
                }
                break;
            default:
                break;
        }
        if (mCandidateList.size() == 0) {
            return;
        }
        // Distances are truncated to int and must beat 1920, so ties keep the earlier building.
        // Example: from building 0, centre (232, 810), RIGHT qualifies buildings 1–5; building 2
        // at (1047, 491) is √(815² + 319²) ≈ 875, nearer than building 5 (≈929) or 1 (1286), so it
        // wins.
        int min = 1920;
        int minIndex = -1;
        for (int i = 0; i < mCandidateList.size(); i++) {
            Rect rect = mCandidateList.get(i);
            int dx = Math.abs(rect.centerX() - currentRect.centerX());
            int dy = Math.abs(rect.centerY() - currentRect.centerY());
            int distance = (int) Math.sqrt(dx * dx + dy * dy);
            if (distance < min) {
                min = distance;
                minIndex = i;
            }
        }
        if (minIndex >= 0) {
            focusNextRect(mCandidateList.get(minIndex));
        }
        // mCandidateList is shared between calls and must be empty on entry. Both exits leave it empty.
        mCandidateList.clear();
    }

    /**
     * indexOf compares by value, and since the seven rects all differ the index is exact; the
     * callback hears the new index before any walk starts.
     */
    private void focusNextRect(Rect rect) {
        mFocusedRect = rect;
        int positionIndex = WIDGET_POSITION.indexOf(rect);
        lastFocusedIndex = currentFocusedIndex;
        currentFocusedIndex = positionIndex;
        if (mCallback != null) {
            mCallback.onMoveEnd(positionIndex);
        }
        notifyFocusChanged(lastFocusedIndex, positionIndex);
    }

    /**
     * Index must be 0–6 or get throws; the callback fires even when the index is already focused,
     * while notifyFocusChanged then skips the walk.
     */
    public void focusNextRect(int index) {
        mFocusedRect = WIDGET_POSITION.get(index);
        lastFocusedIndex = currentFocusedIndex;
        currentFocusedIndex = index;
        if (mCallback != null) {
            mCallback.onMoveEnd(index);
        }
        notifyFocusChanged(lastFocusedIndex, index);
    }

    private ValueAnimator mDragonMoveAnimator;
    private ValueAnimator mDragonSecondMoveAnimator;
    private ValueAnimator mDragonThirdMoveAnimator;
    private ValueAnimator mFocusLayerAnimator;
    private ValueAnimator mDragonActionAnimator;

    private void notifyFocusChanged(int lastIndex, int newIndex) {
        Log.d("msgd", "lastIndex: " + lastIndex + " newIndex: " + newIndex);
        if (lastIndex == newIndex) {
            return;
        }
        // Moves between widget 0 and widget 5 use the second road, and moves between 0 and 6 use
        // the third; every other change walks the first road. While the dragon is on the first
        // road, a 0↔5 or 0↔6 change only moves the focus and the dragon stays put.
        if (lastIndex == 0 && newIndex == 5 || lastIndex == 5 && newIndex == 0) {
            // 走第二条路线
            if (isOnFirstRoad) {
                return;
            }
            // Pausing before setFloatValues and start lets a running walk be redirected; starting
            // from the current progress when already on this road makes a reversal turn around
            // where the dragon stands.
            mDragonSecondMoveAnimator.pause();
            float startValue;
            float endValue;
            if (lastIndex == 0) {
                // 从零点开始走起
                startValue = isOnSecondRoad ? mSecondProgress : 0;
                endValue = mSecondPathMeasure.getLength();
            } else {
                // 倒着走
                startValue = isOnSecondRoad ? mSecondProgress : mSecondPathMeasure.getLength();
                endValue = 0;
            }
            mDragonSecondMoveAnimator.setFloatValues(startValue, endValue);
            mDragonSecondMoveAnimator.start();
        } else if (lastIndex == 0 && newIndex == 6 || lastIndex == 6 && newIndex == 0) {
            Log.d("msgd", "choose road 3");
            if (isOnFirstRoad) {
                return;
            }
            mDragonThirdMoveAnimator.pause();

            float startValue;
            float endValue;
            if (lastIndex == 0) {
                // 从零点开始走起
                startValue = isOnThirdRoad ? mThirdProgress : 0;
                endValue = mThirdPathMeasure.getLength();
            } else {
                // 倒着走
                startValue = isOnThirdRoad ? mThirdProgress : mThirdPathMeasure.getLength();
                endValue = 0;
            }
            mDragonThirdMoveAnimator.setFloatValues(startValue, endValue);
            mDragonThirdMoveAnimator.start();
        } else {
            // A side-road walk must finish first; focus still changes but the dragon does not
            // move.
            if (isOnSecondRoad || isOnThirdRoad) {
                return;
            }
            // 走第一条路线
            float endValue = widgetOnRoadPosition.get(newIndex) * mPathMeasure.getLength();
            mDragonMoveAnimator.pause();
            mDragonMoveAnimator.setFloatValues(mRoadProgress, endValue);
            mDragonMoveAnimator.start();
        }
    }

    /**
     * Every frame is drawn with the first frame's bounds as source; an empty list throws on
     * get(0), and the rects are created once and reused on later calls.
     */
    public void setFocusedBitmapList(List<Bitmap> focusedBitmapList) {
        mFocusedBitmapList = focusedBitmapList;
        if (mFocusBitmapSrcRect == null) {
            mFocusBitmapSrcRect = new Rect();
            mFocusBitmapDstRect = new Rect();
        }
        Bitmap bitmap = focusedBitmapList.get(0);
        mFocusBitmapSrcRect.right = bitmap.getWidth();
        mFocusBitmapSrcRect.bottom = bitmap.getHeight();
        mFocusBitmapHeightWidthRatio = (float) bitmap.getHeight() / bitmap.getWidth();
    }

    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Receives the focused building index, once when focus changes and again when a first-road
     * walk ends.
     */
    public interface Callback {
        void onMoveEnd(int positionIndex);
    }

    public void pause() {
        mFocusLayerAnimator.pause();
        mDragonMoveAnimator.pause();
        mDragonActionAnimator.pause();
        mDragonSecondMoveAnimator.pause();
        mDragonThirdMoveAnimator.pause();
    }

    /**
     * The frame and highlight loops use start(), which also begins them the first time, while road
     * walks use resume(), which only continues a paused run.
     */
    public void resume() {
        mFocusLayerAnimator.start();
        mDragonMoveAnimator.resume();
        mDragonActionAnimator.start();
        mDragonSecondMoveAnimator.resume();
        mDragonThirdMoveAnimator.resume();
    }
}
