/*
 * Shows a bitmap under a fixed crop frame, lets the user drag it with one finger and pinch-zoom it
 * with two. onMeasure centres the frame in the view and builds four translucent masks around it,
 * while onTouchEvent edits imageMatrix. onDraw paints the bitmap through that matrix, then the
 * masks, then a green frame outline. Each gesture starts from savedMatrix, a copy taken when a
 * finger goes down, so every move event is applied to that copy rather than piling onto the
 * previous event's result.
 */
package com.privirel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.privirel.lucky.R;

public class ClipImage extends View {

    private Bitmap bitmap;
    /**
     * Frame size in pixels; the XML constructor reads it from the clipImage styleable, and
     * onMeasure shrinks it to fit the view.
     */
    private int clipWidth = 500;
    private int clipHeight = 500;

    private Paint paint = new Paint();
    private Canvas canvas = new Canvas();
    /**
     * Gesture mode: MOVE after the first finger goes down, SCALE after a second, UP once any
     * finger lifts; ACTION_MOVE acts only in MOVE or SCALE.
     */
    private TouchStatus touchStatus = TouchStatus.UP;

    private PointF lastPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance when the second pointer went down; the pinch scale is the current distance
     * divided by this.
     */
    private float startSpacing = 1f;

    private Matrix imageMatrix = new Matrix();
    private Matrix tempMatrix = new Matrix();
    /**
     * Copy of imageMatrix taken at the start of each gesture; tempMatrix is rebuilt from it on
     * every move.
     */
    private Matrix savedMatrix = new Matrix();

    private Rect leftMask;
    private Rect rightMask;
    private Rect topMask;
    private Rect bottomMask;

    private Rect cropRect;

    public ClipImage(Context context) {
        super(context);
    }

    public ClipImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.clipImage);
        clipWidth = typedArray.getInt(0, 500);
        clipHeight = typedArray.getInt(1, 500);
        typedArray.recycle();
    }

    /**
     * Distance between the first two pointers; if reading them throws IllegalArgumentException,
     * the trace is printed and 0 is returned.
     */
    private float spacing(MotionEvent evt) {
        float space = 0;
        try {
            float x = evt.getX(0) - evt.getX(1);
            float y = evt.getY(0) - evt.getY(1);
            space = (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return space;

    }

    /**
     * Writes the midpoint of the first two pointers into point, the pivot for pinch zoom; on
     * IllegalArgumentException the point keeps its previous value.
     */
    private void midPoint(PointF point, MotionEvent evt) {
        try {
            float x = evt.getX(0) + evt.getX(1);
            float y = evt.getY(0) + evt.getY(1);
            point.set(x / 2, y / 2);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);

        if (bitmap != null) {
            // ①将图片绘制到画布
            canvas.drawBitmap(bitmap, imageMatrix, paint);
        }

        // ②将图片周边绘制半透明白色，留出中心显示的区域
        paint.setColor(Color.parseColor("#55ffffff"));
        canvas.drawRect(leftMask, paint);
        canvas.drawRect(rightMask, paint);
        canvas.drawRect(topMask, paint);
        canvas.drawRect(bottomMask, paint);

        // ③将照片框边线有填充变为边框，即绘制矩形框
        paint.reset();
        // The reset just before this clears the mask colour so the outline starts from default
        // paint settings; the final reset leaves the shared paint default for the next frame.
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        canvas.drawRect(cropRect, paint);
        paint.reset();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("ClipImage", "-----onMeasure---" + this.getMeasuredWidth() + " " + this.getMeasuredHeight());
        int viewWidth = this.getMeasuredWidth();
        int viewHeight = this.getMeasuredHeight();
        // The frame is centred: with a 1080x1920 view and a 500x500 frame, cropRect is
        // (290,710)-(790,1210).
        int centreX = viewWidth / 2;
        int centreY = viewHeight / 2;

        // Clamped so the frame never exceeds the view; the clamped value stays in the field for
        // later measures.
        clipWidth = clipWidth > viewWidth ? viewWidth : clipWidth;
        clipHeight = clipHeight > viewHeight ? viewHeight : clipHeight;

        cropRect = new Rect(centreX - clipWidth / 2, centreY - clipHeight / 2,
                centreX + clipWidth / 2, centreY + clipHeight / 2);

        // The masks tile the area outside the frame, the left and right ones full height, the top
        // and bottom ones only as wide as the frame; in the example leftMask is (0,0)-(290,1920)
        // and rightMask starts at 790.
        leftMask = new Rect(0, 0, (viewWidth - clipWidth) / 2, viewHeight);
        rightMask = new Rect((viewWidth - clipWidth) / 2 + clipWidth, 0, viewWidth, viewHeight);
        topMask = new Rect((viewWidth - clipWidth) / 2, 0, (viewWidth - clipWidth) / 2 + clipWidth, (viewHeight - clipHeight) / 2);
        bottomMask = new Rect((viewWidth - clipWidth) / 2, (viewHeight - clipHeight) / 2 + clipHeight, (viewWidth - clipWidth) / 2 + clipWidth, viewHeight);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ①通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // ②手指压下屏幕
            case MotionEvent.ACTION_DOWN:
                // The touch-down point is kept, and each move translates by the total offset from
                // it applied to the copy, not by a per-event delta.
                savedMatrix.set(imageMatrix);
                lastPoint.x = event.getX();
                lastPoint.y = event.getY();
                touchStatus = TouchStatus.MOVE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchStatus == TouchStatus.MOVE) {
                    // ③平移
                    tempMatrix.set(savedMatrix);
                    tempMatrix.postTranslate(event.getX() - lastPoint.x,
                            event.getY() - lastPoint.y);

                    imageMatrix.set(tempMatrix);
                    invalidate();
                } else if (touchStatus == TouchStatus.SCALE) {
                    // ④缩放
                    tempMatrix.set(savedMatrix);

                    float newSpacing = spacing(event);
                    // E.g. fingers that start 200px apart and are now 300px apart give scale 1.5
                    // about the midpoint saved on pointer down.
                    float scale = newSpacing / startSpacing;
                    tempMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

                    imageMatrix.set(tempMatrix);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                touchStatus = TouchStatus.UP;
                break;

            // Lifting either finger ends the gesture, so later moves are ignored until a fresh
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchStatus = TouchStatus.UP;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A new copy is taken here, so the zoom builds on any drag already done.
                savedMatrix.set(imageMatrix);
                startSpacing = spacing(event);
                touchStatus = TouchStatus.SCALE;
                midPoint(midPoint, event);
                break;

            default:
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private enum TouchStatus {
        UP, MOVE, SCALE;
    }


}
