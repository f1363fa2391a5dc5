// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.table;

import java.awt.Panel;

/** The container a JCTable is built on; the table itself does the work. */
public class Table extends Panel {
}
