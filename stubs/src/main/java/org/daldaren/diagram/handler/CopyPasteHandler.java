// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.handler;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.daldaren.Daldaren;
import org.daldaren.databoard.Bindings;
import org.daldaren.db.*;
import org.daldaren.db.common.request.ReadRequest;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.synchronization.graph.DiagramGraphUtil;
import org.daldaren.diagram.synchronization.graph.RemoveElement;
import org.daldaren.diagram.ui.DiagramModelHints;
import org.daldaren.g2d.diagram.participant.AbstractDiagramParticipant;
import org.daldaren.g2d.diagram.participant.Selection;
import org.daldaren.g2d.element.ElementUtils;
import org.daldaren.g2d.element.IElement;
import org.daldaren.g2d.participant.MouseUtil;
import org.daldaren.layer0.Layer0;
import org.daldaren.scenegraph.g2d.events.command.CommandEvent;
import org.daldaren.scenegraph.g2d.events.command.Commands;

/** Copies or cuts the selected elements but connections; pastes them from the mouse position on. */
public class CopyPasteHandler extends AbstractDiagramParticipant {
    private record Copy(Resource type, AffineTransform transform, String text) {
    }

    private final List<Copy> clipboard = new ArrayList<>();

    public boolean handleCommand(CommandEvent e) {
        Resource diagramResource = diagram.getHint(DiagramModelHints.KEY_DIAGRAM_RESOURCE);
        try {
            if (e.command == Commands.COPY || e.command == Commands.CUT) {
                List<Resource> elements = new ArrayList<>();
                for (IElement element : canvas.getSingleItem(Selection.class).getSelection(0))
                    elements.add(ElementUtils.getObject(element));
                Daldaren.sync(new ReadRequest() {
                    @Override
                    public void run(ReadGraph graph) throws DatabaseException {
                        DiagramResource DIA = DiagramResource.getInstance(graph);
                        clipboard.clear();
                        for (Resource r : elements)
                            if (!graph.isInstanceOf(r, DIA.Connection))
                                clipboard.add(new Copy(graph.getSingleObject(r, Layer0.getInstance(graph).InstanceOf),
                                        DiagramGraphUtil.getTransform(graph, r), graph.getPossibleRelatedValue(r, DIA.HasText)));
                    }
                });
                if (e.command == Commands.CUT)
                    Daldaren.sync(new WriteRequest() {
                        @Override
                        public void perform(WriteGraph graph) throws DatabaseException {
                            graph.markUndoPoint();
                            for (Resource r : elements)
                                RemoveElement.removeElement(graph, diagramResource, r);
                        }
                    });
                return true;
            }
            if (e.command == Commands.PASTE && !clipboard.isEmpty()) {
                Point2D at = canvas.getSingleItem(MouseUtil.class).getMousePosition();
                double x = clipboard.stream().mapToDouble(c -> c.transform.getTranslateX()).min().getAsDouble();
                double y = clipboard.stream().mapToDouble(c -> c.transform.getTranslateY()).min().getAsDouble();
                Daldaren.sync(new WriteRequest() {
                    @Override
                    public void perform(WriteGraph graph) throws DatabaseException {
                        graph.markUndoPoint();
                        for (Copy c : clipboard) {
                            AffineTransform t = new AffineTransform(c.transform);
                            t.preConcatenate(AffineTransform.getTranslateInstance(at.getX() - x, at.getY() - y));
                            Resource r = DiagramGraphUtil.newElement(graph, diagramResource, c.type, t);
                            if (c.text != null)
                                graph.claimLiteral(r, DiagramResource.getInstance(graph).HasText, c.text, Bindings.STRING);
                        }
                    }
                });
                return true;
            }
        } catch (DatabaseException ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
