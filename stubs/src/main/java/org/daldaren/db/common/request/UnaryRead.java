// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.common.request;

import org.daldaren.db.request.Read;

public abstract class UnaryRead<P, T> implements Read<T> {
    protected final P parameter;

    public UnaryRead(P parameter) {
        this.parameter = parameter;
    }
}
