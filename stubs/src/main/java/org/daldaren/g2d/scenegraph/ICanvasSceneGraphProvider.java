// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.scenegraph;

import org.daldaren.g2d.canvas.ICanvasContext;

public interface ICanvasSceneGraphProvider {
    ICanvasContext getCanvasContext();

    void dispose();
}
