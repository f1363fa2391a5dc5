// Stand-in for the third-party Symantec widget library, written from this program's calls.
package symantec.itools.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyVetoException;
import java.util.Vector;

/** Text broken into lines at spaces to fit the label's width. */
public class WrappingLabel extends Canvas {
    private String m_text = "";

    public void setText(String text) throws PropertyVetoException {
        m_text = text;
        invalidate();
        repaint();
    }

    public void paint(Graphics g) {
        FontMetrics fm = metrics();
        Vector lines = lines(fm, getSize().width);
        g.setFont(fm.getFont());
        for (int i = 0; i < lines.size(); i++)
            g.drawString((String) lines.elementAt(i), 0, i * fm.getHeight() + fm.getAscent());
    }

    /** At most 400 pixels wide, as tall as the lines at that width. */
    public Dimension getPreferredSize() {
        FontMetrics fm = metrics();
        int w = Math.min(fm.stringWidth(m_text), 400);
        return new Dimension(w, lines(fm, w).size() * fm.getHeight());
    }

    private FontMetrics metrics() {
        return getFontMetrics(getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12));
    }

    private Vector lines(FontMetrics fm, int width) {
        Vector lines = new Vector();
        String[] paragraphs = m_text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            String line = "";
            String[] words = paragraphs[p].split(" ");
            for (int i = 0; i < words.length; i++) {
                String next = line.length() == 0 ? words[i] : line + " " + words[i];
                if (line.length() > 0 && fm.stringWidth(next) > width) {
                    lines.addElement(line);
                    next = words[i];
                }
                line = next;
            }
            lines.addElement(line);
        }
        return lines;
    }
}
