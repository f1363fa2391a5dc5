// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.table;

/** Asked for a value when the table is about to draw a cell that has none. */
public interface JCCellValueListener {
    void cellValue(JCValueEvent e);
}
