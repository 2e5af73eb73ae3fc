// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.utils.ui.gfx;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/** A swatch of one colour with a grey frame, black when selected. */
public class ColorImageDescriptor extends ImageDescriptor {
    private final int red, green, blue, width, height;
    private final boolean selected;

    public ColorImageDescriptor(int red, int green, int blue, int width, int height, boolean selected) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.width = width;
        this.height = height;
        this.selected = selected;
    }

    @Override
    public ImageData getImageData(int zoom) {
        int w = width * zoom / 100, h = height * zoom / 100;
        ImageData data = new ImageData(w, h, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        int fill = red << 16 | green << 8 | blue, frame = selected ? 0 : 0x808080;
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                data.setPixel(x, y, x == 0 || y == 0 || x == w - 1 || y == h - 1 ? frame : fill);
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColorImageDescriptor))
            return false;
        ColorImageDescriptor d = (ColorImageDescriptor) o;
        return d.red == red && d.green == green && d.blue == blue && d.width == width && d.height == height
                && d.selected == selected;
    }

    @Override
    public int hashCode() {
        return Objects.hash(red, green, blue, width, height, selected);
    }
}
