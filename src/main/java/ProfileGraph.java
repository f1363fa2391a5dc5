/*
 * Builds an AWT window that graphs the profile buckets of one statistic as rows of a right-aligned
 * value column and a horizontal bar with the bucket's location text underneath, and can also write
 * the same data as plain text. The static display and displayByObject methods fetch the buckets
 * from the event database, reuse a matching open window or close the first unpinned one, and then
 * construct a new graph. The constructor builds the header, then one ValueCanvas/BarCanvas pair
 * per kept bucket, merging buckets after the first five that fall below 5% of the total into one
 * accumulated row. Each canvas appends itself to m_valueCanvases or m_barCanvases as it is built,
 * and SymMouse, refresh and getTextVersion all work from those two vectors. The static font
 * metrics, textHeight and filler are shared by every instance and its canvases and must be set by
 * a constructor before any canvas paints.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ProfileBucket;
import com.dec.vt.lib.ProfileTotal;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import jclass.bwt.JCComponent;
import jclass.bwt.JCLabel;
import jclass.util.JCString;

/**
 * This class is responsible for showing a graph of profile information for a
 * statistic.  The constructor should already have the statistic's profile information
 * and it is drawn within the constructor.<p>
 *
 * Buckets after the first five whose value is below 5% of the total are
 * accumulated into a single "other" bucket.
 */
public class ProfileGraph extends FrameView implements ViewInterface
{
    //
    // Graph dimensions
    //
    private final int m_maxWindowWidth = 1000;
    /**
     * Lower bound for the graph's width: each BarCanvas asks for at least this width minus the
     * value column width, so short location strings still get a usable bar area.
     */
    private final int m_width = 500;                    // Size to set the graph to initially
    /**
     * Height given to the scroll pane, so a long list of buckets scrolls instead of growing the
     * window.
     */
    private final int m_Totalheight = 300;
    /**
     * Preferred height of every row, shared by ValueCanvas and BarCanvas so the value and its bar
     * stay level in the same grid row.
     */
    private final int m_canvasHeight = 50;
    /**
     * Width of the value column in pixels, measured from the sample text "0.000000 " in the table
     * font so every value label fits in the same column.
     */
    private int m_labelWidth;
    /**
     * Gap in pixels between a bar and the location text below it; the pin button's bottom inset
     * uses it too.
     */
    private final int vSpace = 5;

    private final int m_barHeight = 10;                 // Height of value bar

    //
    // Graph fonts, font metrics and related
    //
    private static Font f = Util.getTextFont();         // Font to use for default string
    /**
     * Static, so every open ProfileGraph and every canvas measures with the metrics left by the
     * most recent constructor; they all come from the same font f.
     */
    private static FontMetrics fontMetric;
    private static int textHeight;                      // Height of text characters in font
    private static int filler;                          // Total height of canvas (textHeight+barHeight+const)

    //
    // Graph data
    //
    private ProfileBucket[] m_profileData;
    /**
     * Seeded from the first bucket and raised only if the accumulated other bucket is larger;
     * BarCanvas divides by it, so a bucket with this value draws a full-width bar.
     */
    private double m_max;                               // Maximum value in profile graph
    /**
     * Equals 5% of the caller's total; for example a total of 2000 gives 100, and any bucket at
     * index 5 or later below 100 is merged into the other bucket.
     */
    private double m_min;                               // Cutoff below which later buckets are accumulated
    /**
     * Filled by the ValueCanvas constructor, in row order, and read by SymMouse to accept clicks
     * and by getTextVersion to write values.
     */
    private Vector m_valueCanvases;                     // ValueCanvas's to query
    /**
     * Filled by the BarCanvas constructor in the same order as m_valueCanvases, so position i in
     * both vectors describes the same row.
     */
    private Vector m_barCanvases;                       // BarCanvas's to query
    private String m_statName;                          // Name of statistic to retrieve buckets later
    private double m_total;                             // Total for statistic
    /**
     * When set, the header links to this object, bars leave out per-bucket object names, and
     * displayByObject matches open windows against it by reference.
     */
    private BaseData m_objInfo;                         // Null unless based on object/statistic
    private JCLabel m_objName;
    VTImageButton pinnedButton;
    /**
     * Unpinned windows can be closed by display or displayByObject to make room for a new graph;
     * pinned ones are never picked for that.
     */
    protected boolean m_pinned;
    private String m_totalLabelString = "Total Value:"; // Either "Total Value:" or "Total Samples:"
    private String m_headerString;                      // Always computed
    private String m_totalValueString;                  // Always computed

    //
    // Graph meta
    //
    private ProfileBucket m_otherBucket;                // Accumulated small buckets (not inserted)

    Button dismissButton;
    Button helpButton;
    ButtonPanel buttonPanel;

