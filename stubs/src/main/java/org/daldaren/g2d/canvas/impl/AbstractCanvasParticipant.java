// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.canvas.impl;

import org.daldaren.g2d.canvas.ICanvasContext;
import org.daldaren.g2d.canvas.ICanvasParticipant;

public abstract class AbstractCanvasParticipant implements ICanvasParticipant {
    protected ICanvasContext canvas;

    @Override
    public void addedToContext(ICanvasContext ctx) {
        canvas = ctx;
    }

    @Override
    public void removedFromContext(ICanvasContext ctx) {
        canvas = null;
    }
}
