/*
 * Draws a translucent progress bar behind the text of a TextView. setLoadingProgress stores a
 * fraction, builds a rectangle from the left edge to that fraction of the cached width, and
 * requests a redraw. onDraw fills that rectangle before the text is drawn on top of it. Once a
 * drawn frame has progress above 0.99, the view turns idle again, so later redraws show plain text
 * until progress is set again.
 */
package com.belmelix.colourmedia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 设置loading进度后在文字下方绘制进度背景,进度接近完成时恢复空闲状态
 */

public class CustomLoadingTextView extends TextView {

    private boolean idle = true;

    /**
     * Stays null until setLoadingProgress runs; onDraw reads it only when idle is false, which
     * that same call sets.
     */
    RectF progressRect;

    private float progress;

    private int viewWidth;

    private int viewHeight;

    public CustomLoadingTextView(Context context) {
        super(context);
    }

    public CustomLoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached because setLoadingProgress scales the bar by these; before the first size change
        // both are 0 and the bar is empty.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    //设置以后在这儿赋值为非空闲状态,然后开始刷新
    public void setLoadingProgress(float currProgress) {
        idle = false;
        progress = currProgress;
        // Expects a fraction in 0..1: in a 200 px wide view, 0.5 gives a bar from x 0 to 100 over
        // the full height.
        progressRect = new RectF(0, 0, viewWidth * currProgress, viewHeight);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        if (!idle) {
            paint.setColor(0x22ffffff);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(progressRect, paint);
        }
        // Checked after the bar is drawn, so the frame at 0.995 still shows it and only later
        // redraws skip it.
        if (progress > 0.99) {
            idle = true;
        }
        super.onDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

    }
}
