// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

import java.awt.Component;
import java.util.EventObject;

/** A tab change: the page to show, and whether it differs from the current one. */
public class JCTabManagerEvent extends EventObject {
    private final Component m_next;
    private final boolean m_change;

    JCTabManagerEvent(Object source, Component next, boolean change) {
        super(source);
        m_next = next;
        m_change = change;
    }

    public Component getNextPage() {
        return m_next;
    }

    public boolean getChangePage() {
        return m_change;
    }
}
