// Stand-in for the pie-chart library's AnimatedPieViewConfig (com.razerdp.widget.animatedpieview)
// because that library is not served here. Holds the slices and the fluent settings Portfolio sets.
package com.razerdp.widget.animatedpieview;

import com.razerdp.widget.animatedpieview.data.SimplePieInfo;

import java.util.ArrayList;
import java.util.List;

public class AnimatedPieViewConfig {

    final List<SimplePieInfo> data = new ArrayList<>();
    float startAngle;
    boolean strokeMode;
    int strokeWidth;
    boolean canTouch;
    int pieRadius;

    public AnimatedPieViewConfig startAngle(float startAngle) {
        this.startAngle = startAngle;
        return this;
    }

    public AnimatedPieViewConfig addData(SimplePieInfo info) {
        data.add(info);
        return this;
    }

    public AnimatedPieViewConfig strokeMode(boolean strokeMode) {
        this.strokeMode = strokeMode;
        return this;
    }

    public AnimatedPieViewConfig strokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    /**
     * Stored but never read here; in the library it lets a touch select a slice.
     */
    public AnimatedPieViewConfig canTouch(boolean canTouch) {
        this.canTouch = canTouch;
        return this;
    }

    public AnimatedPieViewConfig pieRadius(int pieRadius) {
        this.pieRadius = pieRadius;
        return this;
    }
}
