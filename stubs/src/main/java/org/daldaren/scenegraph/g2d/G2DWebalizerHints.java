// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d;

/** What a node tells the web view about itself, through IAdaptable. */
public interface G2DWebalizerHints {
    boolean isSelectable();
}
