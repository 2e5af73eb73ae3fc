// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.canvas;

/** What a canvas shows; setDirty tells the listeners it must be painted again. */
public interface IContentContext {
    interface IContentListener {
        void onDirty(IContentContext sender);
    }

    void setDirty();

    void addPaintableContextListener(IContentListener listener);
}
