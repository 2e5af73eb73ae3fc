// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.canvas;

public interface ICanvasParticipant {
    void addedToContext(ICanvasContext ctx);

    void removedFromContext(ICanvasContext ctx);
}
