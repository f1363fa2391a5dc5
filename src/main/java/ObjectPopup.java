/*
 * Builds one popup menu per parent and reuses it for whichever object was last passed to show. The
 * constructor adds only the items the flags ask for, and each one calls actionPerformed, which
 * tells them apart by their label or, for colours, by a "Color i" command. show stores the object
 * in m_object before opening the menu, so every action works on that object. setRelationEvent must
 * be called before the relation items are used, because they read m_relationEvent. Set Name opens
 * the inner NameDialog, which renames the object and refreshes every view.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The popup menu on an object: the source and call stack of its creation and of its last event,
 * load adds "Show Details" (its attribute window), reload the items that change how it shows in
 * every view (colour, name), withRelations the source and call stack of the relation's event.
 */
public class ObjectPopup extends VTPopupMenu implements ActionListener
{
    /**
     * The menu is attached to this component, the source and call-stack displays open over it, and
     * NameDialog finds its owner frame from it.
     */
    protected Component m_parent;
    protected BaseData m_object;
    /**
     * Stays 0 until setRelationEvent is called; only the two relation items read it.
     */
    protected long m_relationEvent;

    public ObjectPopup(Component parent, boolean load, boolean reload, boolean withRelations)
    {
        m_parent = parent;
        // A null entry marks an item the flags leave out, and the loop skips it, so array order is
        // menu order. A MenuItem's action command defaults to its label, which is the text
        // actionPerformed compares.
        String[] items = {load ? "Show Details" : null, "Creation Source", "Creation Call Stack",
            "Last Event Source", "Last Event Call Stack", withRelations ? "Relation Source" : null,
            withRelations ? "Relation Call Stack" : null, reload ? "Set Name..." : null};
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                MenuItem mi = new MenuItem(items[i]);
                mi.addActionListener(this);
                add(mi);
            }
        }
        if (reload) {
            Menu colors = new Menu("Color");
            ColorDatabase cdb = ColorDatabase.getInstance();
            for (int i = 0; i < cdb.getNumColors(); i++) {
                MenuItem mi = new MenuItem(cdb.getColorName(i));
                // The command carries the colour's index so one listener handles every colour.
                // actionPerformed strips the six-character "Color " prefix to get the index back,
                // so "Color 3" gives 3.
                mi.setActionCommand("Color " + i);
                mi.addActionListener(this);
                colors.add(mi);
            }
            add(colors);
        }
        // A popup menu must belong to a component before it can be shown.
        parent.add(this);
    }

    public void setRelationEvent(long eventNum)
    {
        m_relationEvent = eventNum;
    }

    public void show(Component c, int x, int y, BaseData object)
    {
        // Stored before the menu opens, so the object is in place when an item fires.
        m_object = object;
        show(c, x, y);
    }

    /** x, y are in target's coordinates; target lies inside parent. */
    public void show(Component parent, Component target, int x, int y, BaseData object)
    {
        show(target, x, y, object);
    }

    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (command.equals("Show Details")) {
            // Reuses the object's attribute window if it already has one, and creates it only the
            // first time.
            FrameView w = m_object.getAttributeWindow();
            if (w == null)
                w = m_object.createAttributeWindow();
            w.setVisible(true);
        } else if (command.equals("Creation Source")) {
            m_object.displayCreationSource(m_parent);
        } else if (command.equals("Creation Call Stack")) {
            m_object.displayCreationCallStack(m_parent);
        } else if (command.equals("Last Event Source")) {
            m_object.displayLastEventSource(m_parent);
        } else if (command.equals("Last Event Call Stack")) {
            m_object.displayLastEventCallStack(m_parent);
        } else if (command.equals("Relation Source")) {
            m_object.displayRelationSource(m_relationEvent, m_parent);
        } else if (command.equals("Relation Call Stack")) {
            m_object.displayRelationCallStack(m_relationEvent, m_parent);
        } else if (command.equals("Set Name...")) {
            new NameDialog(m_object).setVisible(true);
        } else if (command.startsWith("Color ")) {
            m_object.setColor(ColorDatabase.getColor(Integer.parseInt(command.substring(6))));
            // The new colour is stored on the object, so every view is repainted to show it.
            ViewHandler.getInstance().refresh();
        }
    }

    /** Asks for the object's new name; OK (or Enter) sets it and the views show it. */
    class NameDialog extends Dialog implements ActionListener
    {
        BaseData m_named;
        TextField m_text;
        Button okButton = new Button("OK");
        Button cancelButton = new Button("Cancel");

        NameDialog(BaseData object)
        {
            // Modal, so the popup's action waits until the name is set or dropped. The owner is
            // the frame found from m_parent.
            super(Util.getParentFrame(m_parent), "Set Name", true);
            m_named = object;
            setFont(Util.getDefaultFont());
            setBackground(ColorDatabase.getBackground());
            // Starts with the current name, 30 columns wide.
            m_text = new TextField(object.name(), 30);
            add("Center", m_text);
            add("South", new ButtonPanel(okButton, cancelButton));
            // Pressing Enter in the field fires an action event, which actionPerformed handles
            // like OK.
            m_text.addActionListener(this);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            // Closing the window disposes the dialog without renaming.
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) { dispose(); }
            });
            pack();
            FrameView.autoPosition(this, m_parent);
        }

        public void actionPerformed(ActionEvent e)
        {
            // The dialog is disposed before the views refresh. Any source other than Cancel,
            // meaning OK or Enter in the field, commits the name. The text is trimmed, so an
            // all-blank entry sets an empty name.
            dispose();
            if (e.getSource() != cancelButton) {
                m_named.setName(m_text.getText().trim());
                ViewHandler.getInstance().refresh();
            }
        }
    }
}