    /**
     * Builds the whole window from the given buckets; with textOnly set, the components and
     * canvases are still built so getTextVersion can read them, but no scroll pane, buttons or
     * listeners are added and the window is neither registered nor shown.
     */
    ProfileGraph(Component parentComponent, String statName, BaseData objInfo, long pageAddress, int radIconID, double total, ProfileBucket[] profileData, boolean textOnly)
    {
        // Initialize instance values
        m_statName = statName;
        m_total = total;                // This always comes from caller
        m_profileData = profileData;
        m_objInfo = objInfo;

        // The bar scale starts from the first bucket's value; with no buckets m_max and m_min stay
        // 0 and only the "No profile data" row is built.
        if (profileData.length > 0)
            m_max = profileData[0].m_value;

        // Example: a total of 4000 sets the cutoff to 200.
        if (profileData.length > 0)
            m_min = ((m_total*5)/100);

        setTitle("Profile Graph");

        /* Call before building labels to get correct forground/background */
        ColorDatabase.getInstance();
        // Both colors are read after ColorDatabase.getInstance(), the same pattern used before
        // every ColorDatabase getter in this class.
        this.setForeground(ColorDatabase.getForeground());
        ColorDatabase.getInstance();
        this.setBackground(ColorDatabase.getBackground());

        // This font is used by all the labels
        fontMetric = this.getFontMetrics(f);
        // The width used is always the longest label possible
        this.m_labelWidth = fontMetric.stringWidth(new String("0.000000 "));
        // (height is also constant)
        textHeight = fontMetric.getMaxAscent()+fontMetric.getMaxDescent();
        // Constant spacing added to the heights of the graph value OR the label
        filler = (m_barHeight+5+fontMetric.getHeight());

        // Header goes North, the scrolled table Center and the buttons South.
        setLayout(new BorderLayout(0,0));

        // Custom border for table area
        VTBorderPanel inner = new VTBorderPanel();

        ColorDatabase.getInstance();
        inner.setBackground(ColorDatabase.getTableBackground());

        ColorDatabase.getInstance();
        inner.setBackground(ColorDatabase.getBackground());

        // Temporary labels to use in constraints
        JCLabel label;
        JCLabel otherlabel;
        JCLabel locLabel;
        JCLabel totalLabel;
        JCLabel totalValueLabel;

        // Build in two pieces: header area then added table area
        VTBorderPanel header = new VTBorderPanel();
        GridBagLayout gridBagLayout;
        // The same GridBagLayout instance is later reused for the inner table panel and the column
        // header panel; each component's constraints are stored in it when setConstraints is
        // called.
        header.setLayout( gridBagLayout=new GridBagLayout());
        // One constraints object is mutated and reused for every header cell, so every field set
        // for an earlier cell carries over unless it is reassigned.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        Font bold = Util.getBoldFont();

        // First row = static information about the statistic
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weighty = 1;

        // Row 0 holds the statistic, then optionally the object or the RAD/page location, then the
        // pin button in the next free column.
        label = new JCLabel( "Profiled Statistic:");
        label.setAlignment( 5);
        ((GridBagLayout)header.getLayout()).setConstraints( label, gridBagConstraints);
        label.setFont(bold);
        header.add(label);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        // Clicking the statistic name opens the help for that statistic through HelpAction.
        label = Util.StringToHyperlink(statName);
        label.setAlignment(3);
        ((GridBagLayout)header.getLayout()).setConstraints( label, gridBagConstraints);
        label.addMouseListener( new HelpAction(this));
        header.add(label);

        // Object-based graphs show "for <object>" as a link; otherwise a nonzero pageAddress
        // selects the RAD/page form of the header.
        if (m_objInfo != null) {
            label = new JCLabel("for");
            gridBagConstraints.gridx++;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 0.1;
            ((GridBagLayout)header.getLayout()).setConstraints( label, gridBagConstraints);
            header.add(label);

            // The object is stored as user data so ObjectLinkAction can find it from the clicked
            // label without a reference back to this graph.
            m_objName = new JCLabel( Util.ObjectToHyperlink(m_objInfo));
            m_objName.setAlignment( 3);
            m_objName.setUserData(m_objInfo);

            gridBagConstraints.gridx++;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 0.8;

            ((GridBagLayout)header.getLayout()).setConstraints( m_objName, gridBagConstraints);
            header.add(m_objName);

            m_objName.addMouseListener( new ObjectLinkAction(this));
        } else {
            // Page profiles count samples rather than values, so the total row is relabelled
            // "Total Samples:" and the total is recomputed from the buckets below.
            if (pageAddress != 0) {
                m_totalLabelString = "Total Samples:";

                // The RAD icon is registered with JCString so the markup string below can embed it
                // by its returned image id.
                int radImageID = JCString.registerImage( Util.getRadIcon(radIconID));

                StringBuffer text = new StringBuffer("from RAD [image=");
                text.append(radImageID).append("] to page 0x").append( Long.toHexString(pageAddress));
                JCString jcstr = JCString.parse( this, text.toString());

                locLabel = new JCLabel();
                locLabel.setLabel(jcstr);
                locLabel.setAlignment( 3);
                gridBagConstraints.gridx++;
                gridBagConstraints.gridy = 0;
                ((GridBagLayout)header.getLayout()).setConstraints( locLabel, gridBagConstraints);
                header.add(locLabel);

                // Shows the caller's total, cast to long, as "Total Accesses" before m_total is
                // replaced by the bucket sum.
                String string = new StringBuffer("[FONT=Dialog-bold-").append(Util.getDefaultFontSize()).append("]Total Accesses:[DEFAULT_FONT] ").append((long)m_total).toString();
                jcstr = JCString.parse( this, string);

                otherlabel = new JCLabel();
                otherlabel.setLabel(jcstr);
                otherlabel.setAlignment( 3);

                gridBagConstraints.gridy = 1;
                ((GridBagLayout)header.getLayout()).setConstraints( otherlabel, gridBagConstraints);
                header.add(otherlabel);

                // The total shown below is the sum of the buckets
                m_total = 0;
                // Example: buckets of 30, 20 and 5 give m_total 55, which is what the Total
                // Samples row and all percentages then use.
                for (int indx = 0; indx < m_profileData.length; indx++)
                    m_total += m_profileData[indx].m_value;
            }
        }

        // Initialize the embedded pin button
        gridBagConstraints.gridx++;
        // The pin button takes the column after the last header cell of row 0, which differs
        // between the object, page and plain cases because gridx was advanced with ++.
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5,0,vSpace,5);
        gridBagConstraints.weightx = 0;

        // Every window starts unpinned; pinnedButton_Action toggles the state, the icon and the
        // tooltip.
        pinnedButton = new VTImageButton();
        Util.initImageButton(pinnedButton, 17, "Pin to keep the event in this window");

        /* Defaults to not pinned */
        m_pinned = false;
        ((GridBagLayout)header.getLayout()).setConstraints( pinnedButton, gridBagConstraints);
        header.add(pinnedButton);

        // Row 1 of the header: bold total label in column 0 and the formatted total next to it.
        gridBagConstraints.weighty = 0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
 
        totalLabel = new JCLabel(m_totalLabelString);
        totalLabel.setAlignment(5);
        totalLabel.setFont(bold);
        ((GridBagLayout)header.getLayout()).setConstraints( totalLabel, gridBagConstraints);
        header.add(totalLabel);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;

        // Trims a trailing ".00", e.g. 1200.00 becomes "1200"; if that leaves just "0", the total
        // is reformatted with 5 fraction digits so a small nonzero total is not shown as zero.
        m_totalValueString = Util.formatDouble(m_total,2);
        // Take off ".00" if it is the last two characters
        if (m_totalValueString.endsWith(".00"))
            m_totalValueString = m_totalValueString.substring(0,m_totalValueString.length()-3);
        // If value is zero, use a format with more fraction digits
        if (m_totalValueString.compareTo("0") == 0)
            m_totalValueString = Util.formatDouble(m_total,5);

        // The same string is kept in m_totalValueString for the text output.
        totalValueLabel = new JCLabel(new String(m_totalValueString));
        totalValueLabel.setAlignment(3);
        ((GridBagLayout)header.getLayout()).setConstraints( totalValueLabel, gridBagConstraints);
        header.add(totalValueLabel);

        add( "North", header);

        // Add the canvas for the profile graph
        inner.setLayout( gridBagLayout);
        // Fresh constraints for the table so the header's insets, anchor and gridwidth do not leak
        // into the rows.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;

