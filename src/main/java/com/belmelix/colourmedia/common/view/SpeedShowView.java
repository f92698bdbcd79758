/*
 * Draws a Wi-Fi channel chart on a grid of dBm lines. Each network in wifiModels becomes a filled,
 * outlined hump labelled with its SSID, placed across by frequency and raised by signal level. For
 * every frame the value animator rebuilds the humps into cubes24G and cubes5G and invalidates.
 * onDraw paints only the band chosen by wifiFrequency, then copies both lists into lastCubes24G
 * and lastCubes5G and empties them. To refresh, a caller calls updateWifiModels, then
 * markShownTargets so that networks seen last time start from their old height and keep their
 * colours, then startRefresh.
 */
package com.belmelix.colourmedia.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.data.local.ChartWifiModel;
import com.belmelix.colourmedia.data.local.WifiCube;
import com.belmelix.common.utils.SubscriptionUtils;

import java.util.ArrayList;

public class SpeedShowView extends View {


    /**
     * paint and path are shared by all drawing, so onDraw sets the style and colour before each
     * use and resets the path after each hump.
     */
    Paint paint;
    Rect drawArea;
    /**
     * Set in onMeasure and read by onSizeChanged, the animator and onDraw.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Copied from drawArea at the start of each onDraw, so animator frames use the size from the
     * most recent draw; both are 0 before the first draw.
     */
    int drawHeight;
    int drawWidth;
    Path path;
    boolean animating;
    ValueAnimator animator;
    /**
     * Values compared against wifiFrequency in onDraw; wifiFrequency starts at band24G.
     */
    public static int band5G = 1;
    public static int band24G = 0;
    private Context context;

    private ArrayList<ChartWifiModel> wifiModels = new ArrayList<>();
    private ArrayList<WifiCube> cubes24G = new ArrayList<>();
    private ArrayList<WifiCube> cubes5G = new ArrayList<>();

    /**
     * Humps painted by the last onDraw. They are the same objects that were drawn, so the colours
     * assigned while drawing stay here for markShownTargets.
     */
    private ArrayList<WifiCube> lastCubes5G = new ArrayList<>();
    private ArrayList<WifiCube> lastCubes24G = new ArrayList<>();

    public int wifiFrequency = band24G;
    /**
     * Ten label/outline colours and ten fill colours, taken by index in drawing order and wrapping
     * after the tenth hump.
     */
    private int[] paintColors = {-1500416, -1499549, -10011977, -14575885, -17196, -11751600, -7617718, -5317, -43230, -10453621};
    private int[] shapeColors = {1726552832, 1726553699, 1718041271, 1713477363, 1728036052, 1716301648, 1720435530, 1728047931, 1728010018, 1717599627};

    public SpeedShowView(Context context) {
        this(context, null);
    }

