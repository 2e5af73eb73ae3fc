// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d;

import java.awt.RenderingHints;

public final class G2DRenderingHints {
    public enum TextRenderingMode {
        AS_PATHS, AS_TEXT
    }

    /** Whether text nodes draw their text as text or as glyph outlines. */
    public static final RenderingHints.Key KEY_TEXT_RENDERING_MODE = new RenderingHints.Key(3001) {
        @Override
        public boolean isCompatibleValue(Object value) {
            return value instanceof TextRenderingMode;
        }
    };

    private G2DRenderingHints() {
    }
}
