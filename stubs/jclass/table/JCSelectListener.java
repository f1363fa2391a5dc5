// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.table;

/** Told when a click selects a table cell or column label: before and after the selection. */
public interface JCSelectListener {
    void selectBegin(JCSelectEvent e);

    void selectEnd(JCSelectEvent e);
}
