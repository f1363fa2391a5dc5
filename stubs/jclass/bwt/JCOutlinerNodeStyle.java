// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

import java.awt.Color;
import java.awt.Image;

/** How an outliner node is drawn: its icons and its selected colours. */
public class JCOutlinerNodeStyle {
    Image m_icon, m_selectedIcon;
    Color m_selectedBackground = new Color(0, 0, 128), m_selectedForeground = Color.white;

    JCOutlinerNodeStyle() {
    }

    public JCOutlinerNodeStyle(JCOutlinerNodeStyle style) {
        m_icon = style.m_icon;
        m_selectedIcon = style.m_selectedIcon;
        m_selectedBackground = style.m_selectedBackground;
        m_selectedForeground = style.m_selectedForeground;
    }

    public void setItemIcon(Image icon) {
        m_icon = icon;
    }

    public void setItemSelectedIcon(Image icon) {
        m_selectedIcon = icon;
    }

    public void setBackgroundSelected(Color c) {
        m_selectedBackground = c;
    }

    public void setForegroundSelected(Color c) {
        m_selectedForeground = c;
    }
}
