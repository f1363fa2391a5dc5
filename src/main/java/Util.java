/*
 * Collects small static helpers the windows share. Every font is built fresh from the FontSize
 * value in GlobalState on each call, so a changed preference shows in any font requested later.
 * Every image comes from one lazily drawn placeholder, and the time and number formatters give
 * fixed text forms. The component helpers find frames, test table clicks, run question dialogs and
 * build JClass label text.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Locale;

import com.dec.vt.lib.EventData;

import jclass.bwt.JCLabel;
import jclass.table.JCSelectEvent;
import jclass.table.JCTable;
import jclass.util.JCString;

/**
 * Static helpers shared by the windows: fonts, images, number and time formats, and small dialogs.
 */
public final class Util {
    /**
     * Drawn on the first getImage call and then handed to every caller, so drawing into it would
     * change every icon at once.
     */
    private static Image m_placeholder;

    // ------------------------------------------------------------------
    // Fonts, sized by the "FontSize" preference
    // ------------------------------------------------------------------

    public static int getDefaultFontSize() {
        return GlobalState.getInstance().getint("FontSize");
    }

    public static Font getDefaultFont() {
        return new Font("Dialog", Font.PLAIN, getDefaultFontSize());
    }

    /** Font of the text drawn in graphs. */
    public static Font getTextFont() {
        return getDefaultFont();
    }

    public static Font getBoldFont() {
        return new Font("Dialog", Font.BOLD, getDefaultFontSize());
    }

    /** Font of object names in headers. */
    public static Font getBoldObjectFont() {
        return getBoldFont();
    }

    public static Font getLargeBoldFont() {
        return new Font("Dialog", Font.BOLD, getDefaultFontSize() + 4);
    }

    // ------------------------------------------------------------------
    // Images. No art ships with the program: every image id gives the
    // same blank 16x16 placeholder, made here and fully loaded.
    // ------------------------------------------------------------------

    public static synchronized Image getImage(int id) {
        // getImage is synchronized, so two threads cannot each create an image on the first call.
        if (m_placeholder == null) {
            m_placeholder = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics g = m_placeholder.getGraphics();
            g.setColor(Color.gray);
            // The result is a gray outline on a 16x16 TYPE_INT_ARGB field, whose pixels start
            // fully transparent.
            g.drawRect(0, 0, 15, 15);
            g.dispose();
        }
        return m_placeholder;
    }

    public static Image getImage(int id, Component c) {
        return getImage(id);
    }

    /** Images are made in memory, so there is nothing to load through a MediaTracker. */
    public static void setMediaTrackerComponent(Component c) {
    }

    /** The icon of a rule-violation event; null for any other event. */
    public static Image getEventIcon(EventData event) {
        return (event.m_violatedRule != 0) ? getImage(6) : null;
    }

    /** The icon of a RAD (NUMA domain). */
    public static Image getRadIcon(int radIconID) {
        return getImage(radIconID);
    }

    /** Sets the button's image and its hover text. */
    public static void initImageButton(VTImageButton button, int imageId, String tip) {
        button.setImage(getImage(imageId));
        button.setTip(tip);
    }

    // ------------------------------------------------------------------
    // Formats
    // ------------------------------------------------------------------

    /** A time in microseconds as h:mm:ss.uuuuuu (format 1, the only one used). */
    public static String formatTime(long time, int format) {
        long s = time / 1000000;
        // Example: 3723500000 microseconds is 3723 seconds, printed as 1:02:03.500000; hours keep
        // counting past 24.
        return String.format("%d:%02d:%02d.%06d", s / 3600, s / 60 % 60, s % 60, time % 1000000);
    }

    /** A time in microseconds as m:ss with the given number of decimals, for graph axes. */
    public static String shortFormatTime(long time, int decimals) {
        long s = time / 1000000;
        String str = String.format("%d:%02d", s / 60, s % 60);
        // Digits are truncated, not rounded: 65250000 microseconds with 2 decimals gives 1:05.25,
        // and 999999 with 1 decimal gives 0:00.9.
        if (decimals > 0)
            str += "." + String.format("%06d", time % 1000000).substring(0, decimals);
        return str;
    }

