import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jclass.bwt.JCLabel;

/**
 * Shows attributes as a two-column grid with one row per attribute: a bold name label and its
 * value label share the row index as gridy.
 */
class AttrPanel extends VTBorderPanel {

    /**
     * Mouse handler shared by every value label that refers to an object. It maps the clicked
     * label back to its row and opens the object that row refers to.
     */
    static class SymMouse extends MouseAdapter {
        private AttrPanel attrPanel;

        public void mousePressed(MouseEvent event) {
            int x = event.getX();
            int y = event.getY();

            Object object = event.getSource();

            // Finds the row by comparing object identity. If the source is not one of the current
            // value labels, the click is ignored.
            int i = 0;
            while (i < attrPanel.m_attrValues.length) {
                if (object == attrPanel.m_attrValues[i]) {
                    break;
                }
                i++;
            }

            if (i >= attrPanel.m_attrValues.length) {
                return;
            }

            // Uses the Attribute stored for the row, so m_attributes[i] must be set whenever a
            // label has this listener. If the lookup fails, the click does nothing.
            byte type = attrPanel.m_attributes[i].m_type;
            long id = attrPanel.m_attributes[i].m_long;

            BaseData obj;
            try {
                obj = VTDatabase.getInstance().getObject(id, type);
            } catch (VTException e) {
                return;
            }

            // right mouse button opens the object popup
            if (((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0)) {
                ObjectPopup op = new ObjectPopup(attrPanel, true, true, false);
                op.show(attrPanel, (Component) object, x, y, obj);
                return;
            }

            //Show the object's attribute window, creating it if needed.
            FrameView attributeWindow = obj.getAttributeWindow();
            if (attributeWindow == null) {
                attributeWindow = obj.createAttributeWindow();
            }
            // Creating the window can still yield null, and then nothing is shown.
            if (attributeWindow == null) {
                return;
            }
            attributeWindow.setVisible(true);
        }

        SymMouse(AttrPanel p) {
            attrPanel = p;
        }
    }

    private Label m_attrLabels[]; /* Attribute names. */
    private JCLabel m_attrValues[]; /* Attribute Values. */

    private int len; /* Number of attribute rows. */
    private Attribute[] m_attributes;
    /**
     * One instance serves all rows. addAttributeData removes it before adding it, so a reused row
     * never holds it twice.
     */
    SymMouse m_aSymMouse = new SymMouse(this);

    /** Creates an empty attribute panel. */
    public AttrPanel(int left, int right, int top) {

        setLayout(new GridBagLayout());
    }

    /** Find the row for the named attribute, adding one if needed.
     *  @return the row index.
     */
    private int findIndex(String name) {
        // Labels show the name with a trailing colon, so matching compares against the displayed
        // text. For example, "State" matches the label "State:".
        name = name + ":";
        // Rows fill from the top. The first null slot takes a new name, so with preallocated
        // arrays the rows appear in arrival order.
        for (int i = 0; i < len; i++) {
            //Empty so add one here
            if (m_attrLabels[i] == null) {
                InitializeArrayEntry(i, new Label(name), new JCLabel(""));
                return i;
            }

            //Found a match so overwrite
            if (m_attrLabels[i].getText().equals(name)) {
                return i;
            }
        }

        //If we got here we need to add in a new Attribute 
        ResizeArrays();
        // ResizeArrays has already increased len by one, so len - 1 is the new empty slot.
        InitializeArrayEntry(len - 1, new Label(name), new JCLabel(""));
        return len - 1;
    }

    /**
     * The name goes right-aligned in column 0. The value goes in column 1, left-aligned and
     * stretched horizontally, so long values use the spare width.
     */
    private void InitializeArrayEntry(int i, Label name, JCLabel value) {
        GridBagConstraints gridBagConstraints;

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = i;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);

        m_attrLabels[i] = name;
        ((GridBagLayout) getLayout()).setConstraints(m_attrLabels[i], gridBagConstraints);
        add(m_attrLabels[i]);
        m_attrLabels[i].setFont(Util.getBoldFont());

        m_attrValues[i] = value;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = i;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        ((GridBagLayout) getLayout()).setConstraints(m_attrValues[i], gridBagConstraints);
        add(m_attrValues[i]);
    }

    /**
     * Grows the three arrays by exactly one and copies the old entries. With len 0 nothing is
     * copied, so null arrays are accepted.
     */
    private void ResizeArrays() {
        Label attrLabels[];
        JCLabel attrValues[];
        Attribute attributes[];

        len++;
        attrLabels = new Label[len];
        attrValues = new JCLabel[len];
        attributes = new Attribute[len];

        for (int i = 0; i < len - 1; i++) {
            attrLabels[i] = m_attrLabels[i];
            attrValues[i] = m_attrValues[i];
            attributes[i] = m_attributes[i];
        }

        m_attrLabels = attrLabels;
        m_attrValues = attrValues;
        m_attributes = attributes;
    }

    /** Add an attribute to the attribute window.
     *  @param attribute The attribute to add to the attribute window
     */
    public void addAttributeData(Attribute attribute) {

        Debug.out.println("addAttributeData " + attribute.m_name + " " + attribute.m_string);
        int i = findIndex(attribute.m_name);
        BaseData obj;

        // Type 15 holds plain text and gets no click listener. Every other type is read as an
        // object reference, with m_long as the id.
        if (attribute.m_type == 15) { //STRING
            m_attrValues[i].setLabel(attribute.m_string);
            m_attrValues[i].removeMouseListener(m_aSymMouse);
        } else {
            try {
                obj = VTDatabase.getInstance().getObject(attribute.m_long, attribute.m_type);
            } catch (VTException e) {
                // If the lookup fails, a BaseData built from the id and type still gives the row a
                // name to show.
                obj = new BaseData(attribute.m_long, attribute.m_type);
            }

            m_attrValues[i].setLabel(obj.bestName());
            m_attrValues[i].removeMouseListener(m_aSymMouse);
            m_attrValues[i].addMouseListener(m_aSymMouse);
        }

        m_attrValues[i].setAlignment(3);
        m_attrValues[i].invalidate();
        // Stored last so the mouse handler sees the attribute that matches the current label text.
        m_attributes[i] = attribute;
    }

    /** Add an array of attributes to the attribute window.
     *  @param attributes The array of attributes to add to the attribute window
     */
    public void addAttributes(Attribute[] attributes) {

        /* 
         * Remove everything if the current attributes are unrelated to 
         * incoming attributes.
         */
        if ((attributes == null)) {
            // A null array leaves the current rows untouched.
            return;
        }

        // The arrays are rebuilt when the count or a row's name changes, or the panel is empty.
        // Otherwise the rows are updated in place.
        boolean unrelated = len == 0 || len != attributes.length;
        for (int i = 0; !unrelated && i < len; i++)
            unrelated = m_attrLabels[i] == null || !m_attrLabels[i].getText().equals(attributes[i].m_name + ":");
        if (unrelated) {
            removeAll();
            len = attributes.length;
            m_attrLabels = new Label[len];
            m_attrValues = new JCLabel[len];
            m_attributes = new Attribute[len];
        }

        for (int i = 0; i < attributes.length; i++) {
            addAttributeData(attributes[i]);
        }

        // Marks the panel for relayout after rows were added or changed.
        invalidate();
    }

    /** Removes all components from the container held within the
     *	AttributePanel.
     */
    public void removeAll() {
        super.removeAll();
        // Resetting len to 0 forces the next addAttributes call to rebuild the arrays.
        len = 0;
        m_attrLabels = null;
        m_attrValues = null;
        m_attributes = null;
    }
}
