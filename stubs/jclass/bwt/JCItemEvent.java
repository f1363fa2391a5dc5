// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

import java.util.EventObject;

/** An item whose state changed; state 1 is selected. */
public class JCItemEvent extends EventObject {
    private final Object m_item;
    private final int m_state;

    JCItemEvent(Object source, Object item, int state) {
        super(source);
        m_item = item;
        m_state = state;
    }

    public Object getItem() {
        return m_item;
    }

    public int getStateChange() {
        return m_state;
    }
}
