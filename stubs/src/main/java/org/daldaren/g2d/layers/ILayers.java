// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.layers;

public interface ILayers {
    interface ILayersListener {
        void changed();
    }

    /** True where elements are shown whatever layer visibility says. */
    boolean getIgnoreVisibilitySettings();
}
