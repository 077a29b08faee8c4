// Stand-in for MPAndroidChart v2 Chart: the charts' base, a ViewGroup holding the data it draws.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

public abstract class Chart<D> extends ViewGroup {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Share of the data drawn, 0..1, raised by the animations. */
    protected float phase = 1f;
    private D data;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        text.setColor(Color.rgb(33, 33, 33));
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public D getData() { return data; }

    protected void animatePhase(int millis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(millis);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Whole numbers without ".0". */
    protected static String plain(float v) {
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
    }

    /**
     * Child views are never placed, unlike MPAndroidChart's Chart, which gives each child the
     * chart's full bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
