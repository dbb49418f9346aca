/*
 * Draws a ring filled with a sweep gradient and a thumb on the ring that the user drags to pick a
 * position between 0 and 1. The gradient is either a full twelve-hue spectrum or a three-stop
 * gradient around white. Styled attributes set the thumb and border look once at construction, and
 * onSizeChanged fixes the ring's center and radius, which drawing and touch handling both read.
 * Touches become an angle measured counterclockwise from the right, and that angle alone drives
 * the thumb placement, getPosition and the listener callback.
 */
package io.selrera.ui.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.selrera.ui.R;

public class CircularSlider extends View {
    /**
     * Radians counterclockwise from the screen's positive x axis; touch sets it in (-π, π],
     * setPosition in [0, 2π], and readers normalize negatives by adding 2π.
     */
    private double angle = 0;
    private boolean dragging = false;
    private int borderThickness;
    private int borderColor;
    /**
     * Set in onSizeChanged, so they stay zero until the view is first sized.
     */
    private int centerX, centerY, radius;
    private int thumbX, thumbY;
    private int thumbSize;
    private int thumbColor;
    private Drawable thumbImage;
    private Paint paint = new Paint();
    /**
     * Single inset in pixels, averaged from the view's padding, that shrinks the ring radius.
     */
    private int paddingOffset;


    public CircularSlider(Context context) {
        this(context, null);
    }

