// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.common;

import java.util.ArrayList;
import java.util.List;

/** The comments a write leaves in the history. */
public class CommentMetadata {
    public final List<String> comments = new ArrayList<>();

    public CommentMetadata add(String comment) {
        comments.add(comment);
        return this;
    }
}
