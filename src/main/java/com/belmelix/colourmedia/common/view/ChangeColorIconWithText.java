/*
 * Draws a tab from styled attributes: an optional icon tinted with the current colour and a
 * centred label beneath it. setIconAlpha stores the fade amount and invalidates the view; onDraw
 * blends the red, green and blue of the normal and selected colours by that amount, then sizes the
 * icon from the measured text height.
 */
package com.belmelix.colourmedia.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.belmelix.colourmedia.R;

/**
 * A tab: an icon over a label, both drawn in a colour that fades from the normal colour (alpha 0)
 * to the selected colour (alpha 1).
 */
public class ChangeColorIconWithText extends View {
    private final Drawable icon;
    private final String text;
    private final int normalColor;
    private final int selectedColor;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private float alpha;

    public ChangeColorIconWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorIconWithText);
        icon = a.getDrawable(R.styleable.ChangeColorIconWithText_tab_icon);
        String label = a.getString(R.styleable.ChangeColorIconWithText_tab_text);
        // A missing label becomes empty text, so measuring and drawing never get null.
        text = label == null ? "" : label;
        normalColor = a.getColor(R.styleable.ChangeColorIconWithText_tab_normal_color, Color.GRAY);
        selectedColor = a.getColor(R.styleable.ChangeColorIconWithText_tab_selected_color, Color.BLUE);
        // Without tab_text_size the label is 12 sp, turned into pixels with scaledDensity.
        textPaint.setTextSize(a.getDimension(R.styleable.ChangeColorIconWithText_tab_text_size, 12 * getResources().getDisplayMetrics().scaledDensity));
        a.recycle();
    }

    public void setIconAlpha(float alpha) {
        this.alpha = alpha;
        invalidate();
    }

    private int getCurrentColor() {
        // Each channel is blended linearly and truncated: normal red 0x88 and selected red 0x00 at
        // alpha 0.5 give 136 - 68 = 68. The result is always fully opaque.
        int r = (int) (Color.red(normalColor) + (Color.red(selectedColor) - Color.red(normalColor)) * alpha);
        int g = (int) (Color.green(normalColor) + (Color.green(selectedColor) - Color.green(normalColor)) * alpha);
        int b = (int) (Color.blue(normalColor) + (Color.blue(selectedColor) - Color.blue(normalColor)) * alpha);
        return Color.rgb(r, g, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = getCurrentColor();
        textPaint.setColor(color);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int gap = textBounds.height() / 2;
        // The icon's side is the height left after the text and three gaps of half the text
        // height, capped by the width and never negative; a 100 by 120 view with 20-pixel text
        // gives gap 10 and min(100, 120 - 20 - 30) = 70.
        int iconSize = Math.max(0, Math.min(getWidth(), getHeight() - textBounds.height() - 3 * gap));
        int left = (getWidth() - iconSize) / 2;
        if (icon != null) {
            icon.setBounds(left, gap, left + iconSize, gap + iconSize);
            icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            icon.draw(canvas);
        }
        // The label's baseline sits one gap above the bottom edge, centred horizontally.
        canvas.drawText(text, (getWidth() - textBounds.width()) / 2f, getHeight() - gap, textPaint);
    }
}
