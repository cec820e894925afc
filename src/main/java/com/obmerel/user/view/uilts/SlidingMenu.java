package com.obmerel.user.view.uilts;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu built in code. attachToActivity moves the activity's views into the "above" layer;
 * setMenu fills the "behind" layer. Showing the menu slides the above layer aside so that only
 * the behind offset of it stays on screen; a tap on that strip closes the menu again.
 */
public class SlidingMenu extends FrameLayout {

    /** setMode: the menu sits on the left (content slides right) or on the right. */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    /** setTouchModeAbove: MARGIN opens the menu by a swipe that starts at the content's edge; other modes do not. */
    private static final int TOUCHMODE_MARGIN = 0;
    /** attachToActivity: wrap the whole window, or (any other value) only the content below the title. */
    private static final int SLIDING_WINDOW = 0;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadow;
    private float mFadeDegree;
    private boolean mMenuShowing;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private final int mMarginWidth;
    private float mDownX = -1;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
    }

    public void setMode(int mode) {
        mMode = mode;
        setBehindOffset(mBehindOffset);
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    private void setBehindOffset(int offset) {
        mBehindOffset = offset;
        LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
        lp.leftMargin = mMode == RIGHT ? offset : 0;
        lp.rightMargin = mMode == RIGHT ? 0 : offset;
        mBehind.setLayoutParams(lp);
    }

    /**
     * How much the menu is dimmed while closed or half open, 0 (never) to 1.
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * Takes the activity's views (the content below the title for SLIDING_CONTENT, the whole
     * decor for SLIDING_WINDOW) into the above layer and puts this menu in their place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            mAbove.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, true);
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mMenuShowing = true;
        slideTo((getWidth() - mBehindOffset) * (mMode == RIGHT ? -1 : 1));
    }

    public void showContent() {
        mMenuShowing = false;
        slideTo(0);
    }

    private void slideTo(float x) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mBehind.setVisibility(VISIBLE);
        mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), x);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAboveX((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setAboveX(float x) {
        mAbove.setTranslationX(x);
        float open = getWidth() > mBehindOffset ? Math.abs(x) / (getWidth() - mBehindOffset) : 1;
        mBehind.setAlpha(1 - mFadeDegree * (1 - open));
        mBehind.setVisibility(x == 0 ? INVISIBLE : VISIBLE);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when no child took the touch: the swipe is still watched for.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            handleTouch(ev);
        }
        return true;
    }

    /**
     * Returns true once the gesture has opened or closed the menu.
     */
    private boolean handleTouch(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = -1;
                if (mMenuShowing) {
                    // A touch on the strip of content left on screen closes the menu.
                    float left = mAbove.getTranslationX();
                    if (x >= left && x <= left + getWidth()) {
                        showContent();
                        return true;
                    }
                    return false;
                }
                boolean atEdge = mMode == RIGHT ? x >= getWidth() - mMarginWidth : x <= mMarginWidth;
                if (mTouchModeAbove == TOUCHMODE_MARGIN && atEdge) {
                    mDownX = x;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownX >= 0 && (mMode == RIGHT ? mDownX - x : x - mDownX) > mTouchSlop) {
                    mDownX = -1;
                    showMenu();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float x = mAbove.getTranslationX();
        if (mShadow != null && x != 0) {
            int edge = (int) (mMode == RIGHT ? x + getWidth() : x);
            int from = mMode == RIGHT ? edge : edge - mShadowWidth;
            mShadow.setBounds(from, 0, from + mShadowWidth, getHeight());
            mShadow.draw(canvas);
        }
    }
}