    public SpeedShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        path = new Path();
        animating = true;
        this.context = context;
        initAnimator();

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The chart area is inset 33dp on the left, right and bottom and 20px at the top; it uses
        // viewWidth and viewHeight from the preceding onMeasure.
        drawArea = new Rect(DeviceUtils.dipToPx(SubscriptionUtils.context, 33), 20, viewWidth - DeviceUtils.dipToPx(SubscriptionUtils.context, 33), viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33));
    }


    /**
     * Takes effect on the next animator frame, since every frame reads wifiModels afresh.
     */
    public void updateWifiModels(ArrayList<ChartWifiModel> wifiLists) {
        wifiModels.clear();
        wifiModels.addAll(wifiLists);
    }

    /**
     * Matches models to the last drawn humps by SSID and copies their level and colours, flagging
     * the models so the animator grows them from the old height. The 5G loop runs after the 2.4G
     * loop, so when both bands had a hump with that SSID the 5G values win. Call it after
     * updateWifiModels and before startRefresh.
     */
    public void markShownTargets() {

        for (int j = 0; j < wifiModels.size(); j++) {
            for (int i = 0; i < lastCubes24G.size(); i++) {
                if (lastCubes24G.get(i).name.equals(wifiModels.get(j).SSID)) {
                    wifiModels.get(j).isShowedTarget = true;
                    wifiModels.get(j).lastLevel = lastCubes24G.get(i).level;
                    wifiModels.get(j).shapeColor = lastCubes24G.get(i).shapeColor;
                    wifiModels.get(j).paintColor = lastCubes24G.get(i).paintcolor;
                    break;
                }
            }
            for (int i = 0; i < lastCubes5G.size(); i++) {
                if (lastCubes5G.get(i).name.equals(wifiModels.get(j).SSID)) {
                    wifiModels.get(j).isShowedTarget = true;
                    wifiModels.get(j).lastLevel = lastCubes5G.get(i).level;
                    wifiModels.get(j).shapeColor = lastCubes5G.get(i).shapeColor;
                    wifiModels.get(j).paintColor = lastCubes5G.get(i).paintcolor;
                    break;
                }
            }
        }
    }


    /**
     * Animates from 0 to 80 over 2.5 seconds; dividing by the same 80 below makes animatorHeight /
     * 80 run from 0 to 1.
     */
    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0, 80);
        animator.setDuration(2500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float animatorHeight = (float) animation.getAnimatedValue();

                // Every frame builds new cubes for all models and appends them to the band lists,
                // which onDraw later reads and clears.
                for (int i = 0; i < wifiModels.size(); i++) {
                    WifiCube cubes = new WifiCube();
                    //判断是否为2.4G频段
                    int frequency = DeviceUtils.toDisplayValue(wifiModels.get(i).frequency);
                    // The x position maps 5735 to the left edge and 5835 to the right. For
                    // example, 5785 gives 50, so centerX = drawWidth / 2, and the hump spans a
                    // fifth of the width.
                    if (frequency > 3000) {  //5G wifiModels
                        frequency = frequency - 5735;
                        float centerX = drawWidth * (frequency / 100f);
                        float startX = centerX - drawWidth / 10f;
                        float endX = centerX + drawWidth / 10f;
                        cubes.name = wifiModels.get(i).SSID;
                        cubes.level = DeviceUtils.toDisplayValue(wifiModels.get(i).level);
                        // Both ends sit on the baseline, 33dp above the bottom, shifted right by
                        // the 33dp left margin.
                        cubes.setStartPoint(new Point((int) (startX + DeviceUtils.dipToPx(SubscriptionUtils.context, 33)), viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33)));
                        cubes.setEndPoint(new Point((int) (DeviceUtils.dipToPx(SubscriptionUtils.context, 33) + endX), viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33)));

                        if (!wifiModels.get(i).isShowedTarget) {
                            // A network not shown before grows from the baseline. For example, at
                            // the end of the animation with a level of -60: changeL = drawHeight
                            // and changeL1 = drawHeight * 40/80 = drawHeight/2.
                            float changeL = drawHeight * (animatorHeight / 80);
                            float changeL1 = changeL * ((100 - Math.abs(DeviceUtils.parseLevel(wifiModels.get(i).level))) / 80f);

                            cubes.length = (viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33)) - changeL1;
                            // The control point sits at twice the hump height because a quadratic
                            // curve with level ends peaks halfway to its control point. The peak
                            // is therefore changeL1 above the baseline, which is the y stored in
                            // length.
                            cubes.setCenterPoint(new Point((int) (centerX + DeviceUtils.dipToPx(SubscriptionUtils.context, 33)), (int) ((viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33)) - changeL1 * 2)));
                        } else {
                            // For a network shown before, the height moves linearly from the old
                            // level's height to the new one. With lastLevel -80 and level -60,
                            // changeLeve = drawHeight/4 and changeL = drawHeight/2; halfway
                            // through (animatorHeight 40), changeL1 = (1/2 - 1/4) * 0.5 + 1/4 =
                            // 3/8 of drawHeight.
                            float changeLeve = drawHeight * ((100 - Math.abs(wifiModels.get(i).lastLevel)) / 80f);
                            float changeL = drawHeight * ((100 - Math.abs(DeviceUtils.parseLevel(wifiModels.get(i).level))) / 80f);
                            float changeL1 = (changeL - changeLeve) * (animatorHeight / 80) + changeLeve;

                            cubes.length = ((viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33)) - changeL1);
                            cubes.setCenterPoint(new Point((int) (centerX + DeviceUtils.dipToPx(SubscriptionUtils.context, 33)), (int) ((viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33)) - changeL1 * 2)));
                            // Carrying the colours over keeps a network's hump the same colour
                            // across refreshes.
                            cubes.paintcolor = wifiModels.get(i).paintColor;
                            cubes.shapeColor = wifiModels.get(i).shapeColor;
                        }
                        cubes5G.add(cubes);
                    } else {
                        // The 2.4G scale maps 2402 to the left edge over an 85-unit span. For
                        // example, 2437 gives 35, so centerX = drawWidth * 35 / 85, about 0.41 of
                        // the width, and the hump spans 4/17 of the width.
                        frequency = frequency - 2402;
                        float centerX = drawWidth * (frequency / 85f);
                        float startX = centerX - drawWidth / 17f * 2;
                        float endX = centerX + drawWidth / 17f * 2;
                        cubes.name = wifiModels.get(i).SSID;
                        cubes.level = DeviceUtils.toDisplayValue(wifiModels.get(i).level);
                        cubes.setStartPoint(new Point((int) (startX + DeviceUtils.dipToPx(SubscriptionUtils.context, 33)), viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33)));
                        cubes.setEndPoint(new Point((int) (DeviceUtils.dipToPx(SubscriptionUtils.context, 33) + endX), viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33)));
                        // Height follows the same rules as in the 5G branch.
                        if (!wifiModels.get(i).isShowedTarget) {
                            float changeL = drawHeight * (animatorHeight / 80);
                            float changeL1 = changeL * ((100 - Math.abs(DeviceUtils.parseLevel(wifiModels.get(i).level))) / 80f);
                            cubes.length = (viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33)) - changeL1;
                            cubes.setCenterPoint(new Point((int) (centerX + DeviceUtils.dipToPx(SubscriptionUtils.context, 33)), (int) ((viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33)) - changeL1 * 2)));
                        } else {
                            float changeLeve = drawHeight * ((100 - Math.abs(wifiModels.get(i).lastLevel)) / 80f);
                            float changeL = drawHeight * ((100 - Math.abs(DeviceUtils.parseLevel(wifiModels.get(i).level))) / 80f);
                            float changeL1 = (changeL - changeLeve) * (animatorHeight / 80) + changeLeve;
                            cubes.length = (viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33)) - changeL1;
                            cubes.setCenterPoint(new Point((int) (centerX + DeviceUtils.dipToPx(SubscriptionUtils.context, 33)), (int) ((viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33)) - changeL1 * 2)));
                            cubes.paintcolor = wifiModels.get(i).paintColor;
                            cubes.shapeColor = wifiModels.get(i).shapeColor;
                        }
                        cubes24G.add(cubes);
                    }
                }
                // One invalidate per frame; the cubes added above are drawn and then cleared in
                // onDraw.
                invalidate();
            }
        });
    }


    /**
     * postInvalidate allows calls from outside the UI thread; the next draw shows the chosen band,
     * taking its humps from lastCubes if no frame is pending.
     */
    public void setWifiFrequency(int curWifiFrequency) {
        wifiFrequency = curWifiFrequency;
        postInvalidate();

    }

    /**
     * Ignored while an animation runs, so repeated calls during a refresh do not restart it.
     */
    public void startRefresh() {
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    /**
     * Cancelling keeps the last painted humps in lastCubes, which later redraws reuse.
     */
    public void stopRefresh() {
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xffcccccc);
        paint.setStyle(Paint.Style.STROKE);
        // The next animator frame also reads these dimensions.
        drawHeight = drawArea.height();
        drawWidth = drawArea.width();
        // Draws the left axis, the baseline and the right axis, with the two verticals running up
        // to 50dp from the top.
        canvas.drawLine(DeviceUtils.dipToPx(SubscriptionUtils.context, 33), viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33), DeviceUtils.dipToPx(SubscriptionUtils.context, 33), DeviceUtils.dipToPx(SubscriptionUtils.context, 50), paint);
        canvas.drawLine(DeviceUtils.dipToPx(SubscriptionUtils.context, 33), viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33), viewWidth - DeviceUtils.dipToPx(SubscriptionUtils.context, 33), viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33), paint);
        canvas.drawLine(viewWidth - DeviceUtils.dipToPx(SubscriptionUtils.context, 33), viewHeight - DeviceUtils.dipToPx(SubscriptionUtils.context, 33), viewWidth - DeviceUtils.dipToPx(SubscriptionUtils.context, 33), DeviceUtils.dipToPx(SubscriptionUtils.context, 50), paint);


        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setTextSize(DeviceUtils.dipToPx(SubscriptionUtils.context, 13));
        canvas.drawText("信号强度dBm", DeviceUtils.dipToPx(context, 13), DeviceUtils.dipToPx(context, 38), paint);

        // Seven horizontal lines split drawArea into eighths, offset by its 20px top inset.
        for (int i = 1; i <= 7; i++) {        //画横线
            canvas.drawLine(DeviceUtils.dipToPx(SubscriptionUtils.context, 33), drawArea.height() * i / 8 + 20, drawWidth + DeviceUtils.dipToPx(SubscriptionUtils.context, 33), drawArea.height() * i / 8 + 20, paint);
        }

        paint.setTextSize(DeviceUtils.dipToPx(SubscriptionUtils.context, 10));
        for (int i = 1; i <= 7; i++) {      //打印信号强度
            // Labels run from -30 to -90 in steps of 10, one per grid line, with the text baseline
            // 10px below its line.
            canvas.drawText((-20- i*10) + "", DeviceUtils.dipToPx(SubscriptionUtils.context, 10), drawArea.height() * i / 8 + 30, paint);
        }

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A redraw with no animator frame since the last one draws the last humps again.
        if (!animator.isRunning() && cubes24G.isEmpty() && cubes5G.isEmpty()) {
            cubes24G.addAll(lastCubes24G);
            cubes5G.addAll(lastCubes5G);
        }
        if (wifiFrequency == band24G) {

            // Labels 1 to 14 are drawn for i = 2..15, at 26dp plus i/17 of the width, below the
            // chart.
            for (int i = 0; i < 17; i++) {

                if (i > 1&&i<16) {
                    canvas.drawText((i-1) + "", DeviceUtils.dipToPx(SubscriptionUtils.context, 26) + (drawArea.width() * i / 17), drawArea.height() + 50, paint);
                }

            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(DeviceUtils.dipToPx(SubscriptionUtils.context, 13));

            int i = 0;
            for (WifiCube cube : cubes24G) {
                paint.setStyle(Paint.Style.FILL);
                // A colour of 0 means none has been assigned yet; the cube takes the array colour
                // at the current index and keeps it in its own field.
                if (cube.shapeColor == 0) {
                    paint.setColor(shapeColors[i]);
                    cube.shapeColor = shapeColors[i];
                } else {
                    paint.setColor(cube.shapeColor);
                }
                path.moveTo(cube.getStartPoint().x, cube.getStartPoint().y);
                // Start, control and end points form one closed hump, which is filled first and
                // then stroked with the label colour.
                path.quadTo(cube.getCenterPoint().x, cube.getCenterPoint().y, cube.getEndPoint().x, cube.getEndPoint().y);
                path.close(); // 使这些点构成封闭的多边形
                canvas.drawPath(path, paint);
                if (cube.paintcolor == 0) {
                    paint.setColor(paintColors[i]);
                    cube.paintcolor = paintColors[i];
                } else {
                    paint.setColor(cube.paintcolor);
                }
                float textLength = paint.measureText(cube.name);
                // The SSID is centred on the hump's x and drawn 35px above its peak.
                canvas.drawText(cube.name, cube.getCenterPoint().x - textLength / 2, cube.length - 35, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                canvas.drawPath(path, paint);
                // Resetting the shared path stops each hump from including the previous ones.
                path.reset();
                i++;
                // The index wraps after ten humps, so the eleventh reuses the first colours.
                if (i > 9) {
                    i = 0;
                }
            }
        } else if (wifiFrequency == band5G) {

            // At odd i the labels read 149, 153, 157, 161 and 165, drawn at i/10 of the width plus
            // 80px.
            for (int i = 0; i < 11; i++) {
                if (i % 2 != 0) {
                    canvas.drawText((i * 2 + 147) + "", drawArea.width() * i / 10 + 80, drawArea.height() + 50, paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(DeviceUtils.dipToPx(SubscriptionUtils.context, 13));
            paint.setStrokeJoin(Paint.Join.ROUND);
            int i = 0;
            // Drawn with the same colour, path and label rules as the 2.4G loop.
            for (WifiCube cube : cubes5G) {
                paint.setStyle(Paint.Style.FILL);
                if (cube.shapeColor == 0) {
                    paint.setColor(shapeColors[i]);
                    cube.shapeColor = shapeColors[i];
                } else {
                    paint.setColor(cube.shapeColor);
                }
                path.moveTo(cube.getStartPoint().x, cube.getStartPoint().y);
                path.quadTo(cube.getCenterPoint().x, cube.getCenterPoint().y, cube.getEndPoint().x, cube.getEndPoint().y);
                path.close(); // 使这些点构成封闭的多边形
                canvas.drawPath(path, paint);
                if (cube.paintcolor == 0) {
                    paint.setColor(paintColors[i]);
                    cube.paintcolor = paintColors[i];
                } else {
                    paint.setColor(cube.paintcolor);
                }

                float textLength = paint.measureText(cube.name);
                canvas.drawText(cube.name, cube.getCenterPoint().x - textLength / 2, cube.length - 35, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                canvas.drawPath(path, paint);
                path.reset();
                i++;
                if (i > 9) {
                    i = 0;
                }
            }

        }
        // Both bands' cubes become lastCubes even though only one band was painted, so a band
        // switch can redraw the other band from them. Clearing the current lists lets the next
        // frame start empty.
        lastCubes24G.clear();
        lastCubes5G.clear();
        lastCubes5G.addAll(cubes5G);
        lastCubes24G.addAll(cubes24G);
        cubes24G.clear();
        cubes5G.clear();
    }

}
