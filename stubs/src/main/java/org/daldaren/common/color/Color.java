// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.common.color;

import java.util.Objects;

/** A colour as red, green and blue from 0 to 1. */
public class Color {
    private final double r, g, b;

    public Color(double r, double g, double b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public double getR() {
        return r;
    }

    public double getG() {
        return g;
    }

    public double getB() {
        return b;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).r == r && ((Color) o).g == g && ((Color) o).b == b;
    }

    @Override
    public int hashCode() {
        return Objects.hash(r, g, b);
    }

    @Override
    public String toString() {
        return "Color(" + r + ", " + g + ", " + b + ")";
    }
}
