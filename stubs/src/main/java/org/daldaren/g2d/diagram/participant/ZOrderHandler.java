// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.diagram.participant;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.daldaren.Daldaren;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.common.utils.OrderedSetUtils;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.adapter.GraphToDiagramSynchronizer;
import org.daldaren.diagram.synchronization.SynchronizationHints;
import org.daldaren.diagram.ui.DiagramModelHints;
import org.daldaren.g2d.element.*;
import org.daldaren.scenegraph.g2d.IG2DNode;
import org.daldaren.scenegraph.g2d.events.command.CommandEvent;
import org.daldaren.scenegraph.g2d.events.command.Commands;

/** Moves the selected elements in z order, writes the order into the graph and tells the listeners. */
public class ZOrderHandler extends AbstractDiagramParticipant {
    private final List<ZOrderListener> listeners = new CopyOnWriteArrayList<>();

    public void addOrderListener(ZOrderListener listener) {
        listeners.add(listener);
    }

    public boolean handleCommand(CommandEvent e) {
        Set<IElement> selected = canvas.getSingleItem(Selection.class).getSelection(0);
        List<IElement> order = diagram.getElements();
        List<IElement> moved = new ArrayList<>(order);
        moved.retainAll(selected);
        if (e.command == Commands.BRING_TO_TOP) {
            order.removeAll(selected);
            order.addAll(moved);
        } else if (e.command == Commands.SEND_TO_BOTTOM) {
            order.removeAll(selected);
            order.addAll(0, moved);
        } else if (e.command == Commands.BRING_UP) {
            for (int i = order.size() - 2; i >= 0; i--)
                if (selected.contains(order.get(i)) && !selected.contains(order.get(i + 1)))
                    Collections.swap(order, i, i + 1);
        } else if (e.command == Commands.SEND_DOWN) {
            for (int i = 1; i < order.size(); i++)
                if (selected.contains(order.get(i)) && !selected.contains(order.get(i - 1)))
                    Collections.swap(order, i, i - 1);
        } else
            return false;
        diagram.setElementOrder(order);
        List<Resource> resources = new ArrayList<>();
        for (int i = 0; i < order.size(); i++) {
            ((IG2DNode) order.get(i).getHint(ElementHints.KEY_SG_NODE)).setZIndex(i);
            resources.add(ElementUtils.getObject(order.get(i)));
        }
        Resource diagramResource = diagram.getHint(DiagramModelHints.KEY_DIAGRAM_RESOURCE);
        try {
            Daldaren.sync(new WriteRequest() {
                @Override
                public void perform(WriteGraph graph) throws DatabaseException {
                    graph.markUndoPoint();
                    OrderedSetUtils.reorder(graph, diagramResource, resources);
                }
            });
            ((GraphToDiagramSynchronizer) diagram.getHint(SynchronizationHints.HINT_SYNCHRONIZER)).localChangeWritten();
        } catch (DatabaseException ex) {
            ex.printStackTrace();
        }
        for (ZOrderListener l : listeners)
            l.orderChanged(diagram);
        return true;
    }
}
