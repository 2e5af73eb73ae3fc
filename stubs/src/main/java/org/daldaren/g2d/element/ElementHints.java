// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.element;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;

import org.daldaren.utils.datastructures.hints.IHintContext.Key;
import org.daldaren.utils.datastructures.hints.IHintContext.KeyOf;

public final class ElementHints {
    public static final Key KEY_OBJECT = new KeyOf(Object.class, "object"),
            KEY_TRANSFORM = new KeyOf(AffineTransform.class, "transform"),
            KEY_SG_NODE = new KeyOf(Object.class, "sgNode"),
            KEY_PARENT_ELEMENT = new KeyOf(IElement.class, "parentElement"),
            KEY_TEXT = new KeyOf(String.class, "text"), KEY_FONT = new KeyOf(Font.class, "font"),
            KEY_TEXT_COLOR = new KeyOf(Color.class, "textColor"),
            KEY_HORIZONTAL_ALIGN = new KeyOf(Object.class, "horizontalAlign"),
            KEY_VERTICAL_ALIGN = new KeyOf(Object.class, "verticalAlign"),
            KEY_IMAGE = new KeyOf(Object.class, "image"), KEY_COMPOSITE = new KeyOf(Object.class, "composite"),
            KEY_DECORATORS = new KeyOf(Object.class, "decorators"),
            KEY_COPY_OF_OBJECT = new KeyOf(Object.class, "copyOfObject"),
            KEY_ANCHOR = new KeyOf(Object.class, "anchor"), KEY_FOCUS_LAYERS = new KeyOf(Object.class, "focusLayers"),
            KEY_VISIBLE_LAYERS = new KeyOf(Object.class, "visibleLayers"), KEY_HOVER = new KeyOf(Boolean.class, "hover"),
            KEY_TYPE_CLASS = new KeyOf(Object.class, "typeClass"), KEY_SG_NAME = new KeyOf(String.class, "sgName"),
            KEY_SG_CALLBACK = new KeyOf(Object.class, "sgCallback"),
            KEY_CONNECTION_ENTITY = new KeyOf(Object.class, "connectionEntity");

    private ElementHints() {
    }
}
