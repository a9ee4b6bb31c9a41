package com.weather.forecast.radar.today.weather.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.weather.forecast.radar.today.StyleableAttrs;
import com.weather.forecast.radar.today.adapter.AddressPagerAdapter;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

/**
 * Draws one dot per real page plus a filled dot for the current page. With an AddressPagerAdapter
 * the count comes from getAddressCount, not the pager count.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private boolean centered;
    private int currentPage;
    private final Paint fillPaint;
    private float lastTouchX;
    private int orientation;
    private final Paint pagePaint;
    private ViewPager.OnPageChangeListener pageListener;
    private float positionOffset;
    private float radius;
    private int scrollState;
    private int snapPage;
    private boolean snapEnabled;
    private final Paint strokePaint;
    private int activePointerId;
    private int touchSlop;
    private ViewPager viewPager;
    private float offset;

    /**
     * Saves only the current page index. On restore it seeds both currentPage and snapPage.
     */
    static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return readState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return newStateArray(size);
            }

            public SavedState readState(Parcel parcel) {
                return new SavedState(parcel);
            }

            public SavedState[] newStateArray(int size) {
                return new SavedState[size];
            }
        };
        int scrollPosition;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        private SavedState(Parcel parcel) {
            super(parcel);
            // The read order must match writeToParcel: superclass state first, then this int.
            this.scrollPosition = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(this.scrollPosition);
        }
    }

    public CirclePageIndicator(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.pagePaint = new Paint(1);
        this.strokePaint = new Paint(1);
        this.fillPaint = new Paint(1);
        this.lastTouchX = -1.0f;
        this.activePointerId = -1;
        // In edit mode all styling is skipped, leaving radius and touchSlop at 0.
        if (!isInEditMode()) {
            Resources resources = getResources();
            int defaultPageColor = resources.getColor(R.color.default_circle_indicator_page_color);
            int defaultFillColor = resources.getColor(R.color.default_circle_indicator_fill_color);
            int defaultOrientation = resources.getInteger(R.integer.default_circle_indicator_orientation);
            int defaultStrokeColor = resources.getColor(R.color.default_circle_indicator_stroke_color);
            float defaultStrokeWidth = resources.getDimension(R.dimen.default_circle_indicator_stroke_width);
            float defaultRadius = resources.getDimension(R.dimen.default_circle_indicator_radius);
            boolean defaultCentered = resources.getBoolean(R.bool.default_circle_indicator_centered);
            boolean defaultSnap = resources.getBoolean(R.bool.default_circle_indicator_snap);
            // Each index reads an entry of the CirclePageIndicator styleable and falls back to the
            // resource default above.
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, StyleableAttrs.CirclePageIndicatorStyleable.CirclePageIndicator, defStyle, 0);
            this.centered = attributes.getBoolean(2, defaultCentered);
            this.orientation = attributes.getInt(0, defaultOrientation);
            this.pagePaint.setStyle(Paint.Style.FILL);
            this.pagePaint.setColor(attributes.getColor(4, defaultPageColor));
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setColor(attributes.getColor(7, defaultStrokeColor));
            this.strokePaint.setStrokeWidth(attributes.getDimension(8, defaultStrokeWidth));
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setColor(attributes.getColor(3, defaultFillColor));
            this.radius = attributes.getDimension(5, defaultRadius);
            this.snapEnabled = attributes.getBoolean(6, defaultSnap);
            Drawable drawable = attributes.getDrawable(1);
            if (drawable != null) {
                setBackgroundDrawable(drawable);
            }
            // Recycled after the last read; the TypedArray must not be touched afterwards.
            attributes.recycle();
            this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
        }
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setPageColor(int color) {
        this.pagePaint.setColor(color);
        invalidate();
    }

    public int getPageColor() {
        return this.pagePaint.getColor();
    }

    public void setFillColor(int color) {
        this.fillPaint.setColor(color);
        invalidate();
    }

    public int getFillColor() {
        return this.fillPaint.getColor();
    }

    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted, and any other value throws. A layout is requested because
        // onMeasure swaps axes by orientation.
        switch (orientation) {
            case 0:
            case 1:
                this.orientation = orientation;
                requestLayout();
                return;
            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setStrokeColor(int color) {
        this.strokePaint.setColor(color);
        invalidate();
    }

    public int getStrokeColor() {
        return this.strokePaint.getColor();
    }

    public void setStrokeWidth(float width) {
        this.strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public float getStrokeWidth() {
        return this.strokePaint.getStrokeWidth();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getRadius() {
        return this.radius;
    }

    public void setSnap(boolean snap) {
        this.snapEnabled = snap;
        invalidate();
    }

    /**
     * Returns the address count for an AddressPagerAdapter, otherwise the pager count, and 0 with
     * no pager bound. Assumes the bound pager still has an adapter.
     */
    private int getRealCount() {
        if (this.viewPager != null) {
            int count = this.viewPager.getAdapter().getCount();
            if (this.viewPager.getAdapter() instanceof AddressPagerAdapter) {
                return ((AddressPagerAdapter) this.viewPager.getAdapter()).getAddressCount();
            }
            if (count != 0) {
                return count;
            }
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.viewPager != null) {
            int realCount = getRealCount();
            if (realCount != 0) {
                float drawX;
                float drawY;
                // A page past the last dot is clamped to it. setCurrentItem also moves the pager
                // and invalidates, so this frame draws nothing.
                if (this.currentPage >= realCount) {
                    setCurrentItem(realCount - 1);
                    return;
                }
                // Measured along the indicator's axis; vertical orientation swaps width and height.
                int longSize;
                int paddingLeft;
                int paddingRight;
                int paddingTop;
                if (this.orientation == 0) {
                    longSize = getWidth();
                    paddingLeft = getPaddingLeft();
                    paddingRight = getPaddingRight();
                    paddingTop = getPaddingTop();
                } else {
                    longSize = getHeight();
                    paddingLeft = getPaddingTop();
                    paddingRight = getPaddingBottom();
                    paddingTop = getPaddingLeft();
                }
                // Dot centres sit 3 radii apart, leaving a one-radius gap; radius 4 gives centres
                // 12 apart.
                float spacing = 3.0f * this.radius;
                float shortCenter = ((float) paddingTop) + this.radius;
                float longStart = ((float) paddingLeft) + this.radius;
                if (this.centered) {
                    // Centres the row's span of count × spacing in the padded length. For example,
                    // content length 100 with 4 dots of radius 5 gives 50 − 30 = 20.
                    longStart += (((float) ((longSize - paddingLeft) - paddingRight)) / 2.0f) - ((((float) realCount) * spacing) / 2.0f);
                }
                float pageRadius = this.radius;
                // The page fill shrinks by half the stroke width so the full-radius outline covers
                // its edge. Radius 6 with stroke 2 gives a fill radius of 5.
                if (this.strokePaint.getStrokeWidth() > 0.0f) {
                    pageRadius -= this.strokePaint.getStrokeWidth() / 2.0f;
                }
                for (int i = 0; i < realCount; i++) {
                    float circleOffset = (((float) i) * spacing) + longStart;
                    drawY = circleOffset;
                    drawX = shortCenter;
                    if (this.orientation == 0) {
                        drawY = shortCenter;
                        drawX = circleOffset;
                    }
                    if (this.pagePaint.getAlpha() > 0) {
                        canvas.drawCircle(drawX, drawY, pageRadius, this.pagePaint);
                    }
                    // The outline is drawn only when a positive stroke width made the fill radius
                    // smaller.
                    if (pageRadius != this.radius) {
                        canvas.drawCircle(drawX, drawY, this.radius, this.strokePaint);
                    }
                }
                // With snap on, the fill sits on snapPage alone. Otherwise it slides by offset ×
                // spacing; page 1 with offset 0.5 and spacing 12 gives 18.
                float fillOffset = (((float) (this.snapEnabled ? this.snapPage : this.currentPage)) * spacing) + (this.snapEnabled ? 0.0f : spacing * this.offset);
                if (this.orientation == 0) {
                    drawX = longStart + fillOffset;
                    drawY = shortCenter;
                } else {
                    drawX = shortCenter;
                    drawY = fillOffset + longStart;
                }
                // Drawn after the page dots so it covers them.
                canvas.drawCircle(drawX, drawY, this.radius, this.fillPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (super.onTouchEvent(motionEvent)) {
            return true;
        }
        // Consumes the gesture whenever a pager with at least one dot is bound, although the event
        // is not acted on here.
        return (this.viewPager == null || getRealCount() == 0) ? false : true;
    }

    public void setViewPager(ViewPager viewPager) {
        // Rebinding the same pager does nothing. The old pager is given a null listener before the
        // new pager's adapter is checked, so a throw here leaves it detached.
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) null);
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setCurrentItem(int item) {
        // Requires a bound pager. currentPage takes the raw item, not the shifted index that the
        // scroll callback computes.
        if (this.viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        this.viewPager.setCurrentItem(item);
        this.currentPage = item;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.pageListener = onPageChangeListener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // ViewPager scroll states: 0 idle, 1 dragging, 2 settling. onPageScrolled() reads this value.
        this.scrollState = state;
        if (this.pageListener != null) {
            this.pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float scrollOffset, int offsetPixels) {
        // Maps pager positions across the looping copies to dot indices. With 3 real pages, 0 maps
        // to 2, 4 maps to 0, and 1 to 3 map to 0 to 2.
        this.currentPage = position;
        int realCount = getRealCount();
        if (position == 0) {
            this.currentPage = realCount - 1;
        } else if (position == realCount + 1) {
            this.currentPage = 0;
        } else {
            this.currentPage = position - 1;
        }
        // On the last dot the offset changes only while settling, and then never rises above the
        // previous frame's value. This keeps the fill from travelling further past the last dot.
        if (this.currentPage != getRealCount() - 1) {
            this.offset = scrollOffset;
        } else {
            if (this.currentPage == getRealCount() - 1 && this.scrollState == 2) {
                this.offset = scrollOffset;
            }
            if (this.currentPage == getRealCount() - 1 && this.positionOffset < scrollOffset && this.scrollState == 2) {
                this.offset = this.positionOffset;
            }
        }
        invalidate();
        // Remembered for the next frame's comparison.
        this.positionOffset = this.offset;
        if (this.pageListener != null) {
            // The raw position is forwarded unshifted.
            this.pageListener.onPageScrolled(position, scrollOffset, offsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the selection only when snapping or idle. While dragging or settling, the scroll
        // callback drives currentPage.
        if (this.snapEnabled || this.scrollState == 0) {
            this.currentPage = position;
            if (this.viewPager.getAdapter() instanceof AddressPagerAdapter) {
                // Maps raw positions to dots as onPageScrolled does: with 3 addresses, 0 becomes 2,
                // 4 becomes 0 and 1 to 3 become 0 to 2. A count of 0 throws ArithmeticException.
                this.currentPage = (position - 1 + getRealCount()) % getRealCount();
            }
            // snapPage takes the same dot index.
            this.snapPage = this.currentPage;
            invalidate();
        }
        if (this.pageListener != null) {
            this.pageListener.onPageSelected(position);
        }
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height. This method is invoked by {@link #measure(int, int)} and
     * should be overridden by subclasses to provide accurate and efficient
     * measurement of their contents.
     *
     * <p><strong>CONTRACT:</strong> When overriding this method, you
     * <em>must</em> call {@link #setMeasuredDimension(int, int)} to store the
     * measured width and height of this view. Failure to do so will trigger an
     * <code>IllegalStateException</code>, thrown by
     * {@link #measure(int, int)}. Calling the superclass'
     * {@link #onMeasure(int, int)} is a valid use.</p>
     *
     * <p>The base class implementation of measure defaults to the background size,
     * unless a larger size is allowed by the MeasureSpec. Subclasses should
     * override {@link #onMeasure(int, int)} to provide better measurements of
     * their content.</p>
     *
     * <p>If this method is overridden, it is the subclass's responsibility to make sure the measured
     * height and width are at least the view's minimum height and width ({@link #getSuggestedMinimumHeight()}
     * and {@link #getSuggestedMinimumWidth()}).</p>
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link MeasureSpec}.
     * @see #getMeasuredWidth()
     * @see #getMeasuredHeight()
     * @see #setMeasuredDimension(int, int)
     * @see #getSuggestedMinimumHeight()
     * @see #getSuggestedMinimumWidth()
     * @see MeasureSpec#getMode(int)
     * @see MeasureSpec#getSize(int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Horizontal uses the dot row for width and one diameter for height. Vertical swaps which
        // spec each measure receives.
        if (this.orientation == 0) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // With MeasureSpec.EXACTLY the parent's size is used, as it is with no pager bound.
        if (mode == MeasureSpec.EXACTLY || this.viewPager == null) {
            return size;
        }
        int realCount = getRealCount();
        // Padding, plus the diameters, plus one radius gap between neighbours, plus 1 before
        // truncation. Three dots of radius 5 with no padding give 30 + 10 + 1 = 41.
        int result = (int) (((float) (getPaddingLeft() + getPaddingRight())) + (((float) (realCount * 2)) * this.radius) + (((float) (realCount - 1)) * this.radius) + 1.0f);
        // MeasureSpec.AT_MOST caps the computed size.
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(result, size);
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        // Padding plus one diameter plus 1; radius 5 with no padding gives 11.
        int result = (int) ((((float) (getPaddingTop() + getPaddingBottom())) + (this.radius * 2.0f)) + 1.0f);
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(result, size);
        }
        return result;
    }

    /**
     * Hook allowing a view to re-apply a representation of its internal state that had previously
     * been generated by {@link #onSaveInstanceState}. This function will never be called with a
     * null state.
     *
     * @param parcelable The frozen state that had previously been returned by
     *                   {@link #onSaveInstanceState}.
     * @see #onSaveInstanceState()
     * @see #restoreHierarchyState (android.util.SparseArray)
     * @see BaseSavedState#BaseSavedState(Parcelable)
     */
    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        // The cast assumes the state came from onSaveInstanceState below.
        SavedState savedState = (SavedState) parcelable;
        super.onRestoreInstanceState(savedState.getSuperState());
        // The fill offset is not saved, so the restored fill sits exactly on the saved page.
        this.currentPage = savedState.scrollPosition;
        this.snapPage = savedState.scrollPosition;
        requestLayout();
    }

    /**
     * Hook allowing a view to generate a representation of its internal state
     * that can later be used to create a new instance with that same state.
     * This state should only contain information that is not persistent or can
     * not be reconstructed later. For example, you will never store your
     * current position on screen because that will be computed again when a
     * new instance of the view is placed in its view hierarchy.
     * <p>
     * Some examples of things you may store here: the current cursor position
     * in a text view (but usually not the text itself since that is stored in a
     * content provider or other persistent storage), the currently selected
     * item in a list view.
     *
     * @return Returns a Parcelable object containing the view's current dynamic
     * state, or null if there is nothing interesting to save. The
     * default implementation returns null.
     * @see #onRestoreInstanceState(Parcelable)
     * @see #saveHierarchyState(android.util.SparseArray)
     * @see #dispatchSaveInstanceState(android.util.SparseArray)
     * @see #setSaveEnabled(boolean)
     * @see Parcelable
     * @see BaseSavedState#BaseSavedState(Parcelable)
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable onSaveInstanceState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(onSaveInstanceState);
        // Only currentPage is stored; snapPage is rebuilt from it on restore.
        savedState.scrollPosition = this.currentPage;
        return savedState;
    }
}
