/*
 * Paints a radial-gradient circle under a TextView's text, centred on the touch point. Every touch
 * event moves the centre to the touch position and resets the radius to maxRadius. A down starts
 * an animator that grows the radius toward the view width through setRadius, and an up restarts
 * the growth from the radius reached so far. setRadius rebuilds the gradient and requests a
 * redraw, and onDraw paints the circle before the text.
 */
package com.belmelix.colourmedia.common.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

public class RippleView extends TextView {

    private Paint paint;

    private int centerX;

    private int centerY;

    private ObjectAnimator animator;

    private RadialGradient gradient;

    /**
     * Starting radius in pixels for each ripple; it is also applied again on every touch event,
     * moves included.
     */
    private int maxRadius = 90;

    private int radius = 0;

    public RippleView(Context context) {
        super(context);
        init();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Renders this view through a software layer, so the shader-filled circle is drawn in
        // software rather than by the hardware pipeline.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Coordinates are truncated to whole pixels: a touch at (12.7, 40.2) stores the centre
        // (12, 40).
        if (centerX != e.getX() || centerY != e.getY()) {
            centerX = (int) e.getX();
            centerY = (int) e.getY();
        }
        // Runs before the action checks, so each event, moves included, snaps the circle back to
        // maxRadius around the new point between animator frames.
        setRadius(maxRadius);
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // ObjectAnimator calls setRadius by name on each frame, so that method must stay
            // public and keep its name. In a 300 px wide view, the radius climbs from 90 to 300
            // over 1.5 s, accelerating.
            animator = ObjectAnimator.ofInt(this, "radius", maxRadius, getWidth());
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the ripple once the growth finishes.
                    RippleView.this.setRadius(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(1500);
            animator.start();
            // super sees the down too, so a clickable view is pressed and clicks on release.
            // Returning true keeps this view receiving the rest of the gesture.
            super.onTouchEvent(e);
            return true;
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            if (animator != null && animator.isRunning()) {
                // Captures how far the down animation got, so the next animation continues from
                // there instead of jumping back.
                savedRadius = (Integer) animator.getAnimatedValue();
                animator.cancel();
            }
            // No duration is set, so this runs for ObjectAnimator's default 300 ms; if the down
            // animation had reached 150, this grows 150 up to the width.
            animator = ObjectAnimator.ofInt(this, "radius", savedRadius, getWidth());
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    RippleView.this.setRadius(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
        // Downs return earlier; every other event also gets TextView's normal handling, and its
        // result is returned.
        return super.onTouchEvent(e);
    }


    /**
     * Radius that the down animation had reached, used as the start of the up animation; it keeps
     * its previous value if that animation had already ended.
     */
    int savedRadius;

    public void setRadius(int r) {
        this.radius = r;
        // Skipped for 0 because RadialGradient rejects a radius of 0 or less; the old shader stays
        // on the paint.
        if (radius > 0) {
            // Fades from a faint translucent black at the centre to a darker translucent black at
            // the edge.
            gradient = new RadialGradient(centerX, centerY, this.radius, 0x11000000, 0x33000000, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super so the text is painted over the ripple.
        canvas.drawCircle(centerX, centerY, radius, paint);
        super.onDraw(canvas);
    }
}
