// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

/** Told before and after a tab manager changes its page. */
public interface JCTabManagerListener {
    void tabManagerChangeBegin(JCTabManagerEvent e);

    void tabManagerChangeEnd(JCTabManagerEvent e);
}
