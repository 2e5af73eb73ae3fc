// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.element;

import org.daldaren.utils.datastructures.hints.IHintContext;

/** A diagram element: its class and its hints. */
public interface IElement extends IHintContext {
    ElementClass getElementClass();
}
