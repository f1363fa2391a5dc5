/*
 * Builds a JCTable whose colours and font come from ColorDatabase and Util once, in the
 * constructor; later setters on the instance can still change them.
 */
import jclass.table.JCTable;

/**
 * The program's table: a JCTable in the program's table colours and font.
 */
public class VTJCTable extends JCTable {

    public VTJCTable() {
        super();
        setBackground(ColorDatabase.getTableBackground());
        setForeground(ColorDatabase.getTableForeground());
        setBackground(-1, -998, ColorDatabase.getTableLabel());
        setSelectedBackground(ColorDatabase.getTableHighLight());
        setFont(Util.getDefaultFont());
    }
}
