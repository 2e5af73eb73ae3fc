// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.content;

import java.util.Set;

import org.daldaren.db.Resource;

/** The terminals of an element. */
public class TerminalMap {
    private final Set<Resource> terminals;

    public TerminalMap(Set<Resource> terminals) {
        this.terminals = terminals;
    }

    public Set<Resource> getTerminals() {
        return terminals;
    }
}
