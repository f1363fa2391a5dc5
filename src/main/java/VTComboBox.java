/*
 * Joins a TextField, a button and a PopupMenu into one component that keeps a list of past entries
 * through an optional PropertyMgr. The button's handler rebuilds the menu from the stored list at
 * each click, and a picked item only fills the field; nothing changes the list until saveState is
 * called. One SymAction instance listens to the field, the button and every menu item, and tells
 * them apart by event source. Without setPropertyMgr the history stays empty and saveState does
 * nothing.
 */
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An editable text field with a drop-down history of earlier entries. The history is kept through
 * a PropertyMgr under "<key>History", one entry a line, newest first. Enter in the field fires an
 * ActionEvent whose source is the combo box; picking an entry only sets the text.
 */
public class VTComboBox extends Panel {
    /**
     * Counts the new entry too, so the stored list never grows past ten lines.
     */
    private static final int MAX_HISTORY = 10;
    private TextField m_text;
    /**
     * The button opens the history menu; its label is the only thing on it.
     */
    private Button m_historyButton = new Button("v");
    /**
     * Emptied and refilled on every button click, so it always shows the history as stored at that
     * moment.
     */
    private PopupMenu m_menu = new PopupMenu();
    private String m_key;
    /**
     * Stays null until setPropertyMgr; while null, getHistory returns an empty list and saveState
     * returns at once.
     */
    private PropertyMgr m_mgr;
    /**
     * A chain built by AWTEventMulticaster; null while no listener is added.
     */
    private ActionListener m_listener;

    public VTComboBox() {
        this("", 20);
    }

    public VTComboBox(String text, int columns) {
        super(new BorderLayout());
        m_text = new TextField(text, columns);
        add("Center", m_text);
        add("East", m_historyButton);
        // The popup must belong to a component before show(), and its parent has to contain the
        // button it is shown over, as this panel does.
        add(m_menu);
        // One handler for the field's Enter, the button's click and, later, each menu item;
        // actionPerformed sorts them by source.
        SymAction lSymAction = new SymAction();
        m_text.addActionListener(lSymAction);
        m_historyButton.addActionListener(lSymAction);
    }

    /** Keeps the history under key + "History" in mgr. */
    public void setPropertyMgr(String key, PropertyMgr mgr) {
        // The suffix keeps the history apart from any value stored under the plain key; the key
        // "run" stores its history under "runHistory".
        m_key = key + "History";
        m_mgr = mgr;
    }

    /** Never null. */
    public String getText() {
        return m_text.getText();
    }

    /** null reads as "". */
    public void setText(String text) {
        m_text.setText(text == null ? "" : text);
    }

    /** Selects the text, so typing replaces it. */
    public void setSelected() {
        m_text.selectAll();
    }

    public void requestFocus() {
        m_text.requestFocus();
    }

    public void addActionListener(ActionListener l) {
        m_listener = AWTEventMulticaster.add(m_listener, l);
    }

    private String[] getHistory() {
        String s = (m_mgr == null) ? null : m_mgr.getString(m_key);
        // An absent or empty value gives no entries; split drops trailing empty strings, so a
        // value ending in a newline adds no blank entry.
        return (s == null || s.length() == 0) ? new String[0] : s.split("\n");
    }

    /** Puts the current text at the top of the history and saves it through the PropertyMgr. */
    public void saveState() {
        // Blank or whitespace-only text is never saved, and surrounding spaces are trimmed, so " a
        // " and "a" count as the same entry.
        String text = getText().trim();
        if (m_mgr == null || text.length() == 0)
            return;
        String[] history = getHistory();
        StringBuffer s = new StringBuffer(text);
        // n counts the lines written, starting at 1 for the new text; an old entry equal to the
        // text is skipped, so it moves to the top instead of appearing twice: history b, a, c with
        // text a gives "a\nb\nc".
        for (int i = 0, n = 1; i < history.length && n < MAX_HISTORY; i++) {
            if (!history[i].equals(text)) {
                s.append('\n').append(history[i]);
                n++;
            }
        }
        // Stored as one newline-joined string; getHistory splits it back the same way.
        m_mgr.set(m_key, s.toString());
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == m_text) {
                // The field's own event is replaced by one whose source is the combo box and whose
                // command is the current text, so listeners never see the inner TextField.
                if (m_listener != null)
                    m_listener.actionPerformed(new ActionEvent(VTComboBox.this,
                        ActionEvent.ACTION_PERFORMED, getText()));
            } else if (object == m_historyButton) {
                // Old items are dropped first, or each click would add the history again below the
                // previous copy.
                m_menu.removeAll();
                String[] history = getHistory();
                for (int i = 0; i < history.length; i++) {
                    MenuItem item = new MenuItem(history[i]);
                    item.addActionListener(this);
                    m_menu.add(item);
                }
                // Shown at the button's bottom edge, relative to the button, so the menu drops
                // just below it.
                m_menu.show(m_historyButton, 0, m_historyButton.getSize().height);
            } else if (object instanceof MenuItem) {
                // Any other source is one of the menu items built above; only the text changes,
                // and no ActionEvent is sent to the listeners.
                setText(((MenuItem) object).getLabel());
            }
        }
    }
}
