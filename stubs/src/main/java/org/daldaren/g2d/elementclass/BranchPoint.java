// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.elementclass;

public class BranchPoint {
    public enum Direction {
        Any, Horizontal, Vertical
    }
}
