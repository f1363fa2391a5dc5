/*
 * Draws a frame of one or more nested rectangles around the children and reserves room for it
 * through getInsets, so any layout manager keeps the children off the frame. getInsets and paint
 * both compute from m_outer, m_thickness, m_inner and titleHeight(), so the space kept and the
 * lines drawn stay in step when any of them changes. A title, when set and a font is known, widens
 * the top inset to the font height and breaks the top line behind the text. NestedBorderPanel
 * builds on this by sending every add into one inner panel that fills the bordered area.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A panel with a border drawn around its contents, and an optional title on the border. The
 * border lies m_outer pixels inside the panel's edge, is m_thickness lines wide, and the contents
 * keep m_inner pixels from it.
 */
public class VTBorderPanel extends Panel {
    /** Border style: sunken. The default style is an etched line. */
    public static final int INSET = 1;

    /**
     * null means no title: titleHeight() then returns 0, no gap is cut in the line and the top
     * inset is the same as the other sides.
     */
    private String m_title;
    private int m_outer;
    private int m_inner;
    private int m_thickness;
    /**
     * INSET draws sunken 3D rectangles; any other value, such as the 0 the public constructors
     * pass, draws lines that alternate darker and brighter.
     */
    private int m_style;

    public VTBorderPanel() {
        // Defaults: 2 pixels outside the border, 5 inside, 2 lines thick, non-INSET style.
        this(null, 2, 5, 2, 0);
    }

    public VTBorderPanel(String title) {
        this(title, 2, 5, 2, 0);
    }

    /** margin: pixels outside and inside the border; thickness: its width in lines. */
    public VTBorderPanel(int margin, int thickness) {
        // One margin serves as both the outer and the inner distance, so VTBorderPanel(4, 1) keeps
        // 4 pixels on each side of a single line.
        this(null, margin, margin, thickness, 0);
    }

    /**
     * Private, yet NestedBorderPanel reaches it because it is nested in this class; it is the only
     * constructor that takes a style.
     */
    private VTBorderPanel(String title, int outer, int inner, int thickness, int style) {
        m_title = title;
        m_outer = outer;
        m_inner = inner;
        m_thickness = thickness;
        m_style = style;
    }

    /**
     * A bordered panel that holds one nested panel: outer pixels outside the border, inner pixels
     * inside, thickness lines wide, in the given style.
     */
    public static NestedBorderPanel createNestedBorderPanel(String title, int outer, int inner,
                                                           int thickness, int style) {
        // The only way to get a panel with a chosen style and separate outer and inner distances.
        return new NestedBorderPanel(title, outer, inner, thickness, style);
    }

    private int titleHeight() {
        Font f = getFont();
        // getFont can be null while the panel has no font of its own and no parent to inherit one
        // from, so the title takes no room until a font is known.
        return (m_title == null || f == null) ? 0 : getFontMetrics(f).getHeight();
    }

    public Insets getInsets() {
        // Left, bottom and right insets are the same sum; with the defaults 2 + 2 + 5 gives 9
        // pixels.
        int side = m_outer + m_thickness + m_inner;
        // The top takes the larger of the plain side and the room the title needs: with the
        // defaults and a font 15 pixels high, max(9, 2 + 15 + 5) gives 22.
        return new Insets(Math.max(side, m_outer + titleHeight() + m_inner), side, side, side);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        Color bg = getBackground();
        // The top line runs through the middle of the title's height, so the text straddles it;
        // outer 2 and a 14-pixel font put it at y 9.
        int top = m_outer + titleHeight() / 2;
        for (int i = 0; i < m_thickness; i++) {
            int x = m_outer + i;
            int y = top + i;
            if (m_style == INSET) {
                g.setColor(bg);
                // Width d.width - 2x - 1 and height d.height - y - x - 1 leave x pixels at the
                // right and bottom, as at the left; a 200 by 100 panel with x 2 and y 9 gets a
                // rectangle from (2, 9) to (197, 97).
                g.draw3DRect(x, y, d.width - 2 * x - 1, d.height - y - x - 1, false);
            } else {
                // Even lines are darker and odd ones brighter than the background, so thickness 1
                // draws a single dark line and 2 a dark line with a light one inside it.
                g.setColor((i % 2 == 0) ? bg.darker() : bg.brighter());
                g.drawRect(x, y, d.width - 2 * x - 1, d.height - y - x - 1);
            }
        }
        // Tested through titleHeight() so the title is drawn only when the same room was reserved
        // for it in getInsets.
        if (titleHeight() > 0) {
            FontMetrics fm = g.getFontMetrics();
            g.setColor(bg);
            // Fills the title's box with the background to cut a gap in the top line, starting 6
            // pixels right of the outer margin and 4 pixels wider than the text, so the text drawn
            // at 8 has 2 pixels of gap on either side.
            g.fillRect(m_outer + 6, m_outer, fm.stringWidth(m_title) + 4, fm.getHeight());
            g.setColor(getForeground());
            g.drawString(m_title, m_outer + 8, m_outer + fm.getAscent());
        }
        // Container.paint runs last so lightweight children draw over the border and not under it.
        super.paint(g);
    }

    /**
     * A bordered panel whose contents go into one nested panel (BorderLayout by default). What
     * is added to the NestedBorderPanel itself goes into the nested panel.
     */
    public static class NestedBorderPanel extends VTBorderPanel {
        /**
         * Made in the field initializer, which runs after super(...) returns and before the rest
         * of the constructor, so it exists when addImpl below first needs it.
         */
        private Panel m_nested = new Panel(new BorderLayout());

        NestedBorderPanel(String title, int outer, int inner, int thickness, int style) {
            super(title, outer, inner, thickness, style);
            // The outer panel gets its own BorderLayout so the nested panel placed at CENTER fills
            // the whole area inside the insets.
            setLayout(new BorderLayout());
            // super.addImpl bypasses the override below; going through add() here would try to add
            // m_nested into itself.
            super.addImpl(m_nested, BorderLayout.CENTER, -1);
        }

        public Container getNestedPanel() {
            return m_nested;
        }

        protected void addImpl(Component c, Object constraints, int index) {
            // Container's add methods all end in addImpl, so add(c), add(c, constraints) and
            // add(name, c) all land in m_nested with the same constraints and index.
            m_nested.add(c, constraints, index);
        }
    }
}
