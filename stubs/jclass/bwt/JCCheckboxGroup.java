// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

/** Radio group: at most one of its JCCheckboxes is on. */
public class JCCheckboxGroup {
    private JCCheckbox m_current;

    public JCCheckbox getCurrent() {
        return m_current;
    }

    /** Turns box on and the others off; null turns all off. */
    public void setCurrent(JCCheckbox box) {
        JCCheckbox old = m_current;
        m_current = box;
        if (old != null)
            old.repaint();
        if (box != null)
            box.repaint();
    }

    /** The value of the box that is on, or -1. */
    public int getValue() {
        return m_current != null ? m_current.m_value : -1;
    }
}