        // Set table views
        if (profileData.length == 0)
        {
            // With no buckets a message row is placed at gridy 1, under the column header panel at
            // gridy 0; the loop below then adds nothing.
            String string = "No profile data to graph.";

            JCComponent component = new JCLabel(string);
            ColorDatabase.getInstance();
            component.setBackground(ColorDatabase.getTableBackground());
            ColorDatabase.getInstance();
            component.setForeground(ColorDatabase.getTableForeground());
            gridBagConstraints.gridy = 1;       // below the column headers
            ((GridBagLayout)inner.getLayout()).setConstraints( component, gridBagConstraints);
            inner.add(component);
        }
        // Column header row: a "Value " cell over the value column and a scale panel reading "0%"
        // on the left and m_max's share of the total on the right.
        Panel panel = new Panel();
        ColorDatabase.getInstance();
        panel.setBackground(ColorDatabase.getTableBackground());
        label = new JCLabel("Value ");
        label.setAlignment(5);
        Insets i = label.getInsets();
        i.left = 0;
        i.right = 0;
        label.setInsets(i);
        // Sized to the value column width so the header cell lines up with the ValueCanvas column
        // below it.
        label.setPreferredSize(m_labelWidth-2, label.getSize().height);
        ColorDatabase.getInstance();
        label.setBackground(ColorDatabase.getTableLabel());
        ColorDatabase.getInstance();
        label.setForeground(ColorDatabase.getTableForeground());
        // The scale's right end is labelled with the largest bucket's percent, not 100%, because
        // bars are drawn relative to m_max.
        Panel tmpPanel = new Panel();
        tmpPanel.setLayout(new BorderLayout(0,0));
        ColorDatabase.getInstance();
        tmpPanel.setBackground(ColorDatabase.getTableLabel());
        otherlabel = new JCLabel("0%");
        otherlabel.setAlignment(3);
        ColorDatabase.getInstance();
        otherlabel.setForeground(ColorDatabase.getTableForeground());
        tmpPanel.add("West",otherlabel);
        m_headerString = new String("Percentage of Total");
        otherlabel = new JCLabel(m_headerString);
        otherlabel.setAlignment(4);
        ColorDatabase.getInstance();
        otherlabel.setForeground(ColorDatabase.getTableForeground());
        tmpPanel.add("Center",otherlabel);
        // Example: m_max 500 and m_total 2000 give 25%; the guard leaves 0% when the total is zero
        // or negative, and the cap keeps a bucket larger than the total at 100%.
        double percent = m_total > 0 ? (m_max*100)/m_total : 0;
        if (percent > 100)
            percent = 100;
        totalLabel = new JCLabel(Util.formatDouble(percent,0)+"%");
        totalLabel.setAlignment(5);
        ColorDatabase.getInstance();
        totalLabel.setForeground(ColorDatabase.getTableForeground());
        tmpPanel.add("East",totalLabel);
        // The column header panel uses the same GridBagLayout instance, holding its own
        // components' constraints.
        panel.setLayout( gridBagLayout);

