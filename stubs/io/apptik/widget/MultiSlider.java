// Stand-in for io.apptik.widget.MultiSlider (not served by the registries here): a small working
// slider with one thumb. It draws a track and the thumb, a touch or drag moves the thumb, and every
// change of the thumb's value is told to the OnThumbValueChangeListener.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class MultiSlider extends View {

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {

        private int value;

        public int getValue() {
            return value;
        }

        public Thumb setValue(int value) {
            int clamped = Math.max(min, Math.min(max, value));
            if (clamped != this.value) {
                this.value = clamped;
                invalidate();
                if (listener != null) {
                    listener.onValueChanged(MultiSlider.this, this, thumbs.indexOf(this), clamped);
                }
            }
            return this;
        }
    }

    /**
     * A single thumb is kept, so getThumb with any index but 0 throws, unlike the library, which
     * can hold several thumbs.
     */
    private final List<Thumb> thumbs = Collections.singletonList(new Thumb());

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float radius;

    private int min = 0;

    private int max = 100;

    private OnThumbValueChangeListener listener;

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No slider attributes are read from attrs here, unlike the library, which takes settings
        // such as min and max from XML; here min and max always start at 0 and 100.
        radius = 12 * getResources().getDisplayMetrics().density;
    }

    public Thumb getThumb(int index) {
        return thumbs.get(index);
    }

    public void setMin(int min) {
        this.min = min;
        this.max = Math.max(min, max);
        getThumb(0).setValue(getThumb(0).getValue());
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        this.min = Math.min(min, max);
        getThumb(0).setValue(getThumb(0).getValue());
        invalidate();
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    private float trackStart() {
        return getPaddingLeft() + radius;
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
            resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = trackStart() + (max > min ? trackWidth() * (getThumb(0).getValue() - min) / (max - min) : 0);
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(trackStart(), y, trackStart() + trackWidth(), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(trackStart(), y, x, y, paint);
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: a tap moves the thumb too
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float share = Math.max(0, Math.min(1, (event.getX() - trackStart()) / trackWidth()));
                getThumb(0).setValue(min + Math.round(share * (max - min)));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
