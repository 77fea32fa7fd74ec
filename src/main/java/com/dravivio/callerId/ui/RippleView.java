package com.dravivio.callerId.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout that draws one expanding, fading circle over its children from the point given to
 * animateRipple. The ripple advances only while the view is drawn, so a detached view stops it;
 * the listener is told when the circle has reached the far edge.
 */
public class RippleView extends RelativeLayout {

    /**
     * Both values are in milliseconds. At one frame every 20 ms, 1200 ms gives 60 frames.
     */
    private static final int DURATION = 1200;
    private static final int FRAME_RATE = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRippleCompleteListener listener;
    private float x, y;
    private int timer;
    private boolean running;

    public interface OnRippleCompleteListener {
        void onRippleComplete(RippleView rippleView);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip their own drawing by default. Without this call the circle would not be
        // drawn.
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.listener = listener;
    }

    public void animateRipple(float x, float y) {
        this.x = x;
        this.y = y;
        // Calling again mid-ripple restarts it from the new point.
        timer = 0;
        running = true;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!running) {
            return;
        }
        // Progress counts frames drawn, not elapsed time, so slow frames stretch the ripple. For
        // example, timer 30 gives 30 * 20 / 1200 = 0.5: half the radius and alpha 45.
        float progress = timer * FRAME_RATE / (float) DURATION;
        if (progress >= 1f) {
            running = false;
            if (listener != null) {
                listener.onRippleComplete(this);
            }
            return;
        }
        paint.setAlpha((int) (90 * (1f - progress)));
        // The radius grows from 0 to the longer side of the view.
        canvas.drawCircle(x, y, progress * Math.max(getWidth(), getHeight()), paint);
        timer++;
        // Asks for the next frame in 20 ms, as long as the view keeps being drawn.
        postInvalidateDelayed(FRAME_RATE);
    }
}
