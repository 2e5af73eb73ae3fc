// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d.events.command;

public final class Commands {
    public static final Command BRING_UP = new Command("bringUp"), SEND_DOWN = new Command("sendDown"),
            BRING_TO_TOP = new Command("bringToTop"), SEND_TO_BOTTOM = new Command("sendToBottom"),
            CUT = new Command("cut"), COPY = new Command("copy"), PASTE = new Command("paste");

    private Commands() {
    }
}