    /** Fixed point with exactly the given number of decimals, '.' and no grouping. */
    public static String formatDouble(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    // ------------------------------------------------------------------
    // Components
    // ------------------------------------------------------------------

    /** The nearest enclosing Frame, or null. */
    public static Frame getParentFrame(Component c) {
        // Walks up the parent chain; a component inside no Frame, or a null argument, yields null.
        while (c != null && !(c instanceof Frame))
            c = c.getParent();
        return (Frame) c;
    }

    /**
     * True when the selecting click fell on the text of its cell (drawn from the cell's left edge),
     * not on blank cell space.
     */
    public static boolean textClickedOn(JCSelectEvent e, JCTable table) {
        Event ev = e.getEvent();
        Object cell = table.getCell(e.getRow(), e.getColumn());
        Rectangle r = new Rectangle();
        // A missing mouse event, an empty cell, or a cell without bounds counts as a miss.
        if (ev == null || cell == null || !table.getBounds(e.getRow(), e.getColumn(), r))
            return false;
        // A cell that is not a JCString is wrapped in a new one, keeping an image as an image and
        // anything else as its toString, so every cell's width is measured the same way.
        JCString text = (cell instanceof JCString) ? (JCString) cell : new JCString();
        if (text != cell)
            text.add((cell instanceof Image) ? cell : cell.toString());
        // A hit runs from the cell's left edge to 2 pixels past the measured text width; anything
        // further right is blank space.
        return ev.x >= r.x && ev.x <= r.x + 2 + text.getWidth(table, table.getFont());
    }

    /** Shows a QuestionDialog over the component and returns the index of the pressed button. */
    public static int showQuestionDialog(Component parent, String title, Image icon,
                                         String[] lines, String[] buttons, int defaultIndex,
                                         long helpId) {
        QuestionDialog d = new QuestionDialog(getParentFrame(parent), title, icon, lines, buttons,
                                              defaultIndex, helpId);
        d.setVisible(true);
        d.dispose();
        return d.getAnswer();
    }

    // ------------------------------------------------------------------
    // JClass label text
    // ------------------------------------------------------------------

    /** The object's name in its colour, as JCLabel text. */
    public static String ObjectToHyperlink(BaseData object) {
        return object.stringName();
    }

    /** A label showing the text underlined in the link colour. */
    public static JCLabel StringToHyperlink(String text) {
        JCString s = new JCString();
        s.add(ColorDatabase.getDefObjectColor());
        s.add(JCString.UNDERLINE);
        s.add(text);
        JCLabel label = new JCLabel();
        label.setLabel(s);
        return label;
    }

    /** The text with the characters JCLabel reads as formatting escaped. */
    public static String escapeJCLabelFormating(String text) {
        // Backslashes are doubled first, since replacing '[' first would have its new backslash
        // doubled too. Example: a[b\c becomes a\[b\\c.
        return text.replace("\\", "\\\\").replace("[", "\\[");
    }

    // ------------------------------------------------------------------
    // Platform
    // ------------------------------------------------------------------

    /** True when the path is absolute on the analysed host: "/..." or, on VMS, "dev:...". */
    public static boolean fileIsAbsolute(String path) {
        // On VMS any colon counts as a device prefix, so "disk:[dir]f.c" is absolute. Elsewhere
        // only a leading slash counts, so a drive path such as C:\x is not absolute.
        return BasicUtils.isVMS() ? path.indexOf(':') >= 0 : path.startsWith("/");
    }

    public static boolean isJava2() {
        // Only 1.0, 1.1 and their dotted forms such as 1.1.8 fail the test; "1.2", "1.10", "1.8.0"
        // and "17" all count as Java 2.
        return !System.getProperty("java.version").matches("1\\.[01](\\..*)?");
    }
}
