/*
 * Edits a list of NAME=value strings for the run environment. m_vars holds them in order, and the
 * List widget mirrors it, rebuilt by showVars after every change. readProperties and
 * writeProperties move the whole list to and from one preference, one entry per line. The Name and
 * Value fields are the editing area: selecting a row loads them, commitEdits and Delete act on the
 * name typed there, and showVars clears them.
 */
import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * The table of environment variables of the Run dialog, one NAME=value a row, kept in the
 * preference "RunEnv". Selecting a row puts it in the Name and Value fields; Set (or Enter) puts
 * the fields back as the row of that name, Delete removes it.
 */
public class EnvVarPanel extends Panel
{
    /**
     * Each entry is "NAME=value", with at most one entry per name; an entry whose value changes
     * keeps its place.
     */
    protected Vector m_vars = new Vector();

    List varList = new List(4);
    TextField nameField = new TextField(12);
    TextField valueField = new TextField(24);
    Button setButton = new Button("Set");
    Button deleteButton = new Button("Delete");

    public EnvVarPanel()
    {
        GridBagLayout gb = new GridBagLayout();
        setLayout(gb);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // The list spans the five cells of the row below and takes all the spare space.
        c.gridwidth = 5;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        gb.setConstraints(varList, c);
        add(varList);
        c = new GridBagConstraints();
        c.gridy = 1;
        c.insets = new Insets(3, 0, 0, 3);
        add(new Label("Name"), c);
        add(nameField, c);
        add(new Label("Value"), c);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(valueField, c);
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        Panel buttons = new Panel();
        buttons.add(setButton);
        buttons.add(deleteButton);
        add(buttons, c);

        SymAction lSymAction = new SymAction();
        setButton.addActionListener(lSymAction);
        deleteButton.addActionListener(lSymAction);
        nameField.addActionListener(lSymAction);
        valueField.addActionListener(lSymAction);
        varList.addItemListener(new SymItem());
    }

    /** Into an empty table (the caller empties it first). */
    public void readProperties()
    {
        String s = GlobalState.getInstance().getString("RunEnv");
        if (s != null && s.length() > 0) {
            // One entry per line, as writeProperties stores them.
            String[] vars = s.split("\n");
            for (int i = 0; i < vars.length; i++)
                m_vars.addElement(vars[i]);
        }
        showVars();
    }

    public void writeProperties()
    {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < m_vars.size(); i++)
            s.append(i == 0 ? "" : "\n").append(m_vars.elementAt(i));
        GlobalState.getInstance().set("RunEnv", s.toString());
    }

    /** Empties the table and the fields. */
    public void initializeTable()
    {
        m_vars.removeAllElements();
        showVars();
    }

    /**
     * Puts a pending Name/Value edit in the table. False while it is incomplete: a value
     * without a name, or a name holding '=' or a space.
     */
    public boolean commitEdits()
    {
        String name = nameField.getText().trim();
        // The value is not trimmed, so its spaces are kept.
        String value = valueField.getText();
        // Nothing typed means nothing is pending, which counts as complete.
        if (name.length() == 0 && value.length() == 0)
            return true;
        if (name.length() == 0 || name.indexOf('=') >= 0 || name.indexOf(' ') >= 0) {
            // Focus goes to the name so it can be corrected, and both fields keep their text.
            nameField.requestFocus();
            return false;
        }
        // A known name is replaced in place; a new one is appended.
        int i = indexOf(name);
        if (i < 0)
            m_vars.addElement(name + "=" + value);
        else
            m_vars.setElementAt(name + "=" + value, i);
        // showVars also clears the fields, so a second call finds nothing pending.
        showVars();
        return true;
    }

    public int getLayoutHeight() { return getPreferredSize().height; }

    public int getCount() { return m_vars.size(); }

    /**
     * "NAME=value" at the index.
     */
    public String getVarAt(int i) { return (String) m_vars.elementAt(i); }

    private int indexOf(String name)
    {
        for (int i = 0; i < m_vars.size(); i++)
            if (getVarAt(i).startsWith(name + "="))
                return i;
        return -1;
    }

    private void showVars()
    {
        // Rebuilt from m_vars each time, so the list and the table always match.
        varList.removeAll();
        for (int i = 0; i < m_vars.size(); i++)
            varList.add(getVarAt(i));
        nameField.setText("");
        valueField.setText("");
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if (object == deleteButton) {
                // Deletes by the name in the field, not by the list selection; an unknown name
                // only clears the fields.
                int i = indexOf(nameField.getText().trim());
                if (i >= 0)
                    m_vars.removeElementAt(i);
                showVars();
            } else
                commitEdits();
        }
    }

    class SymItem implements ItemListener
    {
        public void itemStateChanged(ItemEvent event)
        {
            String var = varList.getSelectedItem();
            if (var == null)
                return;
            // Split at the first "=", so "A=b=c" gives the name A and the value "b=c".
            nameField.setText(var.substring(0, var.indexOf('=')));
            valueField.setText(var.substring(var.indexOf('=') + 1));
        }
    }
}
