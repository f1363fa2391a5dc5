// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.table;

import java.util.EventObject;

/** Names the row of a cell that needs a value. */
public class JCValueEvent extends EventObject {
    private final int m_row;

    JCValueEvent(JCTable source, int row) {
        super(source);
        m_row = row;
    }

    public int getRow() {
        return m_row;
    }
}
