// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.canvas;

import org.daldaren.scenegraph.g2d.G2DSceneGraph;
import org.daldaren.utils.datastructures.hints.IHintContext;
import org.daldaren.utils.threads.WorkerThread;

public interface ICanvasContext {
    IHintContext getDefaultHintContext();

    IContentContext getContentContext();

    G2DSceneGraph getSceneGraph();

    /** The thread the canvas and its participants run on. */
    WorkerThread getThreadAccess();

    void add(ICanvasParticipant participant);

    /** The one participant of the class, null for none; more than one is an error. */
    <T> T getAtMostOneItemOfClass(Class<T> clazz);

    <T> T getSingleItem(Class<T> clazz);

    boolean isDisposed();

    void dispose();
}