        gridBagConstraints.weightx = 0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 1);
        ((GridBagLayout)panel.getLayout()).setConstraints( label, gridBagConstraints);
        panel.add(label);

        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 1;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        ((GridBagLayout)panel.getLayout()).setConstraints( tmpPanel, gridBagConstraints);
        panel.add(tmpPanel);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spans the whole row so the column header sits above both the value and bar columns.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        ((GridBagLayout)inner.getLayout()).setConstraints( panel, gridBagConstraints);
        inner.add(panel);

        // Make vectors to hold views for profile graph
        m_valueCanvases = new Vector(m_profileData.length);
        m_barCanvases = new Vector(m_profileData.length);

        // Initialize bucket used to accumulate all the low values with a
        //  value of zero so that it can be inserted if non-zero is accumulated.
        m_otherBucket = new ProfileBucket(0,null,null,0,0);

        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.insets = new Insets(0, 0, 1, 0);

        // Buckets after the first five whose value is below the cutoff
        //  are accumulated into otherBucket.
        for (int indx = 0; indx < m_profileData.length; indx++)
        {
            // The first five buckets are always drawn; for example with a cutoff of 100, a bucket
            // of 40 at index 3 gets its own row while a bucket of 40 at index 6 is merged.
            if ((m_profileData[indx].m_value < m_min) && (indx >= 5))
            {
                // Accumulate into a single bucket to reduce the total number of buckets.
                m_otherBucket.m_value = m_otherBucket.m_value + m_profileData[indx].m_value;
            }
            else
            {
                // Row indx+1 keeps row 0 for the column header; rows of merged buckets stay empty
                // and GridBagLayout gives them no height.
                gridBagConstraints.gridy = indx+1;

                // The ValueCanvas and BarCanvas constructors append themselves to the graph's
                // vectors, so creating them here is what registers the row.
                ValueCanvas valueCanvas = new ValueCanvas( this, m_profileData[indx]);

                gridBagConstraints.gridx = 0;
                ((GridBagLayout)inner.getLayout()).setConstraints( valueCanvas, gridBagConstraints);
                inner.add(valueCanvas);

                BarCanvas barCanvas = new BarCanvas( this, m_profileData[indx]);

                gridBagConstraints.gridx = 1;
                ((GridBagLayout)inner.getLayout()).setConstraints( barCanvas, gridBagConstraints);
                inner.add(barCanvas);
            }
        }

        // If otherBucket has non-zero value then it needs to be included into the list
        if (m_otherBucket.m_value != 0)
        {
            // gridy still holds the last shown bucket's row, so the merged row goes directly below
            // it.
            gridBagConstraints.gridy++;

            // Insert an Other Value Bucket for all accumulated buckets
            gridBagConstraints.gridx = 0;
            // The canvas constructors add themselves to the vectors and the removeElement calls
            // undo that, so SymMouse ignores clicks on this row, refresh does not repaint its bar,
            // and getTextVersion adds the pair itself when writing text.
            ValueCanvas valueCanvas = new ValueCanvas( this, m_otherBucket);
            ((GridBagLayout)inner.getLayout()).setConstraints( valueCanvas, gridBagConstraints);
            inner.add(valueCanvas);
            m_valueCanvases.removeElement(valueCanvas);  // Shown, but not kept in the canvas list

            BarCanvas barCanvas = new BarCanvas( this, m_otherBucket);
            gridBagConstraints.gridx = 1;
            ((GridBagLayout)inner.getLayout()).setConstraints( barCanvas, gridBagConstraints);
            inner.add(barCanvas);
            m_barCanvases.removeElement(barCanvas);   // Shown, but not kept in the canvas list
        }

        // Recalculate % with appended bucket
        if (m_otherBucket.m_value > m_max)
        {
            // If the merged total is the largest value, it becomes the bar scale and the scale's
            // right label is rewritten to its percent of the total.
            m_max = m_otherBucket.m_value;
            double tmpPercent = (m_max*100)/m_total;
            totalLabel.setLabel( new String(Util.formatDouble(tmpPercent,0)+"%"));
        }



        // Add a stretching Canvas as filler below the graph
        Component component = new Canvas();
        // An empty canvas in the table background color with weighty 1 takes up any spare height,
        // keeping the rows packed at the top.
        ColorDatabase.getInstance();
        component.setBackground(ColorDatabase.getTableBackground());

        gridBagConstraints.weighty = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        gridBagConstraints.gridwidth = 2;
        ((GridBagLayout)inner.getLayout()).setConstraints( component, gridBagConstraints);
        inner.add(component);

        // Initialize the final version of this window
        if (!textOnly)
        {
            // The table scrolls inside a ScrollPane; everything from here on is skipped for
            // text-only graphs.
            ScrollPane sp = new ScrollPane();
            sp.add(inner);
            add( "Center", sp);

            dismissButton = new Button("Dismiss");
            helpButton = new Button("Help");
            buttonPanel = new ButtonPanel(dismissButton, helpButton);
            add("South", buttonPanel);

            // Window close, Dismiss, Help and the pin button all reach the handlers through these
            // listeners.
            this.addWindowListener(new SymWindow(this));

            SymAction symAction = new SymAction();
            dismissButton.addActionListener( symAction);
            helpButton.addActionListener( symAction);
            pinnedButton.addActionListener( symAction);

            // The pane width is the table's preferred width capped at 1000; e.g. a preferred width
            // of 1400 gives 1000 plus the scrollbar width plus 10, and the rest scrolls
            // horizontally.
            int preferredWidth = inner.getPreferredSize().width;
            int preferredHeight = m_Totalheight;
            int paneWidth = preferredWidth;
            if (paneWidth > m_maxWindowWidth)
                paneWidth = m_maxWindowWidth;

            sp.setSize(paneWidth+sp.getVScrollbarWidth()+10, preferredHeight);

            // Allow window to be determined by table height
            inner.setSize(preferredWidth, inner.getSize().height);

            // Positioned near the parent component before pack so the packed size is then applied
            // at that spot.
            FrameView.autoPosition(this, parentComponent);

            pack();

            // Add this to the view list
            ViewHandler.getInstance().register( this);

            // Finally map into existence
            this.setVisible(true);
        }
    }

    ProfileGraph(Component parentComponent, String statName, double total, ProfileBucket[] profileData)
    {
        // Plain statistic graph: no object, no page address, no RAD icon, and the window is shown.
        this( parentComponent, statName, null, 0, 0, total, profileData, false);
    }

    /* Builds the graph for a statistic; with textOnly set no window is shown */
    public static ProfileGraph getTextOnlyVersion(String statName, double total, boolean textOnly)
    {
        // Reads the buckets from the event database and builds a graph with no parent; passing
        // textOnly true gives an invisible graph for getTextVersion, and a VTException gives null.
        ProfileBucket[] profileData;
        try {
            ProgramModel.getInstance();
            profileData = ProgramModel.getEventDB().ProfileGet( statName);
            return new ProfileGraph( null, statName, null, 0, 0, total, profileData, textOnly);
        } catch( VTException e) {
            return null;
        }
    }

    /*
     Writes the profile information as text.  The value and bar canvases
     built by the constructor are reused; the other bucket is added to
     them for the duration of the call.
    */
    public void getTextVersion(SummaryView.VTPrintFileWriter file, int indent) throws IOException
    {
        // The value column and the percent text have fixed widths; the bar
        //  area gets the rest, rounded down to a multiple of 5.
        int lineWidth = file.getLineWidthLessTabs(indent);
        // Fixed widths: 10 characters for the value column and 6 for the percent text such as
        // "100.00".
        int maxValueLength = 10;
        int maxPercentLength = 6;                                    // As in "100.00"
        // Example: a line width of 80 gives ((80-16)/5)*5 = 60 characters for the bar area and
        // 80-(60+6) = 14 for the value column.
        int percentLineLength = ((lineWidth-(maxValueLength+maxPercentLength)) / 5) * 5;
        int locationLineLength = lineWidth-(percentLineLength+maxPercentLength);

        // Writes a title, the total line, a blank line, then column headers framed by a dashed
        // scale line.
        file.writeEndLine();
        file.writeText("Profile of "+m_statName, indent, false);
        file.writeText(m_totalLabelString+" "+m_totalValueString, indent, false);
        file.writeBlankLines(1);

        // Column headers
        file.writeField("Value", locationLineLength, 1, indent);
        file.writeField(m_headerString, percentLineLength+maxPercentLength, 1, 0);
        file.writeEndLine();

        // Scale line from 0% to 100%
        StringBuffer string = new StringBuffer();
        // The scale line is locationLineLength dashes, "0%", percentLineLength-3 dashes and
        // "100%"; with the widths above that is 14 dashes, 0%, 57 dashes, 100%.
        for (int i = 0; i < locationLineLength; i++)
            string.append("-");
        string.append("0%");
        for (int i = 0; i < (percentLineLength-3); i++)
            string.append("-");
        string.append("100%\n");
        file.writeText(string.toString(), indent, false);

        // Append other bucket now; if added output, then remove it at the end
        ValueCanvas otherBucketValueCanvas = null;
        BarCanvas otherBucketBarCanvas = null;
        // Creating the canvases appends them to the end of both vectors, so the merged row is
        // written last and removed again after the loop.
        if (m_otherBucket.m_value != 0)
        {
            otherBucketValueCanvas = new ValueCanvas( this, m_otherBucket);
            otherBucketBarCanvas = new BarCanvas( this, m_otherBucket);
        }

        // One block per canvas: value and asterisk bar on the first line, then the location and
        // object text in chunks, then a blank line between blocks.
        for (int i = 0; i < m_valueCanvases.size(); i++)
        {
            ValueCanvas valueData = (ValueCanvas)(m_valueCanvases.elementAt(i));

            // Indent left side value string then write the bar
            file.writeField(valueData.getValueString(), locationLineLength, 1, indent);
            // Text bars are scaled to the total, not to m_max as in the drawn bars; a value of 500
            // out of 2000 gives 25%.
            double barPercent = (valueData.getValue()/m_total)*100;
            // With 60 bar characters each asterisk stands for 100/60 percent, so 25% gives 15
            // asterisks; a value under one step still gets the single starting asterisk.
            int maxAsterisks = (int)(barPercent/(100.0/percentLineLength));
            StringBuffer asterisks = new StringBuffer("*");
            for (int j = 0; j < (maxAsterisks-1); j++)
                asterisks.append("*");

            // The percent text is Double.toString cut to 6 characters; for example
            // 33.333333333333336 is written as "33.333".
            String percentOutput = new Double(barPercent).toString();
            if (percentOutput.length() > maxPercentLength)
                percentOutput = percentOutput.substring(0, maxPercentLength);
            file.writeField( asterisks.toString()+" "+percentOutput+"%",percentLineLength+maxPercentLength,1,0);
            file.writeEndLine();

            // Now write the location string, and the object string if any,
            //  in chunks below the bar
            int valuePos = indent;
            BarCanvas barData = null;
            // The bar canvas at the same position supplies the location and object text; "No
            // location information available" is written only if that vector is shorter.
            if (m_barCanvases.size() > i)
            {
                barData = (BarCanvas)(m_barCanvases.elementAt(i));
            }
            String locationString;
            String objectString = null;
            if (barData != null)
            {
                locationString = new String(barData.getLocationString());
                if (barData.getObjectString() != null)
                    objectString = new String("Object: "+barData.getObjectString());
            }
            else
                locationString = "No location information available";

            // Text is cut into chunks as wide as the bar area; if a cut would leave fewer than 4
            // characters, the cut moves to 6 before the end, e.g. with 50-character chunks a
            // 52-character string is written as 46 then 6 characters.
            int chunkLength = percentLineLength;
            int locationLength = locationString.length();
            int start = 0;
            int end = chunkLength;
            if (end > locationLength)
                end = locationLength;
            // Avoid leaving a remainder of less than 4 characters for the last line
            if (end != locationLength && (locationLength-end) < 4)
                end = locationLength-6;
            while (end <= locationLength)
            {
                file.writeField( " ", locationLineLength, 1, valuePos);
                file.writeField( locationString.substring(start, end), percentLineLength+maxPercentLength, 1, 0);
                file.writeEndLine();
                // Stops once the final chunk reaching the end of the string has been written.
                if (end == locationLength)
                    break;
                start = end;
                end += chunkLength;
                if (end > locationLength)
                    end = locationLength;
                if (end != locationLength && (locationLength-end) < 4)
                    end = locationLength-6;
            }

            // The object name, prefixed "Object: ", is wrapped by the same rule and written under
            // the location.
            if (objectString != null)
            {
                int objectLength = objectString.length();
                start = 0;
                end = chunkLength;
                if (end > objectLength)
                    end = objectLength;
                if (end != objectLength && (objectLength-end) < 4)
                    end = objectLength-6;
                while (end <= objectLength)
                {
                    file.writeField( " ", locationLineLength, 1, valuePos);
                    file.writeField( objectString.substring(start, end), percentLineLength+maxPercentLength, 1, 0);
                    file.writeEndLine();
                    if (end == objectLength)
                        break;
                    start = end;
                    end += chunkLength;
                    if (end > objectLength)
                        end = objectLength;
                    if (end != objectLength && (objectLength-end) < 4)
                        end = objectLength-6;
                }
            }

            // Only write a blank line when there are more
            if (i < m_valueCanvases.size()-1)
                file.writeBlankLines(1);
        }

        // Render end of bars
        file.writeText(string.toString(), indent, false);

        // Remove other bucket if added to local collections....
        if (m_otherBucket.m_value != 0)
        {
            // Takes the temporary merged-row canvases back out so the vectors again hold only the
            // kept buckets.
            m_valueCanvases.removeElement( otherBucketValueCanvas);
            m_barCanvases.removeElement( otherBucketBarCanvas);
        }
    }

    /**
     * This method is used to display the profile graph for an already selected statistic.
     */
    public static void display (String statName, Component parentComponent)
    {
        // The total comes from ProfileGetTotals, which must return exactly one entry; on any
        // VTException the message is reported and the total stays 0.
        double total = 0;

        try
        {
            ProgramModel.getInstance();
            ProfileTotal[] data = ProgramModel.getEventDB().ProfileGetTotals( statName);
            if (data == null || data.length != 1)
                throw new BadValueException("No value for "+statName);
            total = data[0].m_value;
        }
        catch (VTException e)
        {
            MessageHandler.getInstance().handleMessage( parentComponent, new Message(0), e);
        }


        // An open graph for the same statistic with the same total and no object is brought
        // forward instead of building another.
        Enumeration list = ViewHandler.getViews();
        while ( list.hasMoreElements()) {
            ViewInterface w = (ViewInterface)list.nextElement();
            if (w instanceof ProfileGraph) {
                ProfileGraph templateWindow = (ProfileGraph)w;

                if ((templateWindow.m_statName.compareTo(statName) == 0) &&
                    (templateWindow.m_total == total) &&
                    (templateWindow.m_objInfo == null)) {

                    templateWindow.show();
                    return;
                }
            }
        }

        /* See if any unpinned window exists */
        list = ViewHandler.getViews();
        // Otherwise the first unpinned graph found is hidden, unregistered and disposed before a
        // new one is built, so only pinned graphs accumulate.
        ProfileGraph freeWindow = null;
        while (list.hasMoreElements()) {
            ViewInterface w = (ViewInterface)list.nextElement();
            if (w instanceof ProfileGraph &&
                !w.isPinned()) {

                freeWindow = (ProfileGraph)w;
                break;
            }
        }

        /* Close it if it exists */
        if (freeWindow != null)
            freeWindow.reset();

        // The wait cursor is cleared after the try/catch, so it is reset whether the build
        // succeeds or reports an error.
        ViewHandler.getInstance().setWaitCursor(true);
        try
        {
            ProgramModel.getInstance();
            // The bucket list comes from the event database for the statistic and goes to the
            // four-argument constructor, which shows the window.
            ProfileBucket[] data = ProgramModel.getEventDB().ProfileGet( statName);
            new ProfileGraph( parentComponent, statName, total, data);
        }
        catch (VTException e)
        {
            MessageHandler.getInstance().handleMessage( parentComponent, new Message(0, e));
        }
        ViewHandler.getInstance().setWaitCursor(false);
    }

    public static void displayByObject (String stat, BaseData owner, long page, int radIconID, double total, Component parentComponent)
    {
        // Object graphs are reused only when the owner is non-null and is the same object
        // reference as the open window's, besides matching statistic name and total.
        Enumeration list = ViewHandler.getViews();
        while ( list.hasMoreElements()) {
            ViewInterface w = (ViewInterface)list.nextElement();
            if (w instanceof ProfileGraph) {
                ProfileGraph templateWindow = (ProfileGraph)w;

                if ((templateWindow.m_statName.compareTo(stat) == 0) &&
                    (templateWindow.m_total == total) &&
                    (owner != null) &&
                    (templateWindow.m_objInfo == owner)) {

                    templateWindow.show();
                    return;
                }
            }
        }

        /* See if any unpinned window exists */
        list = ViewHandler.getViews();
        ProfileGraph freeWindow = null;
        while (list.hasMoreElements()) {
            ViewInterface w = (ViewInterface)list.nextElement();
            if (w instanceof ProfileGraph &&
                !w.isPinned()) {

                freeWindow = (ProfileGraph)w;
                break;
            }
        }

        /* Close it if it exists */
        if (freeWindow != null)
            freeWindow.reset();

        ViewHandler.getInstance().setWaitCursor(true);

        // getProfile reports any database error itself and returns null, in which case no window
        // is built but the cursor is still reset.
        ProfileBucket[] bl = getProfile( stat, page, radIconID, parentComponent);
        if (bl != null) {
            new ProfileGraph( parentComponent, stat, owner, page, radIconID, total, bl, false);
        }

        ViewHandler.getInstance().setWaitCursor(false);
    }

    /**
     * Fetches the buckets for a statistic restricted to a page and RAD icon; returns null after
     * reporting a VTException to the user.
     */
    protected static ProfileBucket[] getProfile (String stat, long page, int radIconID, Component parentComponent)
    {
        ProfileBucket[] bl = null;
        try {
            ProgramModel.getInstance();
            bl = ProgramModel.getEventDB().ProfileGetByObject( stat, page, radIconID);
        } catch (VTException e) {
            MessageHandler.getInstance().handleMessage( parentComponent, new Message(0), e);
        }
        return bl;
    }

    /*
     Hides the window, removes it from the view list and releases it.
    */
    public void reset()
    {
        // Hidden first, then removed from the view list so display no longer finds it, then its
        // native resources are released.
        setVisible(false);

        ViewHandler.getInstance().unregister( this);

        this.dispose();
    }

    /**
     * Read by display and displayByObject through ViewInterface to decide whether this window may
     * be closed for reuse.
     */
    public boolean isPinned()
    {
        return m_pinned;
    }

    /**
     * The graph is a fixed snapshot built in the constructor, so event updates and shutdown have
     * nothing to do.
     */
    public void updateNow( int type, EventData data, int space)
    {
        // Nothing to update
    }

    public void shutdown()
    {
    }

    private ProfileGraph getInstance()
    {
        return this;
    }

    private void Dialog1_WindowClosing(WindowEvent event)
    {
        reset();
    }

    /**
     * Toggles the pinned flag and swaps the button icon and tooltip to show the new state.
     */
    void pinnedButton_Action(ActionEvent event)
    {
        if (m_pinned)
        {
            m_pinned = false;
            Util.initImageButton(pinnedButton, 17, "Pin to keep this state in this window");
        }
        else
        {
            m_pinned = true;
            Util.initImageButton(pinnedButton, 16, "Unpin to allow window reuse");
        }
    }

    /**
     * Dismiss and the window close box both go through reset, so the window is always unregistered
     * when closed.
     */
    private void dismissButton_Action(ActionEvent event)
    {
        reset();
    }

    private void helpButton_Action( ActionEvent event)
    {
        VTHelp.getInstance().display(146);
    }

    /**
     * Repaints only bars held in m_barCanvases, so the merged row is not repainted here; for
     * object graphs the header link text is rebuilt too.
     */
    public void refresh()
    {
        // Repaint the bars
        for (int i = 0; i < m_barCanvases.size(); i++)
        {
            BarCanvas barCanvas = (BarCanvas)(m_barCanvases.elementAt(i));
            barCanvas.repaint();
        }

        if (m_objInfo == null)
            return;

        m_objName.setLabel( Util.ObjectToHyperlink(m_objInfo)); 
    }

    /**
     * Draws one bucket's formatted value, right-aligned in the value column, and opens the
     * bucket's source when clicked via SymMouse.
     */
    private static class ValueCanvas extends Canvas {
        private ProfileGraph profileGraph;
        String m_label;
        double m_value;

        ValueCanvas(ProfileGraph graph, ProfileBucket bucketData)
        {
            super();

            this.profileGraph = graph;

            // The value is trimmed like the header total: "42.00" becomes "42", and a result of
            // just "0" is redone with 5 fraction digits.
            m_value = bucketData.m_value;
            m_label = Util.formatDouble(bucketData.m_value,2);
            // Take off ".00" if it is the last two characters
            if (m_label.endsWith(".00"))
                m_label = m_label.substring(0,m_label.length()-3);
            // If value is zero, use a format with more fraction digits
            if (m_label.compareTo("0") == 0)
                m_label = Util.formatDouble(bucketData.m_value,5);

            // Self-registration in the owning graph's vector; SymMouse only responds to canvases
            // found there.
            graph.m_valueCanvases.addElement( this);

            // Init listeners on the mouse
            this.addMouseListener( new SymMouse(graph));
        }

        public String getValueString()
        {
            return m_label;
        }

        public double getValue()
        {
            return m_value;
        }

        // Graph value is within a column just off the right edge
        public Dimension getPreferredSize()
        {
            // Every value cell has the same width and row height, taken from the owning graph.
            return new Dimension(profileGraph.m_labelWidth,profileGraph.m_canvasHeight);
        }

        public void paint( Graphics g)
        {
            Dimension componentSize = this.getSize();

            ColorDatabase.getInstance();
            g.setColor( ColorDatabase.getTableBackground());
            g.fillRect( 0, 0, componentSize.width, componentSize.height);

            g.setFont( f);

            ColorDatabase.getInstance();
            g.setColor( ColorDatabase.getTableForeground());
            // Centres the block of bar plus text inside the row; filler is the bar height plus 5
            // plus one font line.
            int yPos = (componentSize.height-filler)/2;
            // The text ends one space-width from the right edge, and its baseline at
            // yPos+m_barHeight matches the baseline of the percent text drawn beside the bar.
            g.drawString(m_label, componentSize.width-fontMetric.stringWidth(m_label)-fontMetric.stringWidth(" "), yPos+profileGraph.m_barHeight);

            return;
        }
    }

    /**
     * Draws one bucket's bar, scaled to the graph's m_max, with its percent of the total and the
     * location text below, plus the owning object's name as an underlined link when the graph is
     * not for a single object.
     */
    private static class BarCanvas extends Canvas {
        private ProfileGraph profileGraph;
        private double m_val;
        private Location m_loc;
        private long m_objectSeq;
        private int m_objectType;
        /**
         * Set during paint to the underlined object name's area; stays null until painted and for
         * objects of type -9, and SymMouse tests clicks against it.
         */
        private Rectangle m_objectName;  // Stored for embedded object location
        private String m_locString;      // Only text part of location
        private String m_objectString;   // Only text part of object
        private Color m_locColor;
        private Color m_objColor;

        public BarCanvas( ProfileGraph graph, ProfileBucket bucket)
        {
            super();

            this.profileGraph = graph;

            m_val = bucket.m_value;

            m_objectSeq = bucket.m_objectSeq;
            m_objectType = (int)bucket.m_objectType;

            // Only the first address of the bucket's location is looked up; a bucket without a
            // location leaves m_loc null and is labelled "Accumulated Other Locations".
            if (bucket.m_location != null)
            {
                long address = bucket.m_location[0];
                ProgramModel.getInstance();
                m_loc = ProgramModel.getEventDB().AddressGetLocation( address);
            }

            // Appended in step with the matching ValueCanvas so both vectors share indexes.
            graph.m_barCanvases.addElement( this);

            // Init listeners on the mouse
            this.addMouseListener( new SymMouse(graph));

            ColorDatabase.getInstance();
            this.setBackground(ColorDatabase.getBackground());

            // initText must run after m_loc and the object fields are set, since the text depends
            // on them.
            initText();
        }

        /**
         * Scales the bar to the largest value: with m_max 500, a value of 250 and a width of 400
         * the bar is 200 pixels long.
         */
        private int calculateLength( int width)
        {
            return (int) ((m_val/profileGraph.m_max)*width);
        }

        public String getLocationString()
        {
            return m_locString;
        }

        public String getObjectString()
        {
            return m_objectString;
        }

        /**
         * Builds the same location and object text that paint draws, storing it for
         * getPreferredSize and the text output.
         */
        public void initText()
        {
            if (m_loc == null)
            {
                ColorDatabase.getInstance();
                m_locColor = ColorDatabase.getTableForeground();
                m_locString = new String("Accumulated Other Locations");
            }
            else if (m_loc.hasSource())
            {
                ColorDatabase.getInstance();
                m_locColor = ColorDatabase.getDefObjectColor(-1);

                // Add function mark unless the name already ends with one or on VMS
                String addMark = new String();
                // Functions get "()" appended unless the name already ends in ")" or the platform
                // is VMS.
                if (!m_loc.m_name.endsWith(")") && !BasicUtils.isVMS())
                    addMark = "()";

                m_locString = new String("0x"+Long.toHexString(m_loc.m_address));
                if (m_loc.m_name.length() > 0) m_locString += (" in "+m_loc.m_name+addMark);
                if (m_loc.useFilename()) m_locString += (" \""+m_loc.m_filename+"\""+":"+m_loc.m_lineno);
            }
            else
            {
                ColorDatabase.getInstance();
                m_locColor = ColorDatabase.getTableForeground();

                // Address 0 is the system runtime library
                if (m_loc.m_address == 0)
                    m_locString = new String("System runtime library");
                else
                {
                    ColorDatabase.getInstance();
                    m_locColor = ColorDatabase.getTableForeground();
                    m_locString = new String("0x"+Long.toHexString(m_loc.m_address));
                    // Objects of type -9 get only the address, without the " in name" part.
                    if (m_loc.m_name.length() > 0
                        && m_objectType != -9 ) m_locString += (" in "+m_loc.m_name);
                }
            }

            // Add the object information unless this is the profile
            //  for that object alone.
            if (profileGraph.m_objInfo == null && m_objectSeq != -1)
            {
                // If the object cannot be found the method returns with m_objectString left as it
                // was, so no object text is written.
                BaseData object = null;
                try {
                    object = VTDatabase.getInstance().getObject( m_objectSeq, m_objectType);
                } catch (NoSuchObjectException e) {
                    return;
                }

                m_objectString = new String(" "+object.name());

                // Type -9 objects are shown with "()" in the table foreground color; other objects
                // use their own color.
                if (m_objectType == -9)
                {
                    m_objectString += "()";

                    ColorDatabase.getInstance();
                    m_objColor = ColorDatabase.getTableForeground();
                }
                else
                    m_objColor = object.color();
            }
            else
                m_objectString = null;
        }

        /**
         * Paint order matters: background, black shadow, percent text, colored bar on top of the
         * shadow, then location and object text.
         */
        public void paint( Graphics g)
        {
            Dimension componentSize = this.getSize();

            ColorDatabase.getInstance();
            g.setColor( ColorDatabase.getTableBackground());
            g.fillRect( 0, 0, componentSize.width, componentSize.height);

            int xPos = 0;
            // Same vertical centring as ValueCanvas, so both cells in a row line up.
            int yPos = (componentSize.height-filler)/2;

            // Six pixels are held back from the width; the shadow is offset 3 pixels to the right
            // of the bar.
            int barlength = calculateLength(componentSize.width-6);
            // A bucket too small to reach one pixel still draws a 1-pixel bar.
            if (barlength == 0) barlength = 1;

            g.setColor( Color.black);

            // Draw the bar's shadow
            if (barlength > 3)
                g.fillRect( 3, yPos+profileGraph.m_barHeight/2, barlength, profileGraph.m_barHeight);

            // Calculate percent and render if it will fit
            String percentString = new Integer((int)((m_val*100)/profileGraph.m_total)).toString();
            // The percent is truncated to an integer, e.g. 333 of 1000 shows as "33%", and is
            // drawn 7 pixels past the bar only if it fits before the right edge.
            percentString = percentString + "%";
            if ((barlength+7+fontMetric.stringWidth(percentString)) < componentSize.width)
                g.drawString(percentString, barlength+7, yPos+profileGraph.m_barHeight);

            ColorDatabase.getInstance();
            // The bar color is palette entry 2 from ColorDatabase, drawn over the shadow so the
            // shadow shows only below and right of it.
            g.setColor( ColorDatabase.getColor(2));
            g.fillRect( xPos, yPos, barlength, profileGraph.m_barHeight);

            // Render location text below the bar
            g.setFont(f);
            String locString = "";
            if (m_loc == null)
            {
                ColorDatabase.getInstance();
                g.setColor( ColorDatabase.getTableForeground());
                locString = new String("Accumulated Other Locations");
            }
            else if (m_loc.hasSource())
            {
                ColorDatabase.getInstance();
                g.setColor( ColorDatabase.getDefObjectColor(-1));

                // Add function mark unless the name already ends with one or on VMS
                String addMark = new String();
                if (!m_loc.m_name.endsWith(")") && !BasicUtils.isVMS())
                    addMark = "()";

                locString = new String("0x"+Long.toHexString(m_loc.m_address));
                if (m_loc.m_name.length() > 0) locString += (" in "+m_loc.m_name+addMark);
                if (m_loc.useFilename()) locString += (" \""+m_loc.m_filename+"\""+":"+m_loc.m_lineno);
            }
            else
            {
                ColorDatabase.getInstance();
                g.setColor( ColorDatabase.getTableForeground());

                // Address 0 is the system runtime library
                if (m_loc.m_address == 0)
                    locString = new String("System runtime library");
                else
                {
                    ColorDatabase.getInstance();
                    g.setColor( ColorDatabase.getTableForeground());
                    locString = new String("0x"+Long.toHexString(m_loc.m_address));
                    if (m_loc.m_name.length() > 0
                        && m_objectType != -9 ) locString += (" in "+m_loc.m_name);
                }
            }
            // The text baseline is vSpace plus one text height below the bar's top edge.
            int textYPos = profileGraph.vSpace+textHeight+yPos+profileGraph.m_barHeight;
            g.drawString(locString, xPos, textYPos);

            // Add the object information unless this is the profile
            //  for that object alone.
            if (profileGraph.m_objInfo == null && m_objectSeq != -1)
            {
                // The object name starts one space after the location text, measured with the
                // shared font metrics.
                int objNamePos = xPos + fontMetric.stringWidth(locString+" ");

                String objName = " ";
                BaseData object = null;
                try {
                    object = VTDatabase.getInstance().getObject( m_objectSeq, m_objectType);
                } catch (NoSuchObjectException e) {
                    return;
                }
                objName += object.name();

                if (m_objectType == -9)
                {
                    objName += "()";

                    ColorDatabase.getInstance();
                    g.setColor( ColorDatabase.getTableForeground());
                }
                else
                    g.setColor( object.color());
                g.setFont( Util.getDefaultFont());
                g.drawString(objName, objNamePos, textYPos);

                // Underline the object name as a link, except for type -9
                if (m_objectType != -9)
                {
                    // The underline skips the leading space of objName, so it covers only the name
                    // itself.
                    FontMetrics fm = this.getFontMetrics(Util.getDefaultFont());

                    int underlineYPos = textYPos+1;
                    int underlineSkip = fm.charWidth(' ');
                    int underlineLength = fm.stringWidth(objName)-underlineSkip;
                    g.drawLine( objNamePos+underlineSkip,
                                underlineYPos,
                                objNamePos+underlineSkip+underlineLength,
                                underlineYPos);

                    // The hit area spans from just below the bar to one text height down, matching
                    // where the object name is drawn.
                    m_objectName = new Rectangle(objNamePos+underlineSkip, profileGraph.vSpace+yPos+profileGraph.m_barHeight, underlineLength, textHeight);
                }
            }

            return;
        }

        // Graph value is within a column just off the right edge
        public Dimension getPreferredSize()
        {
            // As wide as the location and object text together, but never narrower than m_width
            // minus the value column, so long text widens the scrolled table.
            int width = fontMetric.stringWidth( getLocationString()+(getObjectString() == null ? "" : " "+getObjectString()));
            if (width < (profileGraph.m_width-profileGraph.m_labelWidth))
                width = profileGraph.m_width-profileGraph.m_labelWidth;
            return new Dimension(width,profileGraph.m_canvasHeight);
        }

        /**
         * The rectangle of the underlined object name as last painted, or null before painting.
         */
        public Rectangle getObjectRectangle()
        {
            return m_objectName;
        }
    }

    /**
     * Routes the window-closing event to reset only when it comes from this graph.
     */
    private static class SymWindow extends WindowAdapter {
        private ProfileGraph profileGraph;

        public void windowClosing(WindowEvent event)
        {
            Object object = event.getSource();
            if (object == profileGraph)
                profileGraph.Dialog1_WindowClosing(event);
        }

        SymWindow(ProfileGraph graph)
        {
            this.profileGraph = graph;
        }
    }

    /**
     * Shared by value and bar canvases: a click on an object name opens that object, any other
     * click opens the source for the row's bucket.
     */
    private static class SymMouse extends MouseAdapter {
        private ProfileGraph profileGraph;
        protected ObjectPopup m_objectPopup;

        public void mousePressed( MouseEvent event)
        {
            //
            // Ignore middle-button presses
            //
            if ((event.getModifiers() & event.BUTTON2_MASK) != 0)
            {
                return;
            }

            // Only canvases still held in the two vectors count, which excludes the merged row; i
            // then holds the matched row position.
            Object object = event.getSource();
            int i;
            boolean validClick = false;
            for (i=0; i < profileGraph.m_valueCanvases.size(); i++)
            {
                if (profileGraph.m_valueCanvases.elementAt(i) == object)
                {
                    validClick = true;
                    break;
                }
            }
            if (!validClick)
            {
                for (i=0; i < profileGraph.m_barCanvases.size(); i++)
                {
                    if (profileGraph.m_barCanvases.elementAt(i) == object)
                    {
                        validClick = true;
                        break;
                    }
                }
            }

            // The position found in either vector is used to pick the BarCanvas, because both
            // vectors hold rows in the same order.
            if (!validClick)
                return;

            //
            // First look to see if this was on an object name
            //
            Rectangle rect = ((BarCanvas)profileGraph.m_barCanvases.elementAt(i)).m_objectName;

            if (rect != null && rect.contains(event.getPoint()))
            {
                BaseData object2 = null;
                try {
                    object2 = VTDatabase.getInstance().getObject( ((BarCanvas)profileGraph.m_barCanvases.elementAt(i)).m_objectSeq, ((BarCanvas)profileGraph.m_barCanvases.elementAt(i)).m_objectType);
                } catch (NoSuchObjectException e) {
                    return;
                }

                // Right button opens a popup menu for the object, created on first use and then
                // reused; other buttons open its attribute window, creating it if needed.
                if ((event.getModifiers() & event.BUTTON3_MASK) != 0)
                {
                    if (m_objectPopup == null)
                        m_objectPopup = new ObjectPopup( (Component)object, true, true, false);
                    m_objectPopup.show( (Component)object, event.getX(), event.getY(), object2);
                }
                else
                {
                    FrameView w = object2.getAttributeWindow();
                    if (w == null)
                        w = object2.createAttributeWindow();
                    w.setVisible(true);
                }
                return;
            }

            // Get location; ignore entries without a line number or address
            long address = profileGraph.m_profileData[i].m_location[0];
            // The clicked row's bucket is taken from m_profileData at position i, and its first
            // address is looked up again.
            Location loc = null;
            ProgramModel.getInstance();
            loc = ProgramModel.getEventDB().AddressGetLocation( address);
            // A location with a negative line number and address 0 is ignored; otherwise source is
            // shown only when the location has source.
            if (loc != null && loc.m_lineno < 0 && loc.m_address == 0)
                return;

            if ((loc != null) && (loc.hasSource()))
            {
                SourceView.getInstance().showSource(loc);
            }
            return;
        }

        SymMouse(ProfileGraph graph)
        {
            this.profileGraph = graph;
        }
    }

    /**
     * Non-static so it can reach the instance's buttons; it compares the event source with each of
     * them to pick a handler.
     */
    private class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if (object == dismissButton)
                dismissButton_Action(event);
            else if (object == helpButton)
                helpButton_Action(event);
            else if (object == pinnedButton)
                pinnedButton_Action( event);
        }

        SymAction()
        {
        }
    }

    /**
     * Left clicks on the statistic name look up the statistic's help id in the event database and
     * open that help page.
     */
    static class HelpAction extends MouseAdapter {
        private ProfileGraph profileGraph;

        public void mousePressed( MouseEvent event)
        {
            // Ignore middle and right button presses
            if ((event.getModifiers() & event.BUTTON2_MASK) != 0)
                return;

            if ((event.getModifiers() & event.BUTTON3_MASK) != 0)
                return;

            // The statistic name comes from the graph passed in at construction.
            ProgramModel.getInstance();
            long help_id = ProgramModel.getEventDB().ObjectGetStatisticHelpID( profileGraph.m_statName);
            VTHelp.getInstance().display(help_id);
        }

        HelpAction(ProfileGraph graph)
        {
            this.profileGraph = graph;
        }
    }

    // Opens a popup or the attribute window for the object shown in the header
    static class ObjectLinkAction extends MouseAdapter {
        private ProfileGraph profileGraph;
        protected ObjectPopup m_objectPopup;

        public void mousePressed( MouseEvent event)
        {
            // Ignore middle-button presses
            if ((event.getModifiers() & event.BUTTON2_MASK) != 0)
                return;

            // The source is the header's object label, whose user data is the BaseData set by the
            // constructor.
            JCLabel source = (JCLabel)event.getSource();

            BaseData object = (BaseData)source.getUserData();

            // Right button shows a popup menu created on first use; any other button opens the
            // object's attribute window, creating it if needed.
            if ((event.getModifiers() & event.BUTTON3_MASK) != 0 )
            {
                if (m_objectPopup == null)
                    m_objectPopup = new ObjectPopup( source, true, true, false);
                m_objectPopup.show( source, event.getX(), event.getY(), object);
            }
            else
            {
                FrameView w = object.getAttributeWindow();
                if (w == null)
                    w = object.createAttributeWindow();
                w.setVisible(true);
            }
        }

        ObjectLinkAction(ProfileGraph graph)
        {
            this.profileGraph = graph;
        }
    }
}
