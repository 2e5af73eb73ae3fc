// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.utils.ui;

/** The platform's error log; here standard error. */
public final class ErrorLogger {
    public static void defaultLogError(Throwable t) {
        System.err.println("Error: " + t);
        t.printStackTrace();
    }

    private ErrorLogger() {
    }
}
