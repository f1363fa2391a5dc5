// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

/** Told when a button is pressed or an outliner node is activated. */
public interface JCActionListener {
    void actionPerformed(JCActionEvent e);
}
