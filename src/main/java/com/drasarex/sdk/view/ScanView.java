/*
 * Draws an animated scan line over the whole screen. Each onDraw paints the line at its current
 * position, moves it down by a fixed step, wraps it to the top after the bottom and schedules the
 * next redraw. The frame rectangle is the display size, computed once and cached. With no resource
 * set, the line is a solid colored bar. Otherwise it is a lazily decoded bitmap, either revealed
 * as a sweep from the top down to the line or stretched into a thin band at the line.
 */
package com.drasarex.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.drasarex.R;
import com.drasarex.sdk.utils.ScreenUtils;

public class ScanView extends View  {

    /**
     * Margin in pixels added on each side of the frame when scheduling a redraw.
     */
    private static final int POINT_SIZE = 6;
    private static String TAG = "ScanView";

    private int laserColor;
    private int laserMoveSpeed;
    private boolean isLaserGridLine;
    private int laserLineResId;
    private Bitmap laserLineBitmap;
    private int laserLineHeight;

    private final Paint paint;
    private int animationDelay;
    /**
     * Number of pixels the line moves per redraw.
     */
    private static final int DEFAULT_LASER_MOVE_SPEED = 40;
    private static final int DEFAULT_LASER_LINE_HEIGHT = 2;

    /**
     * Current y of the line. A value of 0 also means "not started" and is moved to the frame top.
     */
    private int laserLineTop;

    private Rect framingRect;
    private Context context;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        animationDelay = 0;
        laserColor = 0xFFFF6E00;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        laserMoveSpeed = DEFAULT_LASER_MOVE_SPEED;

        // 将dp转化为px
        laserLineHeight = ScreenUtils.dip2px(context, DEFAULT_LASER_LINE_HEIGHT);
        // Starts in grid mode with the built-in scan bitmap.
        setLaserGridLineResId(R.mipmap.scan);
    }

    public Point getScreenResolution() {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point screenResolution = new Point();
        display.getSize(screenResolution);
        return screenResolution;
    }

    // 扫描区域为整个屏幕
    public Rect getFramingRect() {
        // Cached after the first call, so later changes to the display size are not picked up.
        if (framingRect == null) {
            Point screenResolution = getScreenResolution();
            if (screenResolution == null) {
                return null;
            }

            int width = screenResolution.x;
            int height = screenResolution.y;
            int leftOffset = 0;
            int topOffset = 0;

            // Zero offsets make the frame cover the whole display.
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        }
        return framingRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 绘制扫码线
        //更新扫码线的位置
        Rect frame = getFramingRect();
        drawLaserLine(canvas,frame);
        // The position is advanced after drawing, so the first frame draws at y 0.
        moveLaserSpeed(frame);
    }

    private void moveLaserSpeed(Rect frame){
        // 给激光线的位置重新赋值
        int lineTop = laserLineTop;
        if (lineTop == 0) {
            lineTop = frame.top;
        }
        lineTop += laserMoveSpeed;
        // Reaching the bottom wraps the line to the top: a 2000 px frame with 40 px steps gives 50
        // positions per sweep.
        if (lineTop >= frame.bottom) {
            lineTop = frame.top;

        }
        laserLineTop = lineTop;

        // 要绘制的区域，
        if (animationDelay == 0){
            // Computed once: with 40 px steps and a 2000 px frame, 1000 * 40 / 2000 gives 20 ms
            // between redraws, so one sweep takes about one second.
            animationDelay = (int)(1000.0f * laserMoveSpeed / (frame.bottom-frame.top));
        }
        int left = frame.left - POINT_SIZE;
        int top = frame.top - POINT_SIZE;
        int right = frame.right + POINT_SIZE;
        int bottom = frame.bottom + POINT_SIZE;
        //每隔animationDelay毫秒重绘一次
        postInvalidateDelayed(animationDelay, left, top, right, bottom);
    }

    private void drawLaserLine(Canvas canvas,Rect frame){

        // 绘制激光线
        if (laserLineResId == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(laserColor);
            canvas.drawRect(frame.left, laserLineTop, frame.right, laserLineTop + laserLineHeight, paint);
        } else {
            // Decoded once and reused until setLaserGridLineResId clears it.
            if (laserLineBitmap == null) {
                laserLineBitmap = BitmapFactory.decodeResource(getResources(), laserLineResId);
            }
            Rect desRect;
            int laserLineBitmapHeight = laserLineBitmap.getHeight();
            if (isLaserGridLine) {
                RectF rectF = new RectF(frame.left, frame.top, frame.right, laserLineTop);
                desRect = new Rect(0, (int) (laserLineBitmapHeight - rectF.height()),
                        laserLineBitmap.getWidth(), laserLineBitmapHeight);
                canvas.drawBitmap(laserLineBitmap, desRect, rectF, paint);
            } else {
                // While the height is still the default, a band half the bitmap's height replaces
                // it; this is checked on every draw.
                if (laserLineHeight == ScreenUtils.dip2px(getContext(), DEFAULT_LASER_LINE_HEIGHT)) {
                    laserLineHeight = laserLineBitmap.getHeight() / 2;
                }
                desRect = new Rect(frame.left, laserLineTop, frame.right,
                        laserLineTop + laserLineHeight);
                canvas.drawBitmap(laserLineBitmap, null, desRect, paint);
            }
        }

    }

    public void setLaserGridLineResId(int laserGridLineResId){
        this.laserLineResId = laserGridLineResId;
        // Clearing the cached bitmap makes the next draw decode the new resource.
        laserLineBitmap = null;
        isLaserGridLine = true;
    }

}
