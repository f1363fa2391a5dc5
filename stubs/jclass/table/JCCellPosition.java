// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.table;

/** A cell's row and column; row -1 is the column label row. */
public class JCCellPosition {
    public int row;
    public int column;

    public JCCellPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
