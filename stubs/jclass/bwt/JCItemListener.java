// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

/** Told when an outliner node is selected. */
public interface JCItemListener {
    void itemStateChanged(JCItemEvent e);
}
