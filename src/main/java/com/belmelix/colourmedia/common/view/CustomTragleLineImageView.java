/*
 * Draws a grey line along the bottom pixel row of an image view, plus a filled right triangle at
 * its right end. onMeasure enforces a minimum size so the line and the 20 px wide triangle fit.
 */
package com.belmelix.colourmedia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomTragleLineImageView extends ImageView {
    private Paint linePaint;
    private Path trianglePath;

    public CustomTragleLineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trianglePath = new Path();
        linePaint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps at least 308 by 7 px: a measured 200 by 40 becomes 308 by 40.
        setMeasuredDimension(getMeasuredWidth() > 308 ? getMeasuredWidth() : 308, getMeasuredHeight() > 7 ? getMeasuredHeight() : 7);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(0xffcccccc);
        linePaint.setStyle(Paint.Style.FILL);
        // Uses height - 1 and width - 1 so the line lies on the last visible row and ends at the
        // last column.
        canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth() - 1, getMeasuredHeight() - 1, linePaint);
        // Triangle corners are (w-20, h-1), (w-1, h-1) and (w-20, 0): its base sits on the line
        // and its vertical side rises to the top edge 20 px from the right.
        trianglePath.moveTo(getMeasuredWidth() - 20, getMeasuredHeight() - 1);
        trianglePath.lineTo(getMeasuredWidth() - 1, getMeasuredHeight() - 1);
        trianglePath.lineTo(getMeasuredWidth() - 20, 0);
        trianglePath.close();
        canvas.drawPath(trianglePath, linePaint);
    }

}
