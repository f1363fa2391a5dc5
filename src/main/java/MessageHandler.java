/*
 * Turns a Message into text and shows it in a modal MessageDialog. show looks up the key in
 * MessageBundle and fills in the %s arguments. It then appends the bundle entry found by walking
 * the exception's class hierarchy, plus the exception's own message. The call blocks until the
 * dialog closes and returns whether the user cancelled.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Shows messages to the user in a modal dialog over the given component. Texts and help ids come
 * from MessageBundle; an exception adds the text of its "class <name>" entry and its message.
 */
public class MessageHandler {
    private static MessageHandler m_instance;
    private MessageBundle m_bundle;

    public MessageHandler(Locale locale) {
        m_bundle = (MessageBundle) ResourceBundle.getBundle("MessageBundle", locale);
        // Every new handler replaces the one getInstance returns.
        m_instance = this;
    }

    public static synchronized MessageHandler getInstance() {
        if (m_instance == null)
            new MessageHandler(Locale.getDefault());
        return m_instance;
    }

    public void handleMessage(Component parent, Message m) {
        show(parent, m, null, false);
    }

    public void handleMessage(Component parent, Message m, Throwable e) {
        show(parent, m, e, false);
    }

    /**
     * Shows the message with OK, and with Cancel when cancel is true. Returns true when the user
     * cancelled.
     */
    public boolean handleMessageCancel(Component parent, Message m, Throwable e, boolean cancel) {
        return show(parent, m, e, cancel);
    }

    private boolean show(Component parent, Message m, Throwable e, boolean cancel) {
        String text = m.m_text;
        // -1 means no help id, which keeps the Help button off the dialog.
        long helpId = -1;
        if (m.m_isKey) {
            text = format(m_bundle.getString(m.m_text), m.m_args);
            helpId = m_bundle.getHelpID(m.m_text);
        }
        // An exception passed in takes precedence over the one stored in the message.
        if (e == null)
            e = m.m_exception;
        if (e != null) {
            // The entry of the exception's class, or of its nearest superclass that has one.
            String exText = null;
            // The key is the class's toString, "class <name>". The walk stops at the first class
            // with an entry, so an exception whose own class has none takes its nearest
            // superclass's text.
            for (Class c = e.getClass(); c != null && exText == null; c = c.getSuperclass()) {
                if (m_bundle.containsKey(c.toString())) {
                    exText = m_bundle.getString(c.toString());
                    // The message's own help id takes precedence over the exception's.
                    if (helpId == -1)
                        helpId = m_bundle.getHelpID(c.toString());
                }
            }
            String detail = e.getMessage();
            // When there is neither an entry nor a message, toString supplies at least the class
            // name.
            if (detail == null && (exText == null || exText.length() == 0))
                detail = e.toString();
            // Joined with blank lines in this order: key text, exception entry, detail; empty
            // pieces are skipped.
            text = join(text, join(exText, detail));
        }
        Debug.out.println("Message: " + text);
        // Any severity other than 1 or 2 is shown as an error.
        String title = (m.m_severity == 1) ? "Warning" : (m.m_severity == 2) ? "Information" : "Error";
        MessageDialog d = new MessageDialog(windowOf(parent), title, (text == null) ? "" : text,
                                            cancel, helpId);
        FrameView.autoPosition(d, parent);
        d.setVisible(true);
        // setVisible on a modal dialog blocks, so m_cancelled is settled by this point.
        return d.m_cancelled;
    }

    /** Puts the arguments in place of the %s marks, in order. */
    private static String format(String text, String[] args) {
        // Example: "File %s not found in %s" with a.txt and /tmp gives "File a.txt not found in
        // /tmp". The search resumes after the inserted text, so a %s inside an argument is left
        // alone. Extra arguments are dropped, and unmatched %s marks remain.
        int from = 0;
        for (int i = 0; i < args.length; i++) {
            int at = text.indexOf("%s", from);
            if (at < 0)
                break;
            text = text.substring(0, at) + args[i] + text.substring(at + 2);
            from = at + String.valueOf(args[i]).length();
        }
        return text;
    }

    private static String join(String a, String b) {
        if (a == null || a.length() == 0)
            return b;
        if (b == null || b.length() == 0)
            return a;
        return a + "\n\n" + b;
    }

    private static Window windowOf(Component c) {
        // Returns null when the component is null or inside no window; the dialog then has no
        // owner.
        while (c != null && !(c instanceof Window))
            c = c.getParent();
        return (Window) c;
    }

    /**
     * The message box: the text, OK, Cancel when asked for, and Help when the message has a help
     * id. Closing the window counts as Cancel.
     */
    static class MessageDialog extends Dialog {
        boolean m_cancelled;
        long m_helpId;
        Button okButton = new Button("OK");
        Button cancelButton = new Button("Cancel");
        Button helpButton = new Button("Help");

        MessageDialog(Window owner, String title, String text, boolean cancel, long helpId) {
            super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
            m_helpId = helpId;
            setFont(Util.getDefaultFont());
            setBackground(ColorDatabase.getBackground());
            setLayout(new BorderLayout(10, 10));

            // Estimates wrapped rows: each line counts one row plus one for every full 50
            // characters, so a 120-character line counts 3. The area shows at most 12 rows and
            // scrolls beyond that.
            int rows = 0;
            String[] lines = text.split("\n", -1);
            for (int i = 0; i < lines.length; i++)
                rows += 1 + lines[i].length() / 50;
            TextArea area = new TextArea(text, Math.min(rows, 12), 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
            area.setEditable(false);
            add("Center", area);

            Panel buttons = new Panel();
            buttons.add(okButton);
            if (cancel)
                buttons.add(cancelButton);
            if (helpId != -1)
                buttons.add(helpButton);
            add("South", buttons);

            SymAction lSymAction = new SymAction();
            okButton.addActionListener(lSymAction);
            cancelButton.addActionListener(lSymAction);
            helpButton.addActionListener(lSymAction);
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent event) {
                    m_cancelled = true;
                    dispose();
                }
            });
            pack();
        }

        class SymAction implements ActionListener {
            public void actionPerformed(ActionEvent event) {
                Object object = event.getSource();
                if (object == helpButton) {
                    // Help leaves the dialog open.
                    VTHelp.getInstance().display(m_helpId);
                    return;
                }
                // OK sets false and Cancel sets true; the dialog then closes and show returns.
                m_cancelled = (object == cancelButton);
                dispose();
            }
        }
    }
}
