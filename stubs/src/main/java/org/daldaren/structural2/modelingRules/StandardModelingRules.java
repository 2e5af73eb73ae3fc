// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.structural2.modelingRules;

import java.util.*;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.layer0.Layer0;

/** Points on different elements with connection points of one type join; a flag's terminal joins any. */
public class StandardModelingRules implements IModelingRules {
    @Override
    public ConnectionJudgement judgeConnection(ReadGraph graph, Collection<IConnectionPoint> points) throws DatabaseException {
        DiagramResource DIA = DiagramResource.getInstance(graph);
        Set<Resource> elements = new HashSet<>();
        Resource kind = null;
        for (IConnectionPoint p : points) {
            CPTerminal t = (CPTerminal) p;
            if (!elements.add(t.component))
                return ConnectionJudgement.ILLEGAL;
            if (t.relation == null) {
                if (!graph.isInstanceOf(t.component, DIA.Flag))
                    return ConnectionJudgement.ILLEGAL;
                continue;
            }
            Resource k = graph.getPossibleObject(t.relation, Layer0.getInstance(graph).InstanceOf);
            if (kind != null && !kind.equals(k))
                return ConnectionJudgement.ILLEGAL;
            kind = k;
        }
        return new ConnectionJudgement(DIA.RouteGraphConnection);
    }
}
