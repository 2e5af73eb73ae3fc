// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.databoard;

public final class Bindings {
    public static final Binding STRING = new Binding(String.class);
    public static final Binding INTEGER = new Binding(Integer.class);
    public static final Binding LONG = new Binding(Long.class);
    public static final Binding DOUBLE = new Binding(Double.class);
    public static final Binding BOOLEAN = new Binding(Boolean.class);
    public static final Binding DOUBLE_ARRAY = new Binding(double[].class);

    private Bindings() {
    }
}
