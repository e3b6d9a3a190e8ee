/*
 * Draws a circular play/pause button. It has a translucent white full ring, a solid white arc that
 * sweeps clockwise from the top in proportion to a 0 to 100 progress, and a play or pause icon
 * chosen by the playing flag. Ring geometry and paints are set up once, on the first measure. A
 * click flips the flag, redraws and calls play or pause on the listener, while setPlaying and
 * setProgress let the owner update the view without calling the listener.
 */
package com.ixrivio.kid.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixrivio.kid.R;
import com.ixrivio.kid.utilities.Contexts;

public class PlayWithProgressButton extends ImageView {

    public interface OnStatusChangeListener {
        public void play();

        public void pause();
    }

    private class Point {
        float x;
        float y;

    }


    /**
     * Radius of the ring: half the smaller of the measured width and height.
     */
    private int viewHalfLength;
    private Point pointA = new Point();
    private Point pointB = new Point();
    private Point pointC = new Point();
    private RectF rectF = new RectF();
    private int progress = 0;

    private boolean isPlaying = false;
    /**
     * Makes the geometry run on the first measure only; later size changes keep the first values.
     */
    private boolean isMeasured = false;

    private OnStatusChangeListener onStatusChangeListener;

    private int viewCenterX;
    private int viewCenterY;

    private Paint paintA = new Paint();
    private Paint paintB = new Paint();

    public PlayWithProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The flag is flipped before the listener call, so play runs when the new state is playing
        // and pause otherwise; a listener must be set before the first click.
        setOnClickListener(v -> {
            isPlaying = !isPlaying;
            invalidate();
            if (isPlaying) {
                onStatusChangeListener.play();
            } else {
                onStatusChangeListener.pause();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isMeasured) {
            getWidthAndHeight();
            isMeasured = true;
        }

    }

    private void getWidthAndHeight() {
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        viewCenterX = w / 2;
        viewCenterY = h / 2;
        // For a 100 by 80 view, the centre is 50,40 and viewHalfLength is 40.
        viewHalfLength = h < w ? h / 2 : w / 2;
        int strokeWidth = Contexts.dip(getContext(), 2.0f);
        // The rectangle is inset by half the stroke (integer division) so the whole stroke stays
        // inside the view; with the 100 by 80 example and a 6 px stroke, rectF runs from 13,3 to
        // 87,77.
        rectF.left = viewCenterX - (viewHalfLength - strokeWidth / 2);
        rectF.top = viewCenterY - (viewHalfLength - strokeWidth / 2);
        rectF.right = viewCenterX + (viewHalfLength - strokeWidth / 2);
        rectF.bottom = viewCenterY + (viewHalfLength - strokeWidth / 2);

        // Both paints stroke rather than fill and share the same width; only the colour differs,
        // translucent white for the track and opaque white for the progress arc.
        paintA.setColor(Color.parseColor("#99ffffff"));
        paintA.setStrokeWidth(strokeWidth);
        paintA.setAntiAlias(true);
        paintA.setStyle(Paint.Style.STROKE);

        paintB.setColor(Color.parseColor("#ffffffff"));
        paintB.setStrokeWidth(strokeWidth);
        paintB.setAntiAlias(true);
        paintB.setStyle(Paint.Style.STROKE);

        pointA.x = viewCenterX + viewHalfLength / 2;
        pointA.y = viewCenterY;

        double sin = Math.sin(Math.toRadians(60));
        double cos = Math.cos(Math.toRadians(60));
        pointB.x = (float) ((viewCenterX - viewHalfLength * cos + viewCenterX) / 2);
        pointB.y = (float) ((viewCenterY - viewHalfLength * sin + viewCenterY) / 2);
        pointC.x = (float) ((viewCenterX - viewHalfLength * cos + viewCenterX) / 2);
        pointC.y = (float) ((viewCenterY + viewHalfLength * sin + viewCenterY) / 2);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(rectF, 0, 360, false, paintA);
        //paintA用来绘制播放控件的边界
        canvas.drawArc(rectF, -90, 3.6f * progress, false, paintB);
        //paintB的progress*3.6为按钮边界的变化范围，可自行定义
        if (isPlaying) {
            setImageResource(R.drawable.ic_small_audio_player_pause);
        } else {
            setImageResource(R.drawable.ic_small_audio_player_play);
        }

    }

    /**
     * Values are clamped to 0 to 100 before they are stored, so -5 draws no arc and 150 draws a
     * full ring.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }

    /**
     * Updates the icon without calling the listener, so the owner can match the button to playback
     * state that changed elsewhere.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
        invalidate();
    }

    public void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener) {
        this.onStatusChangeListener = onStatusChangeListener;
    }

}
