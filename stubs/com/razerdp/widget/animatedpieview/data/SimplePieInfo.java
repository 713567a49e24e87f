// Stand-in for the pie-chart library's SimplePieInfo (com.razerdp.widget.animatedpieview) because
// that library is not served here. One slice: its value, colour and description.
package com.razerdp.widget.animatedpieview.data;

public class SimplePieInfo {

    private final double value;
    private final int color;
    /**
     * Never read here: there is no getDesc(), which the library's slices have.
     */
    private final String desc;

    public SimplePieInfo(double value, int color, String desc) {
        this.value = value;
        this.color = color;
        this.desc = desc;
    }

    public double getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
