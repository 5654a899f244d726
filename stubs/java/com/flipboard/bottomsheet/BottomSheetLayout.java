// Stand-in for the BottomSheet library (com.flipboard.bottomsheet): a layout that shows a sheet view at its bottom.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one sheet view pinned to the bottom and moves it between hidden, peeked and expanded by
 * setting its translation at once. Unlike the library, the sheet is neither animated nor
 * draggable, and content under a shown sheet is dimmed by lowering its alpha.
 */
public class BottomSheetLayout extends FrameLayout {
    public enum State {
        HIDDEN, PREPARING, PEEKED, EXPANDED
    }

    public interface OnSheetStateChangeListener {
        void onSheetStateChanged(State state);
    }

    private final List<OnSheetStateChangeListener> mStateListeners = new ArrayList<>();
    private final List<OnSheetDismissedListener> mDismissedListeners = new ArrayList<>();
    private State mState = State.HIDDEN;
    private View mSheetView;
    private float mPeekSheetTranslation = Float.MAX_VALUE;
    private boolean mInterceptContentTouch = true;
    private boolean mShouldDimContentView = true;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the view at the bottom (replacing another sheet) and peeks it. */
    public void showWithSheetView(View sheetView) {
        if (mSheetView != sheetView) {
            if (mSheetView != null) {
                removeView(mSheetView);
            }
            mSheetView = sheetView;
            addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            setState(State.PREPARING);
        }
        setState(State.PEEKED);
    }

    public void peekSheet() {
        if (mSheetView != null) {
            setState(State.PEEKED);
        }
    }

    public void expandSheet() {
        if (mSheetView != null) {
            setState(State.EXPANDED);
        }
    }

    public void dismissSheet() {
        if (mSheetView == null) {
            return;
        }
        removeView(mSheetView);
        mSheetView = null;
        setState(State.HIDDEN);
        for (OnSheetDismissedListener listener : new ArrayList<>(mDismissedListeners)) {
            listener.onDismissed(this);
        }
    }

    public State getState() {
        return mState;
    }

    /** How much of the sheet shows when peeked, in pixels. */
    public void setPeekSheetTranslation(float translation) {
        mPeekSheetTranslation = translation;
        applyState();
    }

    /** Whether a tap on the content above a shown sheet dismisses it (and goes no further). */
    public void setInterceptContentTouch(boolean intercept) {
        mInterceptContentTouch = intercept;
    }

    public void setShouldDimContentView(boolean dim) {
        mShouldDimContentView = dim;
        applyState();
    }

    public void addOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        mStateListeners.add(listener);
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        mDismissedListeners.add(listener);
    }

    private void setState(State state) {
        if (mState == state) {
            return;
        }
        mState = state;
        applyState();
        for (OnSheetStateChangeListener listener : new ArrayList<>(mStateListeners)) {
            listener.onSheetStateChanged(state);
        }
    }

    // Peeked: only the top mPeekSheetTranslation pixels of the sheet show. Content is dimmed under a shown sheet.
    private void applyState() {
        if (mSheetView != null) {
            int height = mSheetView.getHeight();
            mSheetView.setTranslationY(mState == State.PEEKED ? Math.max(0, height - mPeekSheetTranslation) : 0);
        }
        boolean dim = mShouldDimContentView && mSheetView != null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mSheetView) {
                child.setAlpha(dim ? 0.6f : 1f);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSheetView != null && mInterceptContentTouch && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getY() < mSheetView.getTop() + mSheetView.getTranslationY()) {
            dismissSheet();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
