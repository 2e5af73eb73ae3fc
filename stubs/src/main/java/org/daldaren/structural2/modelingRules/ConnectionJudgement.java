// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.structural2.modelingRules;

import org.daldaren.db.Resource;

public class ConnectionJudgement {
    public static final ConnectionJudgement ILLEGAL = new ConnectionJudgement(null);

    /** The type of connection to make. */
    public final Resource connectionType;

    public ConnectionJudgement(Resource connectionType) {
        this.connectionType = connectionType;
    }
}
