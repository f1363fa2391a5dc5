// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

/**
 * Rich text: a run of strings, images and the colour, font and underline changes between them.
 * "\n" in a string starts a new line. Alignment codes are a 3x3 grid: 0 top-left, 3 middle-left,
 * 4 centre, 5 middle-right, ...
 */
public class JCString {
    /** Add this to underline the text that follows. */
    public static final Object UNDERLINE = new Object();
    private static final Object DEFAULT_FONT = new Object();
    private static final Vector s_images = new Vector();
    private final Vector m_items = new Vector();

    public JCString() {
    }

    public JCString(String text) {
        add(text);
    }

    /** Appends a String, Image, Color, Font or UNDERLINE. */
    public void add(Object item) {
        if (item != null)
            m_items.addElement(item);
    }

    /** Registers an image for the [image=N] tag; returns N. */
    public static synchronized int registerImage(Image image) {
        s_images.addElement(image);
        return s_images.size() - 1;
    }

    /**
     * Reads text with the tags [color=r-g-b], [FONT=name-style-size], [DEFAULT_FONT] and
     * [image=N]. A backslash makes the next character plain text.
     */
    public static JCString parse(Component c, String s) {
        JCString js = new JCString();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            int end = ch == '[' ? s.indexOf(']', i) : -1;
            Object tag = end > 0 ? tag(s.substring(i + 1, end)) : null;
            if (ch == '\\' && i + 1 < s.length()) {
                text.append(s.charAt(++i));
            } else if (tag == null) {
                text.append(ch);
            } else {
                js.add(text.toString());
                text.setLength(0);
                js.add(tag);
                i = end;
            }
        }
        js.add(text.toString());
        return js;
    }

    private static Object tag(String t) {
        String u = t.toUpperCase();
        try {
            if (u.equals("DEFAULT_FONT"))
                return DEFAULT_FONT;
            if (u.startsWith("FONT="))
                return Font.decode(t.substring(5));
            if (u.startsWith("IMAGE="))
                return s_images.elementAt(Integer.parseInt(t.substring(6).trim()));
            if (u.startsWith("COLOR=")) {
                String[] p = t.substring(6).split("-");
                return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
                                 Integer.parseInt(p[2].trim()));
            }
        } catch (RuntimeException e) {
        }
        return null;
    }

    public int getWidth(Component c, Font f) {
        return walk(c, null, f, 0, 0, new Vector()).width;
    }

    public int getHeight(Component c, Font f) {
        return walk(c, null, f, 0, 0, new Vector()).height;
    }

    /** Draws in r with the graphics' colour and font as defaults. */
    public void draw(Component c, Graphics g, Rectangle r, int align) {
        Vector lines = new Vector();
        Font f = g.getFont();
        Color col = g.getColor();
        Dimension d = walk(c, null, f, 0, 0, lines);
        walk(c, g, f, r.x + (r.width - d.width) * (align % 3) / 2,
             r.y + (r.height - d.height) * (align / 3) / 2, lines);
        g.setFont(f);
        g.setColor(col);
    }

    /**
     * Lays the items out from x0,y0. Without g it measures and records each line's width, ascent
     * and descent in lines; with g it draws using those records. Returns the total size.
     */
    private Dimension walk(Component c, Graphics g, Font base, int x0, int y0, Vector lines) {
        Color col = g == null ? null : g.getColor();
        Font f = base;
        FontMetrics fm = metrics(c, f);
        boolean ul = false;
        int x = 0, y = 0, w = 0, line = 0, asc = fm.getAscent(), desc = fm.getDescent();
        for (int i = 0; i <= m_items.size(); i++) {
            Object o = i < m_items.size() ? m_items.elementAt(i) : null;
            if (o instanceof Font || o == DEFAULT_FONT) {
                f = o == DEFAULT_FONT ? base : (Font) o;
                fm = metrics(c, f);
            } else if (o instanceof Color) {
                col = (Color) o;
            } else if (o == UNDERLINE) {
                ul = true;
            } else if (o instanceof Image) {
                Image im = (Image) o;
                int ih = Math.max(im.getHeight(c), 0);
                if (g != null)
                    g.drawImage(im, x0 + x, y0 + y + ((int[]) lines.elementAt(line))[1] - ih, c);
                x += Math.max(im.getWidth(c), 0);
                asc = Math.max(asc, ih);
            } else {
                String[] parts = o == null ? new String[] {null} : o.toString().split("\n", -1);
                for (int k = 0; k < parts.length; k++) {
                    if (k > 0 || o == null) {
                        // end of a line
                        if (g == null)
                            lines.addElement(new int[] {x, asc, desc});
                        else
                            line++;
                        w = Math.max(w, x);
                        y += asc + desc;
                        x = 0;
                        asc = fm.getAscent();
                        desc = fm.getDescent();
                    }
                    if (parts[k] == null)
                        break;
                    int sw = fm.stringWidth(parts[k]);
                    asc = Math.max(asc, fm.getAscent());
                    desc = Math.max(desc, fm.getDescent());
                    if (g != null) {
                        int by = y0 + y + ((int[]) lines.elementAt(line))[1];
                        g.setFont(f);
                        g.setColor(col);
                        g.drawString(parts[k], x0 + x, by);
                        if (ul)
                            g.drawLine(x0 + x, by + 1, x0 + x + sw, by + 1);
                    }
                    x += sw;
                }
            }
        }
        return new Dimension(w, y);
    }

    private static FontMetrics metrics(Component c, Font f) {
        return c != null ? c.getFontMetrics(f) : Toolkit.getDefaultToolkit().getFontMetrics(f);
    }

    /** The text alone. */
    public String toString() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < m_items.size(); i++)
            if (m_items.elementAt(i) instanceof String)
                b.append(m_items.elementAt(i));
        return b.toString();
    }
}
