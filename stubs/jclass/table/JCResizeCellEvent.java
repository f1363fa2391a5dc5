// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.table;

import java.util.EventObject;

/** A column width change by the user; the new width is applied after resizeCellEnd. */
public class JCResizeCellEvent extends EventObject {
    private final int m_column, m_current, m_new;
    boolean m_allow = true;

    JCResizeCellEvent(JCTable source, int column, int current, int newWidth) {
        super(source);
        m_column = column;
        m_current = current;
        m_new = newWidth;
    }

    public int getColumn() {
        return m_column;
    }

    public int getCurrentColumnWidth() {
        return m_current;
    }

    public int getNewColumnWidth() {
        return m_new;
    }

    /** false keeps the old width. */
    public void setAllowResize(boolean allow) {
        m_allow = allow;
    }
}
