// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.elements;

import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.g2d.canvas.ICanvasContext;
import org.daldaren.g2d.diagram.DiagramHints;
import org.daldaren.g2d.diagram.IDiagram;
import org.daldaren.g2d.element.ElementUtils;
import org.daldaren.g2d.element.IElement;
import org.daldaren.g2d.layers.LayersConfiguration;
import org.daldaren.g2d.scenegraph.ICanvasSceneGraphProvider;
import org.daldaren.modeling.ui.sg.DiagramSceneGraphProvider;

public final class DiagramNodeUtil {
    /** Loads the diagram into the canvas; the model and RVI name its place in the model. */
    public static ICanvasSceneGraphProvider loadSceneGraphProviderForDiagram(ICanvasContext ctx, Resource model,
            Resource diagram, String rvi, LayersConfiguration layers) throws DatabaseException, InterruptedException {
        DiagramSceneGraphProvider provider = new DiagramSceneGraphProvider(ctx, diagram);
        provider.getGraphToDiagramSynchronizer().load();
        return provider;
    }

    /** The canvas diagram's element of the resource, null for none. */
    public static IElement findElement(ICanvasContext ctx, Resource element) {
        IDiagram diagram = ctx.getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);
        for (IElement e : diagram.getElements())
            if (element.equals(ElementUtils.getObject(e)))
                return e;
        return null;
    }

    private DiagramNodeUtil() {
    }
}
