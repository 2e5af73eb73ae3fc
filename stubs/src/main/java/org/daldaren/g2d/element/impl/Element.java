// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.element.impl;

import org.daldaren.g2d.element.ElementClass;
import org.daldaren.g2d.element.IElement;
import org.daldaren.utils.datastructures.hints.HintContext;

public class Element extends HintContext implements IElement {
    private final ElementClass elementClass;

    public Element(ElementClass elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public ElementClass getElementClass() {
        return elementClass;
    }
}
