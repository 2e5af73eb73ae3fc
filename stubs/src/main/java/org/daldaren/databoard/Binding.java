// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.databoard;

/** Names the Java type a literal value is read or written as. */
public final class Binding {
    public final Class<?> type;

    Binding(Class<?> type) {
        this.type = type;
    }
}