    public CircularSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CircularSlider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSlider, defStyleAttr, 0);

        int thumbSize = a.getDimensionPixelSize(R.styleable.CircularSlider_thumb_size, 50);
        int thumbColor = a.getColor(R.styleable.CircularSlider_thumb_color, Color.GRAY);
        int borderThickness = a.getDimensionPixelSize(R.styleable.CircularSlider_border_thickness, 20);
        int borderColor = a.getColor(R.styleable.CircularSlider_border_color, Color.RED);
        Drawable thumbImage = a.getDrawable(R.styleable.CircularSlider_thumb_image);

        setAngle(this.angle);
        setBorderThickness(borderThickness);
        setBorderColor(borderColor);
        setThumbSize(thumbSize);
        setThumbImage(thumbImage);
        setThumbColor(thumbColor);
        int padding;
        // Averages the padding values; with 8px on each of six values the offset is 48/6 = 8, and
        // integer division truncates any remainder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            padding = (getPaddingLeft() +
                    getPaddingRight() +
                    getPaddingBottom() +
                    getPaddingTop() +
                    getPaddingEnd() +
                    getPaddingStart())/6;
        } else {
            padding = (getPaddingLeft() +
                    getPaddingRight() +
                    getPaddingBottom() +
                    getPaddingTop())/4;
        }
        setPadding(padding);

        a.recycle();
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }

    public void setBorderThickness(int borderThickness) {
        this.borderThickness = borderThickness;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setThumbImage(Drawable thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
    }

    public void setPadding(int paddingOffset) {
        this.paddingOffset = paddingOffset;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Centers a square of the shorter side in the view. For 300x200: minwh 200, sx 50, stopx
        // 250, so centerX = 25 + 125 = 150 and centerY = 0 + 100 = 100.
        int minwh = (w > h ? h : w);
        int sx = (w - minwh) / 2;
        int sy = (h - minwh) / 2;
        int stopx = sx + minwh;
        int stopy = sy + minwh;

        centerX = (((w - stopx) / 2) + (stopx / 2));
        centerY = (((h - stopy) / 2) + (stopy / 2));
        // The stroke straddles the circle's path, so half the border thickness is subtracted to
        // keep the ring inside the square; with side 200, thickness 20 and no padding the radius
        // is 90.
        radius = minwh / 2 - borderThickness / 2 - paddingOffset;

        super.onSizeChanged(w, h, oldw, oldh);

    }

    public static int getColor1() {
        return Color.parseColor("#F6B769");
    }

    public static int getColor2() {
        return Color.parseColor("#50C9F6");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] colors;
        if (!white) {
            // Twelve fully saturated hues 30 degrees apart, with the first repeated as the
            // thirteenth stop so the sweep meets itself without a seam at angle zero.
            colors = new int[13];
            float[] hsv = new float[3];
            hsv[1] = 1.0f;
            hsv[2] = 1.0f;
            for (int i = 0; i < 12; i++) {
                hsv[0] = i * 30;
                colors[i] = Color.HSVToColor(hsv);
            }

            colors[12]=colors[0];
        }
        else {
            // Two fixed colors with white between them.
            colors = new int[] {getColor1(), 0xFFFFFFFF, getColor2()};
        }

        // The gradient is centered on the ring center computed in onSizeChanged.
        SweepGradient shader = new SweepGradient(centerX, centerY, colors, null);
        paint.setDither(true);

        paint.setShader(shader);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderThickness);

        paint.setAntiAlias(true);

        canvas.drawCircle(centerX, centerY, radius, paint);

        // Screen y grows downward, so the sine term is subtracted; angle π/2 puts the thumb at the
        // top of the ring.
        thumbX = (int) (centerX + radius * Math.cos(angle));
        thumbY = (int) (centerY - radius * Math.sin(angle));

        // An image is drawn in a thumbSize square centered on the thumb point. Otherwise the thumb
        // is a filled circle of radius thumbSize, and the gradient shader is cleared first so the
        // fill is a solid color.
        if (thumbImage != null) {
            thumbImage.setBounds(thumbX - thumbSize/2, thumbY - thumbSize/2, thumbX + thumbSize/2, thumbY + thumbSize/2);
            thumbImage.draw(canvas);
        }
        else {
            paint.setShader(null);
            paint.setColor(thumbColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(thumbX, thumbY, thumbSize, paint);
        }
    }

    private boolean white = false;

    public void setWhite(boolean white) {
        this.white = white;
        invalidate();
    }

    private void updateAngleFromTouch(int x, int y) {
        // Moves the origin to the center and flips y so up is positive, matching the angle
        // convention used in onDraw.
        x = x - centerX;
        y = centerY - y;

        // A touch exactly at the center has no direction and would divide by zero below, so the
        // angle is kept.
        if (x == 0 && y == 0)
            return;

        // acos yields 0 to π from the x side alone, and the sign of y then picks the lower half.
        // Straight below the center, x is 0 and y negative, so acos gives π/2 and the angle
        // becomes -π/2.
        angle = Math.acos(x / Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)));

        if (y < 0)
            angle = -angle;

        // Reports 1 minus the angle's fraction of a full turn, after shifting negatives up by 2π:
        // -π/2 becomes 3π/2, so the position is 0.25. setPosition never triggers this.
        if (onSliderMovedListener != null)
            onSliderMovedListener.onPositionChanged(1.0 - (angle < 0 ? angle + Math.PI * 2 : angle)/(Math.PI * 2));
    }

    /**
     * Values outside 0 to 1 are ignored. Position runs clockwise, so 0.25 gives angle 1.5π, the
     * bottom of the ring; no redraw is requested here.
     */
    public void setPosition(double position) {
        if (position >= 0.0 && position <= 1.0) {
            angle = (1.0-position) * 2.0 * Math.PI;
        }
    }

    public double getPosition() {
        // Same mapping as the listener: angle 0 reads as 1 and 2π as 0, so both ends of the range
        // sit at the ring's right side.
        return 1.0 - (angle < 0 ? angle + Math.PI * 2 : angle)/(Math.PI * 2);
    }

    private OnSliderMovedListener onSliderMovedListener;

    public void setOnSliderMovedListener(OnSliderMovedListener listener) {
        this.onSliderMovedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Keeps parent views from intercepting the gesture while the thumb is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                updateAngleFromTouch(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateAngleFromTouch((int) event.getX(), (int) event.getY());
                }
                break;

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                dragging = false;
                break;
        }

        // Redraws after every event so the thumb follows the latest angle.
        invalidate();

        // Consuming every event, the down event included, is what makes the rest of the gesture
        // arrive here.
        return true;
    }

    public interface OnSliderMovedListener {
        void onPositionChanged(double position);
    }
}
