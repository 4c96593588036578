// Stand-in for MaterialRangeBar (range slider), used by DataUsageExamplesActivity: a bar of ticks
// from tickStart to tickEnd with two pins, drawn with Canvas. A touch moves the nearer pin to the
// nearest tick; setSeekPinByValue moves the right pin. Each move tells the listener the pin
// indexes and values. Values are written without ".0" when whole ("0", "1", "2").
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {
    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private float barWeight = 2;
    private float tickHeight = 1;
    private float pinRadius = 20;
    private int leftIndex = 0;
    private int rightIndex = tickCount() - 1;
    private IRangeBarFormatter formatter;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        super(context);
    }

    /**
     * This constructor passes attrs to View but reads none of the bar's own layout attributes,
     * unlike MaterialRangeBar, which takes ticks, pin radius and the like from XML; here only the
     * setters change them.
     */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setFormatter(IRangeBarFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        ticksChanged();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        ticksChanged();
    }

    public void setTickInterval(float tickInterval) {
        this.tickInterval = tickInterval;
        ticksChanged();
    }

    public void setBarWeight(float barWeight) {
        this.barWeight = barWeight;
        invalidate();
    }

    public void setTickHeight(float tickHeight) {
        this.tickHeight = tickHeight;
        invalidate();
    }

    public void setPinRadius(float pinRadius) {
        this.pinRadius = pinRadius;
        invalidate();
    }

    /** Moves the right pin to the tick of this value (the nearest one), keeping it right of the left pin. */
    public void setSeekPinByValue(float value) {
        // A value outside tickStart to tickEnd is rounded and clamped onto the bar here, while
        // MaterialRangeBar throws IllegalArgumentException for it.
        int index = Math.round((value - tickStart) / tickInterval);
        movePins(leftIndex, Math.max(leftIndex, Math.min(index, tickCount() - 1)));
    }

    private int tickCount() {
        return Math.max(1, (int) Math.floor((tickEnd - tickStart) / tickInterval) + 1);
    }

    private void ticksChanged() {
        int last = tickCount() - 1;
        rightIndex = last;
        leftIndex = Math.min(leftIndex, last);
        invalidate();
    }

    private String valueAt(int index) {
        float value = tickStart + index * tickInterval;
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private void movePins(int left, int right) {
        if (left == leftIndex && right == rightIndex) {
            return;
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueAt(leftIndex), valueAt(rightIndex));
        }
    }

    private float barLeft() {
        return getPaddingLeft() + pinRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - pinRadius;
    }

    private float xOf(int index) {
        int last = tickCount() - 1;
        return last == 0 ? barLeft() : barLeft() + (barRight() - barLeft()) * index / last;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Math.round(pinRadius * 3 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - pinRadius;
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(barWeight);
        canvas.drawLine(barLeft(), y, barRight(), y, paint);
        for (int i = 0; i < tickCount(); i++) {
            canvas.drawCircle(xOf(i), y, tickHeight * density, paint);
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(pinRadius * 0.6f);
        for (int index : new int[]{leftIndex, rightIndex}) {
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(xOf(index), y, pinRadius, paint);
            String label = formatter != null ? formatter.format(valueAt(index)) : valueAt(index);
            if (label != null) {
                paint.setColor(Color.WHITE);
                canvas.drawText(label, xOf(index), y + paint.getTextSize() / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            int last = tickCount() - 1;
            float width = barRight() - barLeft();
            int index = width <= 0 || last == 0 ? 0
                    : Math.round((event.getX() - barLeft()) / width * last);
            index = Math.max(0, Math.min(index, last));
            boolean moveLeft = index < leftIndex
                    || (index <= rightIndex && index - leftIndex < rightIndex - index);
            if (moveLeft) {
                movePins(index, rightIndex);
            } else {
                movePins(leftIndex, index);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
