// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.layer0.util;

import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.CommentMetadata;

public final class Layer0Utils {
    public static void addCommentMetadata(WriteGraph graph, String comment) {
        graph.addMetadata(graph.getMetadata(CommentMetadata.class).add(comment));
    }

    private Layer0Utils() {
    }
}
