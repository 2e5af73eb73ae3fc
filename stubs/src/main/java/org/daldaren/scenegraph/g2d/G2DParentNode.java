// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d;

import java.awt.Graphics2D;
import java.util.*;

import org.daldaren.scenegraph.ParentNode;

public class G2DParentNode extends G2DNode implements ParentNode<IG2DNode> {
    protected transient List<IG2DNode> children = new ArrayList<>();

    public synchronized <T extends G2DNode> T addNode(T node) {
        node.remove();
        node.parent = this;
        children.add(node);
        return node;
    }

    public synchronized void removeNode(G2DNode node) {
        if (children.remove(node))
            node.parent = null;
    }

    /** The children by z, lowest first. */
    @Override
    public synchronized List<IG2DNode> getNodes() {
        List<IG2DNode> result = new ArrayList<>(children);
        result.sort(Comparator.comparingInt(IG2DNode::getZIndex));
        return result;
    }

    public synchronized int getNodeCount() {
        return children.size();
    }

    @Override
    protected void paint(Graphics2D g) {
        for (IG2DNode child : getNodes())
            child.render(g);
    }

    @Override
    public void accept(IG2DNodeVisitor visitor) {
        visitor.enter(this);
        for (IG2DNode child : getNodes())
            child.accept(visitor);
        visitor.leave(this);
    }
}
