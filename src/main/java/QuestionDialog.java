/*
 * Asks a question in an application-modal dialog and records which button ended it. The
 * constructor lays out the icon on the left, one label per text line in the centre and the buttons
 * at the bottom, then sizes and positions the dialog. The caller shows it; because the dialog is
 * modal, that call returns once a button or the close box hides it, and getAnswer then gives the
 * result. Help opens the help entry for m_helpId and leaves the dialog open.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal question: an optional icon, lines of text, a row of answer buttons and Help when a help
 * id is given. getAnswer is the index of the pressed button; it stays defaultIndex while none has
 * been pressed, and is -1 after the window is closed.
 */
public class QuestionDialog extends Dialog {
    private int m_answer;
    private long m_helpId;
    /**
     * Indexed like the buttons argument, so a null entry leaves a null slot and later buttons keep
     * their original index as the answer. For {"Yes", null, "No"}, pressing No answers 2.
     */
    private Button[] m_buttons;
    private Button helpButton = new Button("Help");

    /** buttons may hold null entries, which get no button. */
    public QuestionDialog(Frame owner, String title, final Image icon, String[] lines,
                          String[] buttons, int defaultIndex, long helpId) {
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        m_answer = defaultIndex;
        m_helpId = helpId;
        setFont(Util.getDefaultFont());
        setBackground(ColorDatabase.getBackground());
        setLayout(new BorderLayout(10, 10));

        if (icon != null) {
            // The canvas is the image's size plus a 10-pixel margin on each side, and the image is
            // drawn at that margin.
            add("West", new Canvas() {
                public Dimension getPreferredSize() {
                    return new Dimension(icon.getWidth(null) + 20, icon.getHeight(null) + 20);
                }
                public void paint(Graphics g) {
                    g.drawImage(icon, 10, 10, null);
                }
            });
        }
        // One row per text line, so the lines stack with equal heights.
        Panel text = new Panel(new GridLayout(lines.length, 1));
        for (int i = 0; i < lines.length; i++)
            text.add(new Label(lines[i]));
        add("Center", text);

        SymAction lSymAction = new SymAction();
        Panel buttonPanel = new Panel();
        m_buttons = new Button[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == null)
                continue;
            m_buttons[i] = new Button(buttons[i]);
            m_buttons[i].addActionListener(lSymAction);
            buttonPanel.add(m_buttons[i]);
        }
        // A help id of -1 means no Help button.
        if (helpId != -1) {
            helpButton.addActionListener(lSymAction);
            buttonPanel.add(helpButton);
        }
        add("South", buttonPanel);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                // -1 replaces the default, so the caller can tell a closed window from a chosen
                // answer.
                m_answer = -1;
                setVisible(false);
            }
        });
        pack();
        FrameView.autoPosition(this);
    }

    public int getAnswer() {
        return m_answer;
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == helpButton) {
                VTHelp.getInstance().display(m_helpId);
                return;
            }
            // Null slots never match the event source, so only real buttons set the answer.
            for (int i = 0; i < m_buttons.length; i++) {
                if (object == m_buttons[i])
                    m_answer = i;
            }
            // Hiding the dialog ends the caller's modal show call, so the caller can then read the
            // answer.
            setVisible(false);
        }
    }
}
