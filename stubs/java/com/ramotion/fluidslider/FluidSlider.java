// Stand-in for the FluidSlider library: a plain drawn bar with a bubble at a position from 0 to 1.
package com.ramotion.fluidslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class FluidSlider extends View {

    private static final int BAR_COLOR = 0xff6168e7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position;
    private String bubbleText;
    private String startText;
    private String endText;
    private Function0<Unit> beginTrackingListener;
    private Function0<Unit> endTrackingListener;
    private Function1<Float, Unit> positionListener;

    /**
     * Reads none of the slider's XML attributes (bar and bubble colours, text colours, start and
     * end text, size, initial position), unlike the FluidSlider library, which styles itself from
     * them; here the colours are fixed and the texts come only from the setters.
     */
    public FluidSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = Math.max(0f, Math.min(1f, position));
        invalidate();
        if (positionListener != null) {
            positionListener.invoke(this.position);
        }
    }

    public void setBubbleText(String text) {
        bubbleText = text;
        invalidate();
    }

    public void setStartText(String text) {
        startText = text;
        invalidate();
    }

    public void setEndText(String text) {
        endText = text;
        invalidate();
    }

    public void setBeginTrackingListener(Function0<Unit> listener) {
        beginTrackingListener = listener;
    }

    public void setEndTrackingListener(Function0<Unit> listener) {
        endTrackingListener = listener;
    }

    public void setPositionListener(Function1<Float, Unit> listener) {
        positionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (beginTrackingListener != null) {
                    beginTrackingListener.invoke();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The bubble centre runs from one radius in from the left edge to one radius in from the right.
                setPosition((event.getX() - getHeight() / 2f) / (getWidth() - getHeight()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (endTrackingListener != null) {
                    endTrackingListener.invoke();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        float bubbleX = radius + position * (getWidth() - getHeight());
        float baseline = radius - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(BAR_COLOR);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.WHITE);
        if (startText != null) {
            canvas.drawText(startText, radius, baseline, paint);
        }
        if (endText != null) {
            canvas.drawText(endText, getWidth() - radius, baseline, paint);
        }
        canvas.drawCircle(bubbleX, radius, radius * 0.8f, paint);
        if (bubbleText != null) {
            paint.setColor(BAR_COLOR);
            canvas.drawText(bubbleText, bubbleX, baseline, paint);
        }
    }
}
