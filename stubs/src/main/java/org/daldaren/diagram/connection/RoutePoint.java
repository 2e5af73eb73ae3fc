// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.connection;

public interface RoutePoint {
    double getX();

    double getY();
}
