package com.belmelix.colourmedia.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * A two-state switch: a track with a knob that springs to the other end on each tap and tells its
 * OnToggleListener the new state. It starts on; the track names the band of each state, "2.4G"
 * when on and "5G" when off.
 */
public class MySpringSwitchButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on = true;
    /** 0 at the off end, 1 at the on end. */
    private float knobPosition = 1f;
    private OnToggleListener onToggleListener;

    public interface OnToggleListener {
        void onToggle(boolean on);
    }

    public MySpringSwitchButton(Context context) {
        this(context, null);
    }

    public MySpringSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnToggleListener(OnToggleListener onToggleListener) {
        this.onToggleListener = onToggleListener;
    }

    @Override
    public boolean performClick() {
        on = !on;
        ValueAnimator spring = ValueAnimator.ofFloat(knobPosition, on ? 1f : 0f);
        spring.setInterpolator(new OvershootInterpolator());
        spring.setDuration(300);
        spring.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                knobPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spring.start();
        if (onToggleListener != null) {
            onToggleListener.onToggle(on);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(on ? 0xff1e88e5 : 0xff9e9e9e);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius * 0.8f);
        String band = on ? "2.4G" : "5G";
        float textX = on ? radius * 0.6f : getWidth() - radius * 0.6f - paint.measureText(band);
        canvas.drawText(band, textX, radius + paint.getTextSize() / 3, paint);
        float knobX = radius + (getWidth() - 2 * radius) * knobPosition;
        canvas.drawCircle(knobX, radius, radius - 3, paint);
    }
}
