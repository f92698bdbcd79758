/*
 * Crops each bitmap Glide loads into a circle or a rounded rectangle by painting it through a
 * BitmapShader onto a bitmap of the same size. The constructor fixes the shape and converts the
 * corner radius from dp to pixels. transform hands the work to cropToShape, and getId folds both
 * settings into Glide's cache key so that results with different shapes are cached separately.
 */
package com.belmelix.colourmedia.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BitmapShapeTransform extends BitmapTransformation {
    private float radius=0f;
    public static int SHAPE_CIRCLE =0;
    public static int SHAPE_ROUND_RECT=1;

    private int shape = SHAPE_CIRCLE;

    public BitmapShapeTransform(Context context, int shape) {
        // Rounded rectangles default to a 4 dp corner radius. A circle never reads the radius.
        this(context, shape,4);
    }

    public BitmapShapeTransform(Context context,int shape, int dp) {
        super(context);
        // radius is set from the dp argument times screen density. For example, 4
        // dp at density 3.0 gives 12 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
        this.shape = shape;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The requested outWidth and outHeight play no part here, so the output keeps the source's
        // size.
        return cropToShape(pool, toTransform);
    }

    private Bitmap cropToShape(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Reuses a pooled bitmap of exactly the source's size when Glide has one, and otherwise
        // allocates a new one.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        // Any shape value other than SHAPE_ROUND_RECT, including SHAPE_CIRCLE, draws a circle.
        if (shape == SHAPE_ROUND_RECT){
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
        } else {
            int diameter = source.getWidth();
            // The diameter is the shorter side, and the centre uses integer division. A 200x100
            // source gives diameter 100 and a circle of radius 50 at (100, 50), so the longer
            // sides are cut off.
            if (source.getWidth() >= source.getHeight()){
                diameter = source.getHeight();
            }else{
                diameter = source.getWidth();
            }
            canvas.drawCircle(source.getWidth() / 2, source.getHeight()/ 2, diameter / 2, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        // For example, shape 1 with a 12 px radius yields the class name followed by "1-12".
        return getClass().getName() + shape + "-" + Math.round(radius);
    }
}
