// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scl.runtime.function;

public interface Function2<P0, P1, R> {
    R apply(P0 p0, P1 p1);
}
