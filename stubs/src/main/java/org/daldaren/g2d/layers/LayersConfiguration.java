// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.layers;

/** Layer settings given when a diagram is loaded; the stand-in has no layers. */
public class LayersConfiguration {
}
