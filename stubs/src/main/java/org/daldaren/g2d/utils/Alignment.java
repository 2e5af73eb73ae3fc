// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.utils;

public enum Alignment {
    LEADING, CENTER, TRAILING, BASELINE
}
