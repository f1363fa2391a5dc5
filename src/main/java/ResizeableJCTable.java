import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import jclass.table.JCCellPosition;
import jclass.table.JCResizeCellEvent;
import jclass.table.JCResizeCellListener;
import jclass.table.JCTable;
import jclass.table.Table;
import jclass.util.JCSortInterface;
import jclass.util.JCString;
import jclass.util.JCqsort;

public class ResizeableJCTable extends VTJCTable
    implements Serializable, JCResizeCellListener, ComponentListener {

    /**
     * Lower bound, in pixels, for every column width set by this class.
     */
    private int MIN_WIDTH = 5;
    private int m_itemCount;
    private Hashtable m_hashTable;
    private Flyover m_flyover;
    private Rectangle m_currentCell;
    private JCCellPosition m_cp;
    private boolean flyoverIsShowing = false;
    private boolean m_inlineFlyover = false;
    private boolean m_EmptyRowDisabled = false;
    private boolean m_CellContentFlyoversDisabled = false;

    // Vector of ints, columns that should be excluded
    // when determining column sizes.
    Vector m_fixedWidthColumns = new Vector(5, 5);

    public ResizeableJCTable() {
        super();
        setLayout(null);

        // The table listens to its own column resizes so it can compensate the neighbouring
        // column.
        addResizeCellListener(this);

        // Only componentShown acts here; size changes are handled in reshape.
        addComponentListener(this);
    }

    /**
     * Releases the flyover window. flyoverDispose can also be called directly.
     */
    protected void finalize() {
        flyoverDispose();
    }

    public void flyoverDispose() {
        if (m_flyover != null)
            m_flyover.dispose();
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
        handleResize();
    }

    public void reshape(int x, int y, int w, int h) {
        // Repainting is suppressed before the superclass resize so the half-adjusted columns are
        // not drawn. handleResize turns it back on.
        setRepaint(false);
        super.reshape(x, y, w, h);
        handleResize();
    }

    /**
     * Resizes the given JCTable.
     */
    private void handleResize() {

        setRepaint(false);

        // Adjust the total width.
        int adjustedTotalWidth = getSize().width;

        // Returns the number of columns in the list.
        int listSize = getNumColumns();

        // Initialize the array size to the number of columns in the list.
        int[] currentWidth = new int[listSize];

        int totalWidth = 0;
        int totalFixedWidth = 0;

        int adjustedDeltaWidth = 0;

        for (int i = 0; i < listSize; i++) {
            // Set current column width.
            currentWidth[i] = getPixelWidth(i);
            // Columns reporting no width count as 50 px, so each still gets a share. totalWidth
            // stays 0 only when every column is fixed, and then the division below is never
            // reached.
            if (currentWidth[i] <= 0) {
                currentWidth[i] = 50;
            }
            // Compute total width of all columns.
            if (m_fixedWidthColumns.contains(new Integer(i))) {
                totalFixedWidth += currentWidth[i];
            } else {
                totalWidth += currentWidth[i];
            }
        }

        // Adjust the total widths to account for the scrollbar.
        if (getVertSB() != null)
            adjustedTotalWidth -= getVertSB().getSize().width + 5;

        adjustedTotalWidth -= totalFixedWidth;

        for (int i = 0; i < listSize; i++) {
            // Adjust each of the column widths using a percentage
            // of the original column width (relative to the original
            // total width).
            if (!m_fixedWidthColumns.contains(new Integer(i))) {
                // Each free column keeps its share of the free width. Float division stops the
                // ratio truncating to 0. Example: 520 wide, a 15 px scrollbar and one 100 px fixed
                // column leave 400. Free columns of 50 and 150 (total 200) become 100 and 300.
                int adjustedWidth = (int) (adjustedTotalWidth * (currentWidth[i] / (float) totalWidth));
                if (adjustedWidth < MIN_WIDTH) {
                    adjustedWidth = MIN_WIDTH;
                }
                adjustedDeltaWidth += adjustedWidth;
                setPixelWidth(i, adjustedWidth);
            }
        }

        // This is the pixels lost to truncation, or gained through MIN_WIDTH clamping, so it can
        // be negative. Example: 400 split over three equal columns gives 133 each, 399 in all, so
        // the delta is 1.
        adjustedDeltaWidth = adjustedTotalWidth - adjustedDeltaWidth;

        // Add any extra width to the last non-fixed column.
        for (int i = listSize - 1; i >= 0; i--) {
            if (!m_fixedWidthColumns.contains(new Integer(i))) {
                // Math.max keeps the column at least MIN_WIDTH even when the delta is negative.
                setPixelWidth(i, Math.max(getPixelWidth(i) + adjustedDeltaWidth, MIN_WIDTH));
                break;
            }
        }

        // The row count is reapplied because the new height changes how many filler rows fit.
        setNumRows(m_itemCount);

        setRepaint(true);
    }

    /**
     * Preserves the width of a given column when the table is resized.
     * @param columnNum The column from 0 to N-1.
     */
    public void fixedWidthColumn(int columnNum) {
        this.fixedWidthColumn(columnNum, true);
    }

    public void fixedWidthColumn(int columnNum, boolean doIt) {
        if (doIt) {
            if (!m_fixedWidthColumns.contains(new Integer(columnNum))) {
                m_fixedWidthColumns.addElement(new Integer(columnNum));
            }
        } else {
            m_fixedWidthColumns.removeElement(new Integer(columnNum));
        }
    }

    /**
     * Determines how many rows could fit into the table.
     * @return int
     */
    private int getNumRowsThatFit() {
        int bHeight = getBounds().height;
        boolean resetRows = false;

        //if no rows, temporarily set to 1 in order to calculate cell height;
        //otherwise, cell height will be 0, resulting in divide by 0 error
        if (super.getNumRows() == 0) {
            super.setNumRows(1);
            resetRows = true;
        }

        //determine how many rows could fit in the table
        Rectangle r1 = new Rectangle();
        getBounds(0, 0, r1);
        int hRows = r1.height;

        // Used as-is when the row height is 0.
        int numRows = 2;

        if (hRows != 0) {
            // Example: a 200 px table with 20 px rows fits 10 rows.
            numRows = bHeight / hRows;

            // From the third item on, each item whose getCharHeight value is above 1 lowers the
            // count by that value minus one.
            for (int i = 0; i < m_itemCount; i++) {
                int charHeight = getCharHeight(i);

                if (i > 1)
                    numRows = numRows - charHeight + 1;
            }

            if (numRows < 1)
                numRows = 1;
        }

        if (resetRows)
            super.setNumRows(0);

        return (numRows);
    }

    /**
     * Sets the total number of rows in the table.
     * @param totalRows int
     */
    public void setNumRows(int totalRows) {

        // When shrinking, flyover data for the dropped rows is removed so it does not attach to
        // rows added later.
        if (m_flyover != null) {
            if (totalRows < m_itemCount) {
                for (int i = m_itemCount - 1; i > totalRows - 1; i--) {
                    removeFlyoverRow(i);
                }
            }
        }

        // m_itemCount counts only real data rows. The superclass may hold extra filler rows beyond
        // it.
        m_itemCount = totalRows;

        //in scrollbar display mode 2, set the rows as given without filler rows
        if (getVertSBDisplay() == 2) {
            super.setNumRows(totalRows);
            return;
        }

        //find number of rows that can fit into table
        int numRows = getNumRowsThatFit();

        //if there are column lables, subtract one row
        if (!(getColumnLabels().isEmpty()))
            numRows--;

        //if total number of rows is > table size, try and display all rows;
        //no need to show vsb
        if (totalRows >= numRows) {
            super.setNumRows(totalRows);
            return;
        }

        //otherwise, fill blank rows
        super.setNumRows(numRows);

        if (!m_EmptyRowDisabled) {
            for (int i = totalRows; i < numRows; i++) {
                clearRow(i);
            }
       }
    }

    /**
     * Gets the number of rows in the Table component
     * @return int
     */
    public int getNumRows() {
        // Filler rows are excluded here. sortByColumn compares this with super.getNumRows to
        // detect that filler exists.
        return (m_itemCount);
    }

    /**
     * Clears a row.
     * Each cell of the row is then set to the blank nullObject.
     * @param rNum int
     */
    public void clearRow(int rNum) {
        int i = 0, nCol = getNumColumns();

        for (; i < nCol; i++)
            setCell(rNum, i, nullObj);

        // With no data at all, the first row shows a placeholder message instead of blanks.
        if (rNum == 0 && m_itemCount == 0)
            setCell(0, 0, "There are none.");
    }

    public void DisableEmptyRowFiller(){
       m_EmptyRowDisabled = true;
    }

    public void DisableCellContentFlyovers() {
       m_CellContentFlyoversDisabled = true;
    }

    /**
     * Retrieves an array of CellPosition objects currently selected
     * in a Table.
     * @return java.util.Vector containing JCCellPosition objects
     */
    public Vector getSelectedCells() {
        // With no data rows, only filler or the placeholder row exists, so the selection is
        // reported as empty.
        if (m_itemCount == 0)
            return new Vector();
        return super.getSelectedCells();
    }

    /**
     * Deletes rows from the modeled data array.
     * @param startRow int - A row number before which rows
     * should be deleted
     * @param howMany int - the number of consecutive rows to delete
     */
    public boolean deleteRows(int startRow, int howMany) {
        boolean isSuccess = false;

        // The real count is captured before deletion. Either way setNumRows then rebuilds the
        // filler rows.
        int prevRows = getNumRows();

        isSuccess = super.deleteRows(startRow, howMany);

        if (isSuccess) {
            // The flyover slide must run before setNumRows. The slide reads the old m_itemCount as
            // its bound, and setNumRows then removes the tail rows that are left duplicated after
            // the slide.
            slideFlyovers(startRow, howMany);
            setNumRows(prevRows - howMany);
        } else
            setNumRows(prevRows);

        return isSuccess;
    }

    private void slideFlyovers(int fromRow, int howMany) {

        if (m_hashTable == null)
            return;

        // Moves flyover data up by howMany rows. Example: with 10 rows, deleting 2 at row 3 copies
        // rows 5..9 onto rows 3..7. Cells with no data at the source position lose their entry.
        for (int i = fromRow; i < m_itemCount - howMany; i++) {
            for (int j = 0; j < getNumColumns(); j++) {

                Point p = new Point(i + howMany, j);

                Object obj = m_hashTable.get(p);

                if (obj != null) {
                    addFlyoverCell(i, j, obj);
                } else {
                    removeFlyoverCell(i, j);
                }
            }
        }
    }

    /**
     * Sorts the underlying data model. Method sortByColumn
     * allows programmer to specify a comparison algorithm.
     * @param col int
     * @param inSort JCSortInterface
     * @param question int
     * @return boolean
     */
    public boolean sortByColumn(int col, JCSortInterface inSort, int question) {
        JCSortInterface outSort = inSort;
        // The sort is wrapped only when filler rows exist. Question values other than 0 and 1 pass
        // inSort through unchanged.
        if (getNumRows() < super.getNumRows()) {
            if (question == 0) {
                outSort = new SortOrder(true, inSort);
            } else if (question == 1) {
                outSort = new SortOrder(false, inSort);
            }
        }
        return super.sortByColumn(col, outSort, question);
    }

    class SortOrder implements JCSortInterface {
        private boolean m_ascending;
        private JCSortInterface defaultInterface;

        public SortOrder(boolean dir, JCSortInterface defaultSort) {
            m_ascending = dir;
            defaultInterface = defaultSort;
        }
        /**
         * Filler cells are recognised by identity with nullObj, not by their empty text. They
         * compare as greater when ascending and not greater otherwise. All other values use
         * JCqsort.gt with the supplied interface.
         */
        public final boolean compare(Object first, Object second) {
            if (first == nullObj)
                return m_ascending;
            if (second == nullObj)
                return m_ascending ? false : true;
            return JCqsort.gt(first, second, defaultInterface);
        }
    }

    /**
     * Inner class. Use this class when setting rows that are blank.
     * Inner class is not be to have any string.
     */
    class nullObject {

        /**
         * toString method
         * @return empty string
         */
        public String toString() {
            return (new String(""));
        }

    }

    /**
     * Shared by every filler cell; the sort relies on this exact instance.
     */
    private final nullObject nullObj = new nullObject();

    /**
     * Renderer for the flyover contents.
     */
    private Render m_renderer = new Render() {

        /**
         * Draws the flyover text (JCString or String).
         * @param g The graphics context.
         * @param cell Cell object.
         * @param insets Insets object (margin dimensions).
         */
        public void render(Graphics g, Object cell, Insets insets) {
            if (g == null)
                return;

            // An inline flyover is drawn without the popup background and border, so it sits over
            // the cell like its own content.
            if (!m_inlineFlyover) {
                Rectangle r = g.getClipBounds();

                // fill popup background
                g.setColor(new Color(255, 255, 200));
                g.fillRect(0, 0, r.width, r.height);

                g.setColor(java.awt.Color.black);
                g.drawRect(0, 0, r.width - 1, r.height - 1);
            }

            if (cell instanceof JCString) {
                ((JCString) cell).draw(getParent(), g,
                                       new Rectangle(g.getClipBounds().x +
                                                     insets.left, g.getClipBounds().y + insets.top,
                                                     g.getClipBounds().width,
                                                     g.getClipBounds().height), 0);
            } else if (cell instanceof String) {
                FontMetrics fm = g.getFontMetrics();
                if (fm == null)
                    return;
                g.drawString( (String) cell, insets.left, insets.top +
                             fm.getMaxAscent());
            }
        }

        public int getWidth(Object cell) {
            Graphics g = getGraphics();
            if (g == null)
                return 100; // assume something

            int w = 100;
            if (cell instanceof JCString) {
                Font f = g.getFont();
                if (f == null)
                    return w;
                w = ((JCString)cell).getWidth(getParent(), f);
            } else if (cell instanceof String){
                FontMetrics fm = g.getFontMetrics();
                if (fm == null)
                    return w;
                w = fm.stringWidth( (String) cell);
            }

            return w;
        }

        public int getHeight(Object cell) {
            Graphics g = getGraphics();
            if (g == null)
                return 20; // assume something

            int h = 20;

            if (cell instanceof JCString) {
                Font f = g.getFont();
                if (f == null)
                    return h;
                h = ((JCString)cell).getHeight(getParent(), f);
            } else if (cell instanceof String){
                FontMetrics fm = g.getFontMetrics();
                if (fm == null)
                    return h;
                h = fm.getMaxAscent() + fm.getMaxDescent();
            }

            return h;
        }
    };

    /**
     * IMPLEMENTATION
     * Class implements methods for JCResizeCellListener.
     */

    /**
     * Invoked after a user has resized a cell.
     * @param ev JCResizeCellEvent
     */
    public void resizeCellBegin(JCResizeCellEvent ev) {}

    public void resizeCellEnd(JCResizeCellEvent ev) {
        int col = ev.getColumn();
        int oldWidth = ev.getCurrentColumnWidth();
        int newWidth = ev.getNewColumnWidth();

        // Resizing a column changes the next column by the opposite amount, keeping the total
        // width. Example: column 2 growing from 80 to 100 shrinks column 3 from 120 to 100.
        int currentWidth = getPixelWidth(col + 1);
        if (oldWidth > newWidth)
            currentWidth += (oldWidth - newWidth);
        else
            currentWidth -= (newWidth - oldWidth);

        currentWidth = Math.max(currentWidth, MIN_WIDTH);

        // Only resize if not  below minimium  and not > 90% of table width.
        if (newWidth < MIN_WIDTH || newWidth > (getSize().width * 90 / 100))
            ev.setAllowResize(false);
        else
            setPixelWidth(col + 1, currentWidth);
    }

    /**
     * IMPLEMENTATION
     * Class handles events that drive the flyover.
     */

    /**
     * Handles a mouse down event directly on the flyover itself.
     * @param evt Event
     * @param x int
     * @param y int
     * @return boolean;
     */
    public boolean mouseDown(Event evt, int x, int y) {
        if ( (m_flyover != null) && m_flyover.isShowing()) {
            // While the flyover shows, the event is moved from root coordinates into this table,
            // shifted above the label row, and retargeted to the first child component. At least
            // one child is needed here.
            Dimension offset = getNestedComponentOffset();

            evt.x -= offset.width;
            evt.y -= offset.height;

            if(getColumnLabels()!=null && !getColumnLabels().isEmpty()){
                Rectangle r=new Rectangle();
                getBounds(0,0,r);
                evt.y-=r.height;
            }

            evt.target = getComponents()[0];
        }

        return super.mouseDown(evt, x, y);
    }

    public boolean mouseUp(Event evt, int x, int y) {
        return super.mouseUp(evt, x, y);
    }

    /**
     * Hide the flyover if mouse exits table component.
     * Otherwise, let superclass handle the event.
     * @param evt Event
     * @param x int
     * @param y int
     * @return boolean;
     */
    public boolean mouseExit(Event evt, int x, int y) {
        if (m_flyover != null) {

            // A popup flyover is hidden whenever it is marked showing. An inline one is reset only
            // once its window no longer reports showing.
            if ( (!m_inlineFlyover && flyoverIsShowing) ||
                (m_inlineFlyover && !m_flyover.isShowing())) {
                showFlyover(false);
            }
        }
        return super.mouseExit(evt, x, y);
    }

    /**
     * Creates and manages the flyover for the cell
     * @param evt Event
     * @param x int
     * @param y int
     * @return boolean
     */
    public boolean mouseMove(Event evt, int x, int y) {

        // Construct the flyover instance if we have not done so already.
        if (m_flyover == null)
            initiateFlyovers();

        if (m_flyover != null) {

            if (flyoverIsShowing && m_inlineFlyover)
                flyoverIsShowing = false; //this will ensure that the flyover moves w/ the mouse

            // flyover dialog showing; just update the position to follow mouse.
            if (flyoverIsShowing) {
                // A popup follows the pointer while it stays in the same cell. Leaving the cell
                // hides it and falls through to check the new cell.
                if (m_currentCell.contains(x, y)) {
                    m_flyover.updatePosition(x,
                                             m_currentCell.y + m_currentCell.height);
                    return super.mouseMove(evt, x, y);
                }

                showFlyover(false);
            }

            // flyover dialog not showing; determine if user wants one...
            if (!flyoverIsShowing) {
                if (evt == null)
                    return super.mouseMove(evt, x, y);

                // determine which cell mouse is over...
                JCCellPosition cp = eventToCell(evt);
                if (cp == null)
                    return super.mouseMove(evt, x, y);

                // m_cp is the cell of the current inline flyover. Moving to another cell only
                // closes it; the next move event may open a new one.
                if (m_cp != null) {
                    if ( (cp.row != m_cp.row) || (cp.column != m_cp.column)) {
                        showFlyover(false);
                        m_cp = null;
                        return super.mouseMove(evt, x, y);
                    }
                }

                //determine if cell content is larger than flyover display area
                int fWidth = 0;
                Object fData = null;
                Point p = new Point(cp.row, cp.column);

                fData = m_hashTable.get(p);

                // Data attached through addFlyover* takes precedence. Cell content is used only
                // when no data is attached and content flyovers are enabled.
                if (fData == null) {
                   if(!m_CellContentFlyoversDisabled){

			 Object cData = getCell(cp.row, cp.column);

                   if (cData != null) {
                        if (cData instanceof JCString) {
                            // Measuring failures are ignored. A JCString is stored before
                            // measuring, so if measuring fails fWidth stays 0 and the width test
                            // below keeps the flyover closed.
                            try {
                                fData = cData;
                                fWidth = ( (JCString) cData).getWidth(this,
                                    getFont());
                            } catch (RuntimeException e) {
                            }
                        } else if (cData instanceof String) {
                            try {
                                fWidth = getGraphics().getFontMetrics().
                                          stringWidth( (String) cData);
                                fData = cData;
                            } catch (RuntimeException e) {
                            }
                        }
                    }

                    //if we have content and it's too big to fit the cell,
                    //show it inline over the cell
                    if (fData != null && getBounds(p.x, p.y, m_currentCell) &&
                        fWidth > m_currentCell.width - 5) {

                        showFlyover(true);

                        Rectangle r=new Rectangle();

                        // The rectangle moves down by the height reported for row -1, in line with
                        // mouseDown subtracting the label height.
                        if(getBounds(-1,0,r))
                            m_currentCell.y+=(r.height);

                        m_flyover.display(this, m_currentCell.x,
                                          m_currentCell.y + 1, fData);
                        m_inlineFlyover=true;
                        m_cp = eventToCell(evt);
                    }
                  }
                } else if (fData != null && getBounds(p.x, p.y, m_currentCell)) {

                    showFlyover(true);

                    Rectangle r=new Rectangle();

                    if(getBounds(-1,0,r))
                      m_currentCell.y+=(r.height);

                    // A popup is placed below the pointer, offset by the cell height plus 5 px.
                    m_flyover.display(this, x, y + m_currentCell.height + 5,
                                      fData);
                    m_inlineFlyover=false;
                }
            }
        }
        return super.mouseMove(evt, x, y);
    }

    /**
     * Flyovers are created lazily, normally on the first mouse move. Repeated calls do nothing.
     */
    public void initiateFlyovers() {
        if (m_flyover != null)
            return;

        int border = 3;

        m_currentCell = new Rectangle();

        // Create the flyover.
        m_flyover = new Flyover(Util.getParentFrame(this), border,
                                ColorDatabase.getInstance().getTableBackground(), m_renderer);

        m_flyover.addFlyoverListener(new FlyoverListener() {

            // Temp listener that keeps track of flyover mouse events
            // and passes them off to the appropriate component.
            public void flyoverMousePressed(MouseEvent evt) {
                // Mouse events on the flyover window are forwarded to the first child, then the
                // flyover is hidden.
                getComponents()[0].dispatchEvent(evt);
                showFlyover(false);
            }

            public void flyoverMouseReleased(MouseEvent evt) {
                getComponents()[0].dispatchEvent(evt);
                showFlyover(false);
            }

            public void flyoverMouseClicked(MouseEvent evt) {
                getComponents()[0].dispatchEvent(evt);
                showFlyover(false);
            }
        });

        // Initiate flyover hash table.
        m_hashTable = new Hashtable();
    }

    /**
     * Attaches display data to cell.
     * @param row int
     * @param col int
     * @param displayData Object
     */
    public void addFlyoverCell(int row, int col, Object displayData) {

        // Data attached before initiateFlyovers has run is dropped, so initiate first.
        if (m_flyover == null)
            return;

        if (isCell(row, col))
            m_hashTable.put(new Point(row, col), displayData);
    }

    /**
     * Attaches display data to row
     * @param row int
     * @param displayData String.
     */
    public void addFlyoverRow(int row, String displayData) {
        if (m_flyover == null)
            return;

        // Covers only the columns present now. Columns added later get no entry.
        for (int j = 0; j < getNumColumns(); j++)
            m_hashTable.put(new Point(row, j), displayData);
    }

    public void addFlyoverCol(int col, String displayData) {
        if (m_flyover == null)
            return;

        // Covers real data rows only, not filler rows.
        for (int j = 0; j < m_itemCount; j++)
            m_hashTable.put(new Point(j, col), displayData);
    }

    private void removeFlyoverRow(int row) {

        if (m_flyover == null)
            return;

        if (m_hashTable == null)
            return;

        for (int j = 0; j < getNumColumns(); j++)
            m_hashTable.remove(new Point(row, j));
    }

    private void removeFlyoverCell(int row, int col) {

        if (m_flyover == null)
            return;

        if (m_hashTable == null)
            return;

        m_hashTable.remove(new Point(row, col));
    }


    /**
     * Displays or hides the flyover
     * @param show boolean - true if flyover should be displayed,
     * false otherwise.
     */
    private void showFlyover(boolean show) {
        // Showing only sets the flag; the caller must then call display. Hiding needs m_flyover to
        // exist.
        flyoverIsShowing = show;

        if (!show)
           m_flyover.remove();
    }

    public void mouseClicked(MouseEvent evt){
      dispatchEvent(evt);
      showFlyover(false);
    }

    public void mouseEntered(MouseEvent evt){
      dispatchEvent(evt);
    }
    public void mouseExited(MouseEvent evt){
      dispatchEvent(evt);
      showFlyover(false);
    }

    public void mousePressed(MouseEvent evt){
      dispatchEvent(evt);
    }

    public void mouseReleased(MouseEvent evt){
      dispatchEvent(evt);
      showFlyover(false);
    }

    Dimension getNestedComponentOffset() {
        // getLocationOnScreen throws IllegalComponentStateException when the component is not on
        // screen. The offset is then 0,0.
        try {
            getRoot();
            Point offset = getLocationOnScreen();
            return new Dimension(offset.x -
                                 getRoot().getLocationOnScreen().x,
                                 offset.y -
                                 getRoot().getLocationOnScreen().y);
        } catch (IllegalComponentStateException e) {}
        return new Dimension(0, 0);
    }

    /**
     * Walks up to the topmost ancestor, the one with no parent.
     */
    Component getRoot() {
        Component c=this;
        while (c.getParent() != null) {
            c = c.getParent();
        }
        return c;
    }

}
