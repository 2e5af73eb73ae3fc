// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.ui.fonts;

import java.util.Objects;

public class FontDescriptor {
    private final String family;
    private final int style;
    private final int size;

    public FontDescriptor(String family, int style, int size) {
        this.family = family;
        this.style = style;
        this.size = size;
    }

    public String getFamily() {
        return family;
    }

    public int getStyle() {
        return style;
    }

    public int getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FontDescriptor && Objects.equals(((FontDescriptor) o).family, family)
                && ((FontDescriptor) o).style == style && ((FontDescriptor) o).size == size;
    }

    @Override
    public int hashCode() {
        return Objects.hash(family, style, size);
    }
}
