// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

/** A labelled node of a JCOutliner tree, with user data and a style. */
public class JCOutlinerNode {
    final String m_label;
    JCOutlinerFolderNode m_parent;
    JCOutliner m_outliner;   // set on the root
    JCOutlinerNodeStyle m_style;
    private Object m_userData;

    JCOutlinerNode(Object userData, String label) {
        m_userData = userData;
        m_label = label;
    }

    public Object getUserData() {
        return m_userData;
    }

    public void setUserData(Object data) {
        m_userData = data;
    }

    public String getLabelString() {
        return m_label;
    }

    /** The folder holding this node, or null for the root. */
    public JCOutlinerFolderNode getParent() {
        return m_parent;
    }

    /** 0 for the root. */
    public int getLevel() {
        return m_parent == null ? 0 : m_parent.getLevel() + 1;
    }

    public void setStyle(JCOutlinerNodeStyle style) {
        m_style = style;
        changed();
    }

    void changed() {
        JCOutlinerNode root = this;
        while (root.m_parent != null)
            root = root.m_parent;
        if (root.m_outliner != null)
            root.m_outliner.changed();
    }
}
