/*
 * Lets the user slide the image to the right and calls the listener when it is released past half
 * its width. The view follows the finger through its translation, and reset returns it to the
 * start.
 */
package com.weather.forecast.radar.today.weather.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Slide-to-unlock control of the lock screen (R.id.iv_unlock). Dragging it to the right by at least
 * half its width and letting go calls the listener; a shorter drag puts it back.
 */
public class UnlockBar extends ImageView {
    public interface OnUnlockListener {
        void onUnlock();
    }

    private OnUnlockListener unlockListener;
    private float downX;

    public UnlockBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.unlockListener = listener;
    }

    public void reset() {
        setTranslationX(0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen X is used because the view's own coordinates shift as it moves.
                downX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The bar cannot go left of its start, but nothing limits how far right it goes.
                setTranslationX(Math.max(0f, event.getRawX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
                // Example: with a width of 200 px, a release at 100 px or more unlocks. The bar
                // then stays where it was until reset is called.
                if (getTranslationX() >= getWidth() / 2f) {
                    if (unlockListener != null) {
                        unlockListener.onUnlock();
                    }
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always puts the bar back.
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
