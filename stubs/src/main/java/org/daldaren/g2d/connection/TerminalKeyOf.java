// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.connection;

import org.daldaren.g2d.diagram.handler.Topology.Terminal;
import org.daldaren.utils.datastructures.hints.IHintContext;

/** An element's hint of a terminal: the terminal's transform in the element. */
public class TerminalKeyOf extends IHintContext.Key {
    private final Terminal terminal;

    public TerminalKeyOf(Terminal terminal) {
        this.terminal = terminal;
    }

    public Terminal getTerminal() {
        return terminal;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TerminalKeyOf && ((TerminalKeyOf) o).terminal.equals(terminal);
    }

    @Override
    public int hashCode() {
        return terminal.hashCode();
    }
}
