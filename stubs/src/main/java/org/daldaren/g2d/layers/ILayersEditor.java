// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.layers;

public interface ILayersEditor extends ILayers {
    void addLayersListener(ILayersListener listener);
}
