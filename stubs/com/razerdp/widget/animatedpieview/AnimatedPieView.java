// Stand-in for the pie-chart library's AnimatedPieView (com.razerdp.widget.animatedpieview)
// because that library is not served here. A plain View that draws the configured slices as arcs
// in proportion to their values (a ring when strokeMode is set); no animation or touch.
package com.razerdp.widget.animatedpieview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.razerdp.widget.animatedpieview.data.SimplePieInfo;

public class AnimatedPieView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private AnimatedPieViewConfig config;

    public AnimatedPieView(Context context) {
        super(context);
    }

    public AnimatedPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyConfig(AnimatedPieViewConfig config) {
        this.config = config;
    }

    /**
     * Only redraws the finished pie at once; the library's start() plays the pie's drawing
     * animation.
     */
    public void start() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (config == null)
            return;
        double total = 0;
        for (SimplePieInfo info : config.data) {
            if (info.getValue() > 0 && !Double.isInfinite(info.getValue()))
                total += info.getValue();
        }
        if (total <= 0)
            return;

        float stroke = config.strokeMode ? config.strokeWidth : 0;
        float fit = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - stroke / 2f;
        float radius = config.pieRadius > 0 ? Math.min(config.pieRadius, fit) : fit;
        if (radius <= 0)
            return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(config.strokeMode ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(stroke);
        float angle = config.startAngle;
        for (SimplePieInfo info : config.data) {
            double value = info.getValue();
            if (!(value > 0) || Double.isInfinite(value))
                continue;
            float sweep = (float) (value / total * 360.0);
            paint.setColor(info.getColor());
            canvas.drawArc(bounds, angle, sweep, !config.strokeMode, paint);
            angle += sweep;
        }
    }
}
