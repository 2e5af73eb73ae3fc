// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.structural2.modelingRules;

import java.util.Collection;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;

public interface IModelingRules {
    /** Whether the points may be joined by one connection: ILLEGAL where not. */
    ConnectionJudgement judgeConnection(ReadGraph graph, Collection<IConnectionPoint> points) throws DatabaseException;
}
