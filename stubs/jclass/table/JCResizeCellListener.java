// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.table;

/** Told when the user starts and ends dragging a column's right edge. */
public interface JCResizeCellListener {
    void resizeCellBegin(JCResizeCellEvent e);

    void resizeCellEnd(JCResizeCellEvent e);
}
