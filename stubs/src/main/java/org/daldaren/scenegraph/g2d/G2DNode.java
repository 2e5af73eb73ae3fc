// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.concurrent.atomic.AtomicLong;

/** A leaf node; its fields are what the web view sends. */
public abstract class G2DNode implements IG2DNode {
    private static final AtomicLong IDS = new AtomicLong();

    protected final long id = IDS.incrementAndGet();
    protected transient G2DParentNode parent;
    protected AffineTransform transform = new AffineTransform();
    protected int z;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public G2DParentNode getParent() {
        return parent;
    }

    @Override
    public void refresh() {
    }

    @Override
    public int getZIndex() {
        return z;
    }

    @Override
    public void setZIndex(int z) {
        this.z = z;
    }

    @Override
    public AffineTransform getTransform() {
        return transform;
    }

    @Override
    public void setTransform(AffineTransform transform) {
        this.transform = new AffineTransform(transform);
    }

    public void remove() {
        if (parent != null)
            parent.removeNode(this);
    }

    @Override
    public void render(Graphics2D g) {
        AffineTransform saved = g.getTransform();
        g.transform(transform);
        paint(g);
        g.setTransform(saved);
    }

    /** Draws in the node's own coordinates. */
    protected abstract void paint(Graphics2D g);

    @Override
    public void accept(IG2DNodeVisitor visitor) {
        visitor.enter(this);
        visitor.leave(this);
    }
}
