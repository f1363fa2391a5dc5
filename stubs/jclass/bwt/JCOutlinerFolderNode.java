// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

import java.util.Vector;

/** A node holding other nodes; open unless its state is 1 (closed). */
public class JCOutlinerFolderNode extends JCOutlinerNode {
    final Vector m_children = new Vector();
    int m_state;

    public JCOutlinerFolderNode(Object userData, String label) {
        super(userData, label);
    }

    public JCOutlinerFolderNode addFolderNode(String label) {
        return (JCOutlinerFolderNode) add(new JCOutlinerFolderNode(null, label));
    }

    public JCOutlinerNode addNode(String label) {
        return add(new JCOutlinerNode(null, label));
    }

    private JCOutlinerNode add(JCOutlinerNode n) {
        n.m_parent = this;
        m_children.addElement(n);
        changed();
        return n;
    }

    public void setState(int state) {
        m_state = state;
        changed();
    }
}
