// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d.events.command;

public class CommandEvent {
    public final Command command;

    public CommandEvent(Object context, long time, Command command) {
        this.command = command;
    }
}
