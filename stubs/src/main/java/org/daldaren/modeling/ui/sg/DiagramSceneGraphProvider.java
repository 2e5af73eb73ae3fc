// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.modeling.ui.sg;

import org.daldaren.db.Resource;
import org.daldaren.diagram.adapter.GraphToDiagramSynchronizer;
import org.daldaren.g2d.canvas.ICanvasContext;
import org.daldaren.g2d.scenegraph.ICanvasSceneGraphProvider;

/** A canvas showing a diagram of the graph. */
public class DiagramSceneGraphProvider implements ICanvasSceneGraphProvider {
    private final ICanvasContext ctx;
    private final GraphToDiagramSynchronizer synchronizer;

    public DiagramSceneGraphProvider(ICanvasContext ctx, Resource diagram) {
        this.ctx = ctx;
        this.synchronizer = new GraphToDiagramSynchronizer(ctx, diagram);
    }

    @Override
    public ICanvasContext getCanvasContext() {
        return ctx;
    }

    public GraphToDiagramSynchronizer getGraphToDiagramSynchronizer() {
        return synchronizer;
    }

    @Override
    public void dispose() {
        synchronizer.dispose();
    }
}
