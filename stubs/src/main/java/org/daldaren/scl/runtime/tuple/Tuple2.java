// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scl.runtime.tuple;

public class Tuple2 {
    public final Object c0;
    public final Object c1;

    public Tuple2(Object c0, Object c1) {
        this.c0 = c0;
        this.c1 = c1;
    }
}
