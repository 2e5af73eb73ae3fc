// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.procedure;

public interface Listener<T> {
    void execute(T result);

    void exception(Throwable t);

    boolean isDisposed();
}
