// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.diagram.participant;

import org.daldaren.g2d.canvas.ICanvasContext;
import org.daldaren.g2d.canvas.impl.AbstractCanvasParticipant;
import org.daldaren.g2d.diagram.DiagramHints;
import org.daldaren.g2d.diagram.IDiagram;
import org.daldaren.utils.datastructures.hints.IHintContext.Key;
import org.daldaren.utils.datastructures.hints.IHintListener;
import org.daldaren.utils.datastructures.hints.IHintObservable;

/** A participant told when the canvas' diagram (DiagramHints.KEY_DIAGRAM) is set. */
public abstract class AbstractDiagramParticipant extends AbstractCanvasParticipant {
    protected IDiagram diagram;

    private final IHintListener diagramListener = new IHintListener() {
        @Override
        public void hintChanged(IHintObservable sender, Key key, Object oldValue, Object newValue) {
            diagram = (IDiagram) newValue;
            onDiagramSet((IDiagram) newValue, (IDiagram) oldValue);
        }

        @Override
        public void hintRemoved(IHintObservable sender, Key key, Object oldValue) {
            diagram = null;
            onDiagramSet(null, (IDiagram) oldValue);
        }
    };

    @Override
    public void addedToContext(ICanvasContext ctx) {
        super.addedToContext(ctx);
        ctx.getDefaultHintContext().addKeyHintListener(DiagramHints.KEY_DIAGRAM, diagramListener);
        diagram = ctx.getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);
        if (diagram != null)
            onDiagramSet(diagram, null);
    }

    @Override
    public void removedFromContext(ICanvasContext ctx) {
        ctx.getDefaultHintContext().removeKeyHintListener(DiagramHints.KEY_DIAGRAM, diagramListener);
        if (diagram != null)
            onDiagramSet(null, diagram);
        diagram = null;
        super.removedFromContext(ctx);
    }

    protected void onDiagramSet(IDiagram newValue, IDiagram oldValue) {
    }
}
