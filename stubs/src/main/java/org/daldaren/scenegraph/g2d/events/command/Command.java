// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d.events.command;

public class Command {
    public final String id;

    public Command(String id) {
        this.id = id;
    }
}
