// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a rounded line under the selected title
// that slides between titles, its two ends paced by the start and end interpolators.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Collections;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the title's width. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line has its own fixed width, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private float roundRadius;
    private int[] colors = {Color.BLACK};
    private final float lineHeight;
    private final float lineWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Rect> titles = Collections.emptyList();
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        // Height and width are fixed here, because this stub has no counterpart to the library's
        // setLineHeight and setLineWidth.
        lineHeight = UIUtil.dip2px(context, 3);
        lineWidth = UIUtil.dip2px(context, 20);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator interpolator) {
        startInterpolator = interpolator;
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator interpolator) {
        endInterpolator = interpolator;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    /** The line under title i takes colors[i % colors.length]. */
    public void setColors(int... colors) {
        this.colors = colors;
    }

    @Override
    public void onPositionChanged(List<Rect> titles, int position, float offset) {
        this.titles = titles;
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    /** The shader the line is painted with; null paints it in its plain colour. */
    protected Shader lineShader(RectF line, int color) {
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.isEmpty()) return;
        Rect current = titles.get(position);
        Rect next = titles.get(Math.min(position + 1, titles.size() - 1));
        float startFrom = current.left + inset(current), startTo = next.left + inset(next);
        float endFrom = current.right - inset(current), endTo = next.right - inset(next);
        RectF line = new RectF(startFrom + (startTo - startFrom) * startInterpolator.getInterpolation(offset),
                getHeight() - lineHeight,
                endFrom + (endTo - endFrom) * endInterpolator.getInterpolation(offset), getHeight());
        // Unlike the library, which blends the current and next titles' colours by offset, this
        // stub keeps the current title's colour for the whole slide.
        int color = colors[position % colors.length];
        paint.setColor(color);
        paint.setShader(lineShader(line, color));
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }

    private float inset(Rect title) {
        return mode == MODE_EXACTLY ? (title.width() - lineWidth) / 2 : 0;
    }
}
