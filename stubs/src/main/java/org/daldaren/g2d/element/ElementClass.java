// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.element;

/** The kind of an element; the stand-in's holds the element type it stands for. */
public class ElementClass {
    private final Object type;

    public ElementClass(Object type) {
        this.type = type;
    }

    public Object getType() {
        return type;
    }
}
