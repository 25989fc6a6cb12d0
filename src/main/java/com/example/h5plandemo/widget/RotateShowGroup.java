/*
 * Arranges exactly three children in a horizontal row and, on D-pad left or right, slides them one
 * slot around a ring so a different child sits in the middle, enlarged by scaleRate. ready() must
 * assign the pre/cur/next roles before the first layout, because onLayout then builds both
 * animator sets once from the children's laid-out left edges. Each move retargets one set of three
 * animators at the current roles. The listener on that set's next-view animator blocks further
 * moves while it runs and, when it ends, rotates the three role fields and reports through
 * Callback.
 */
package com.example.h5plandemo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class RotateShowGroup extends ViewGroup {
    /**
     * Role references, rotated after each turn; this class never reorders its children, it only
     * changes each child's X position, scale and elevation.
     */
    View preView;
    View curView;
    View nextView;
    /**
     * Right-move animators: pre goes to the middle slot, cur to the right slot, next wraps to the
     * left slot. The L set below moves the other way.
     */
    ObjectAnimator preAnimator;
    ObjectAnimator curAnimator;
    ObjectAnimator nextAnimator;
    ObjectAnimator preAnimatorL;
    ObjectAnimator curAnimatorL;
    ObjectAnimator nextAnimatorL;

    /**
     * Scale of the middle child; onMeasure also multiplies each child's height by it so the
     * enlarged child is accounted for in the group's height.
     */
    float scaleRate = 1.2f;
    int childWidth;
    int childWidthMargin;
    Callback callback;
    /**
     * Set on the first layout so the animators, and the slot positions baked into them, are built
     * once; later layouts do not rebuild them.
     */
    boolean animatorInit = false;
    /**
     * True while a turn runs; set and cleared only by the listeners on nextAnimator and
     * nextAnimatorL, and checked by both move methods to drop input mid-turn.
     */
    boolean isAnimatorStarted = false;
    /**
     * Length of each turn in milliseconds.
     */
    long animatorDuration = 500;

    public RotateShowGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateShowGroup(Context context) {
        this(context, null);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Margin params are required because onMeasure and onLayout cast every child's params to
        // MarginLayoutParams.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = getChildCount();
        MarginLayoutParams layoutParams = null;
        int maxHeight = 0, width = 0;
        View childView;
        // Sums the widths with horizontal margins and keeps the tallest scaled height, rounded to
        // nearest: a 100px child with no margins gives 120.
        for (int i = 0; i < childCount; i++) {
            childView = getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            if (i == 0) {
                childWidth = childView.getMeasuredWidth();
            }
            layoutParams = (MarginLayoutParams) childView.getLayoutParams();
            width += layoutParams.leftMargin + childView.getMeasuredWidth() + layoutParams.rightMargin;
            float f = (layoutParams.topMargin + childView.getMeasuredHeight() + layoutParams.bottomMargin) * scaleRate;
            if (f > maxHeight) {
                maxHeight = (int) (f + 0.5f);
            }
        }
        // Padding is added before the gap below is worked out. With a 1000px spec and three 200px
        // children without padding or margins, width is 600 and each gap 200; children wider than
        // the spec give a negative gap, so they overlap.
        width += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        // gap between children: the leftover width split in two
        childWidthMargin = (widthSize - width) / 2;
        // AT_MOST and EXACTLY both take the full spec width, so the leftover space becomes the
        // gaps; only UNSPECIFIED wraps the content.
        int widthResult, heightResult;
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                widthResult = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                widthResult = width;
                break;
        }
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                // Takes the scaled height but never more than the spec allows.
                heightResult = maxHeight <= heightSize ? maxHeight : heightSize;
                break;
            case MeasureSpec.EXACTLY:
                heightResult = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                heightResult = maxHeight;
                break;
        }
        setMeasuredDimension(widthResult, heightResult);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int startX = getPaddingLeft();
        int startY = getPaddingTop();
        int childCount = getChildCount();
        View childView;
        MarginLayoutParams layoutParams;
        int left, top, right, bottom;
        for (int i = 0; i < childCount; i++) {
            childView = getChildAt(i);
            layoutParams = (MarginLayoutParams) childView.getLayoutParams();
            left = startX + layoutParams.leftMargin;
            // Centres each child vertically in the content area after its margins: with a 120px
            // content height and a 100px child, top is the top padding plus 10.
            top = startY + layoutParams.topMargin +
                    ((getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - childView.getMeasuredHeight() -
                            layoutParams.topMargin - layoutParams.bottomMargin) / 2);
            right = left + childView.getMeasuredWidth();
            bottom = top + childView.getMeasuredHeight();
            childView.layout(left, top, right, bottom);
            // The next child starts after this one's right margin plus the shared gap from
            // onMeasure.
            startX = right + layoutParams.rightMargin + childWidthMargin;
        }
        Log.d("msgd", "onLayout");
        // Relies on ready() having set the role fields, since building the animators reads their
        // left edges.
        initAnimator();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad right brings the next child to the middle by moving the row left; D-pad left does
        // the opposite. Other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    moveLeftOne();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    moveRightOne();
                    return true;
            }
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        // Focusable so the group receives the D-pad keys handled in onKeyDown.
        setFocusable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(getCurrentIndex());
                }
            }
        });
    }

    private void initAnimator() {
        if (animatorInit) return;
        animatorInit = true;
        initAnimatorR();
        initAnimatorL();
    }

    /**
     * Throws unless the group has exactly three children. Child 0 starts on the left, 1 in the
     * middle enlarged, 2 on the right; next gets the lowest elevation, matching what a right move
     * uses.
     */
    public void ready() {
        if (getChildCount() != 3) {
            throw new RuntimeException(getClass().getName() + "need 3 child views!");
        }
        preView = getChildAt(0);
        curView = getChildAt(1);
        nextView = getChildAt(2);
        curView.setElevation(2);
        preView.setElevation(2);
        nextView.setElevation(1);
        curView.setScaleX(scaleRate);
        curView.setScaleY(scaleRate);
    }

    /**
     * Starts a turn in which next grows into the middle, cur shrinks into the left slot, and pre
     * crosses the whole row to the right slot. Targets are reset each time because the roles
     * rotate after every turn; pre gets the lower elevation so it passes behind the other two.
     */
    public void moveLeftOne() {
        if (isAnimatorStarted) return;
        if (callback != null) {
            // Reports the child that is leaving the middle.
            callback.onTurnStart(curView, getCurrentIndex());
        }
        preAnimatorL.setTarget(preView);
        curAnimatorL.setTarget(curView);
        nextAnimatorL.setTarget(nextView);
        preView.setElevation(1);
        curView.setElevation(2);
        nextView.setElevation(2);
        preAnimatorL.start();
        curAnimatorL.start();
        nextAnimatorL.start();
    }

    /**
     * Mirror of moveLeftOne: pre grows into the middle, cur shrinks to the right, and next crosses
     * behind the others to the left slot.
     */
    public void moveRightOne() {
        if (isAnimatorStarted) return;
        if (callback != null) {
            callback.onTurnStart(curView, getCurrentIndex());
        }
        preAnimator.setTarget(preView);
        curAnimator.setTarget(curView);
        nextAnimator.setTarget(nextView);
        preView.setElevation(2);
        curView.setElevation(2);
        nextView.setElevation(1);
        preAnimator.start();
        curAnimator.start();
        nextAnimator.start();
    }

    /**
     * Maps the middle child back to its child index by view id; since the child order is unchanged
     * by this class, this is the original child's index. If several children share an id,
     * including when none was set, the first match wins.
     */
    public int getCurrentIndex() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (curView.getId() == getChildAt(i).getId()) {
                return i;
            }
        }
        throw new RuntimeException("don't have current view id in ViewGroup");
    }

    private void initAnimatorR() {
        PropertyValuesHolder preHolder1 = PropertyValuesHolder.ofFloat("scaleX", 1, scaleRate);
        PropertyValuesHolder preHolder2 = PropertyValuesHolder.ofFloat("scaleY", 1, scaleRate);
        // The slot X positions are where onLayout placed the three children. With 200px children,
        // a 200px gap and no padding or margins, the slots are 0, 400 and 800.
        float slot0 = preView.getLeft(), slot1 = curView.getLeft(), slot2 = nextView.getLeft();
        PropertyValuesHolder preHolder3 = PropertyValuesHolder.ofFloat("X", slot0, slot1);
        // Built against the initial role views; moveRightOne retargets them before each start.
        preAnimator = ObjectAnimator.ofPropertyValuesHolder(preView, preHolder1, preHolder2, preHolder3);
        preAnimator.setDuration(animatorDuration);
        PropertyValuesHolder curHolder1 = PropertyValuesHolder.ofFloat("scaleX", scaleRate, 1);
        PropertyValuesHolder curHolder2 = PropertyValuesHolder.ofFloat("scaleY", scaleRate, 1);
        PropertyValuesHolder curHolder3 = PropertyValuesHolder.ofFloat("X", slot1, slot2);
        curAnimator = ObjectAnimator.ofPropertyValuesHolder(curView, curHolder1, curHolder2, curHolder3);
        curAnimator.setDuration(animatorDuration);
        PropertyValuesHolder nextHolder1 = PropertyValuesHolder.ofFloat("X", slot2, slot0);
        nextAnimator = ObjectAnimator.ofPropertyValuesHolder(nextView, nextHolder1);
        nextAnimator.setDuration(animatorDuration);
        // Only next's animator carries the listener; the three animators share one duration and
        // are started together, so its start and end stand for the whole turn.
        nextAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimatorStarted = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.d("msgd", "animator end");
                isAnimatorStarted = false;
                // After a right move the old pre is in the middle, next is on the left and the old
                // cur on the right, so the roles rotate to match the new slots.
                View view = curView;
                curView = preView;
                preView = nextView;
                nextView = view;
                if (callback != null) {
                    // Called after the rotation, so it gets the new middle child and its index.
                    callback.onTurnEnd(curView, getCurrentIndex());
                }
            }
        });
    }

    private void initAnimatorL() {
        // Same fixed slots as initAnimatorR; pre only translates, since it sits at scale 1 on its
        // way to the right.
        float slot0 = preView.getLeft(), slot1 = curView.getLeft(), slot2 = nextView.getLeft();
        PropertyValuesHolder preHolder3 = PropertyValuesHolder.ofFloat("X", slot0, slot2);
        preAnimatorL = ObjectAnimator.ofPropertyValuesHolder(preView, preHolder3);
        preAnimatorL.setDuration(animatorDuration);
        PropertyValuesHolder curHolder1 = PropertyValuesHolder.ofFloat("scaleX", scaleRate, 1);
        PropertyValuesHolder curHolder2 = PropertyValuesHolder.ofFloat("scaleY", scaleRate, 1);
        PropertyValuesHolder curHolder3 = PropertyValuesHolder.ofFloat("X", slot1, slot0);
        curAnimatorL = ObjectAnimator.ofPropertyValuesHolder(curView, curHolder1, curHolder2, curHolder3);
        curAnimatorL.setDuration(animatorDuration);
        PropertyValuesHolder nextHolder1 = PropertyValuesHolder.ofFloat("scaleX", 1, scaleRate);
        PropertyValuesHolder nextHolder2 = PropertyValuesHolder.ofFloat("scaleY", 1, scaleRate);
        PropertyValuesHolder nextHolder3 = PropertyValuesHolder.ofFloat("X", slot2, slot1);
        nextAnimatorL = ObjectAnimator.ofPropertyValuesHolder(nextView, nextHolder1, nextHolder2, nextHolder3);
        nextAnimatorL.setDuration(animatorDuration);
        nextAnimatorL.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimatorStarted = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.d("msgd", "animator end");
                isAnimatorStarted = false;
                // After a left move the old next is in the middle, the old pre on the right and
                // the old cur on the left.
                View view = curView;
                curView = nextView;
                nextView = preView;
                preView = view;
                if (callback != null) {
                    callback.onTurnEnd(curView, getCurrentIndex());
                }
            }
        });
    }

    /**
     * Detaches every animator from its view and removes the listeners that rotate the roles and
     * report turn ends. Each field is null-checked because the animators exist only after the
     * first layout.
     */
    public void release() {
        if (preAnimator != null) {
            preAnimator.setTarget(null);
        }
        if (curAnimator != null) {
            curAnimator.setTarget(null);
        }
        if (nextAnimator != null) {
            nextAnimator.removeAllListeners();
            nextAnimator.setTarget(null);
        }
        if (preAnimatorL != null) {
            preAnimatorL.setTarget(null);
        }
        if (curAnimatorL != null) {
            curAnimatorL.setTarget(null);
        }
        if (nextAnimatorL != null) {
            nextAnimatorL.removeAllListeners();
            nextAnimatorL.setTarget(null);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * onTurnStart gets the middle child and its index before a turn, onTurnEnd the new middle
     * child after it, and onClick the middle child's index when the group is clicked.
     */
    public interface Callback {
        void onTurnStart(View view, int pos);

        void onClick(int pos);

        void onTurnEnd(View curView, int pos);
    }
}
