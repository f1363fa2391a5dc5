/*
 * Holds the rule list the event database checks and lets the user edit it. The single instance
 * builds the list with null at index 0, then the deadlock, unguarded, Rule.OBJECTS and Rule.HELD
 * rules. It lays out one row per rule, loads the saved settings from the rule file and hands the
 * list to the event database. show copies each Rule into its row. OK checks every row before
 * changing any rule, then writes all of them, saves the file and hands the list over again, so a
 * rejected entry leaves the rules as they were.
 */
import com.dec.vt.lib.Rule;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Vector;

/**
 * The rule setup (modal, a singleton): each rule on or off, with its parameters, kept in the
 * rule file ~/.vtrules, one line a rule: "name on|off [type number]". getRules is indexed by
 * EventData.m_violatedRule; 0 means no rule.
 */
public class RuleSetupDialog extends Dialog
{
    /** The object types ChoiceObjectType offers, all of them and locks only. */
    static final int[] TYPES = {0, 18, 19, 20, 21, 22}, LOCK_TYPES = {0, 18, 22};

    /**
     * Created on first use by getInstance; the constructor is private.
     */
    private static RuleSetupDialog m_instance;
    protected Vector m_rules = new Vector();
    /**
     * The deadlock and unguarded rules are kept in fields as well as in the list, so needLogFile
     * and the unguarded accessors can read them directly.
     */
    protected Rule m_deadlock = new Rule(Rule.DEADLOCK, -1, false);
    protected Rule m_unguarded = new Rule(Rule.UNGUARDED, -1, false);
    /**
     * These arrays are indexed like m_rules, and slot 0 is never used. m_types, m_numbers and
     * m_numberLabels stay null for rules without a number.
     */
    Checkbox[] m_checkboxes;
    ChoiceObjectType[] m_types;
    TextField[] m_numbers;
    Label[] m_numberLabels;
    Button okButton = new Button("OK");
    Button cancelButton = new Button("Cancel");

    class SymWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
            setVisible(false);
        }
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if (object == okButton)
                okButton_Action(event);
            else if (object == cancelButton)
                setVisible(false);
        }
    }

    private RuleSetupDialog()
    {
        super(ControlPanel.getFrame(), "Rules", true);
        setFont(Util.getDefaultFont());
        setBackground(ColorDatabase.getBackground());
        setLayout(new GridBagLayout());
        // The null placeholder keeps index 0 meaning no rule, which is why every loop over the
        // rules starts at 1.
        m_rules.addElement(null);
        m_rules.addElement(m_deadlock);
        m_rules.addElement(m_unguarded);
        m_rules.addElement(new Rule(Rule.OBJECTS, 0, true));
        m_rules.addElement(new Rule(Rule.HELD, 0, true));

        int n = m_rules.size();
        m_checkboxes = new Checkbox[n];
        m_types = new ChoiceObjectType[n];
        m_numbers = new TextField[n];
        m_numberLabels = new Label[n];
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 10, 4, 10);
        for (int i = 1; i < n; i++) {
            Rule r = (Rule) m_rules.elementAt(i);
            c.gridy = i;
            c.gridx = 0;
            add(m_checkboxes[i] = new Checkbox(StaticMethodsForRuleText.getRuleName(r)), c);
            if (r.m_hasNumber) {
                c.gridx++;
                // The constructor argument is true only for the HELD rule.
                add(m_types[i] = new ChoiceObjectType(r.m_name.equals(Rule.HELD)), c);
                c.gridx++;
                add(m_numberLabels[i] = new Label(r.m_name.equals(Rule.HELD) ? "Milliseconds:" : "At most:"), c);
                c.gridx++;
                add(m_numbers[i] = new TextField(6), c);
            }
        }
        c.gridy = n;
        c.gridx = 0;
        c.gridwidth = 4;
        c.anchor = GridBagConstraints.CENTER;
        add(new ButtonPanel(okButton, cancelButton), c);

        addWindowListener(new SymWindow());
        SymAction lSymAction = new SymAction();
        okButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
        pack();

        // Runs after the rows exist, so the rules file overrides the built-in defaults before the
        // list is first handed to the event database.
        readRules();
        cacheDataProtectionState();
    }

    public static RuleSetupDialog getInstance()
    {
        if (m_instance == null)
            m_instance = new RuleSetupDialog();
        return m_instance;
    }

    /** Shows the rules as they are; OK takes the changes, Cancel leaves them. */
    public void show()
    {
        for (int i = 1; i < m_rules.size(); i++) {
            Rule r = (Rule) m_rules.elementAt(i);
            m_checkboxes[i].setState(r.m_enabled);
            if (r.m_hasNumber) {
                m_types[i].setValue(r.m_objectType);
                // A negative number shows as an empty field.
                m_numbers[i].setText(r.m_number < 0 ? "" : Long.toString(r.m_number));
            }
        }
        FrameView.autoPosition(this);
        super.show();
    }

    /** An enabled rule needs its number (ReqTemplateParam); numbers are whole and not negative. */
    void okButton_Action(ActionEvent event)
    {
        // Numbers are parsed into this temporary array first, and the rules change only after
        // every row passes. Any early return therefore leaves the rules untouched.
        long[] numbers = new long[m_rules.size()];
        for (int i = 1; i < numbers.length; i++) {
            numbers[i] = -1;
            String text = m_numbers[i] == null ? "" : m_numbers[i].getText().trim();
            // An empty field is an error only for an enabled rule that has a number; a disabled
            // rule keeps -1.
            if (text.length() == 0 && m_numbers[i] != null && m_checkboxes[i].getState()) {
                String label = m_numberLabels[i].getText();
                MessageHandler.getInstance().handleMessage(this, new Message(0, "ReqTemplateParam",
                    label.substring(0, label.length() - 1) + " (" + m_checkboxes[i].getLabel() + ")"));
                return;
            }
            try {
                // A negative value such as "-5" is sent to the same NotInteger message as text
                // that does not parse.
                if (text.length() > 0 && (numbers[i] = Long.parseLong(text)) < 0)
                    throw new NumberFormatException();
            } catch (NumberFormatException e) {
                MessageHandler.getInstance().handleMessage(this, new Message(0, "NotInteger", text));
                return;
            }
        }
        for (int i = 1; i < numbers.length; i++) {
            Rule r = (Rule) m_rules.elementAt(i);
            r.m_enabled = m_checkboxes[i].getState();
            if (r.m_hasNumber) {
                r.m_objectType = m_types[i].getObjectType();
                r.m_number = numbers[i];
            }
        }
        writeRules();
        cacheDataProtectionState();
        setVisible(false);
    }

    private static File ruleFile()
    {
        // The file lives in the directory named by the user.home system property.
        return new File(System.getProperty("user.home"), ".vtrules");
    }

    /** Reads the rule file, when there is one, up to a bad line (RuleFileError). */
    void readRules()
    {
        File file = ruleFile();
        int n = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            // n counts every line, including blank and comment lines, so the error message gives
            // the file's own line number.
            for (String line; (line = in.readLine()) != null; ) {
                n++;
                String[] f = line.trim().split("\\s+");
                // Splitting an empty trimmed line gives one empty field, so blank lines are
                // skipped here.
                if (f[0].length() == 0 || f[0].startsWith("#"))
                    continue;
                Rule r = null;
                for (int i = 1; i < m_rules.size(); i++)
                    if (((Rule) m_rules.elementAt(i)).m_name.equals(f[0]))
                        r = (Rule) m_rules.elementAt(i);
                // "on" and "off" are case-sensitive. A rule without a number needs exactly 2
                // fields and one with a number needs 4, for example "name on 18 5".
                boolean on = f.length > 1 && f[1].equals("on");
                if (r == null || f.length != (r.m_hasNumber ? 4 : 2) || !on && !f[1].equals("off"))
                    throw new NumberFormatException();
                if (r.m_hasNumber) {
                    int type = Integer.parseInt(f[2]);
                    long number = Long.parseLong(f[3]);
                    // TYPES and LOCK_TYPES must stay sorted ascending for the binary search. An
                    // enabled rule needs a number of 0 or more, while a disabled one may also hold
                    // -1.
                    if (Arrays.binarySearch(r.m_name.equals(Rule.HELD) ? LOCK_TYPES : TYPES, type) < 0
                            || number < (on ? 0 : -1))
                        throw new NumberFormatException();
                    r.m_objectType = type;
                    r.m_number = number;
                }
                // Rules read before a bad line keep their new settings, and the exception stops
                // reading at that line.
                r.m_enabled = on;
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            MessageHandler.getInstance().handleMessage(ControlPanel.getFrame(),
                new Message(0, "CantReadFile", file.getPath()), e);
        } catch (NumberFormatException e) {
            MessageHandler.getInstance().handleMessage(ControlPanel.getFrame(),
                new Message(0, "RuleFileError", file.getPath(), Integer.toString(n),
                    "\n\nA line is: rule on|off, and for " + Rule.OBJECTS + " and " + Rule.HELD
                    + " an object type and a number."));
        }
    }

    void writeRules()
    {
        File file = ruleFile();
        // Rewrites the whole file with one line per rule, skipping slot 0, in the format readRules
        // accepts.
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            for (int i = 1; i < m_rules.size(); i++) {
                Rule r = (Rule) m_rules.elementAt(i);
                out.println(r.m_name + (r.m_enabled ? " on" : " off")
                    + (r.m_hasNumber ? " " + r.m_objectType + " " + r.m_number : ""));
            }
        } catch (IOException e) {
            MessageHandler.getInstance().handleMessage(this, new Message(0, "CantWriteFile", file.getPath()), e);
        }
    }

    public Vector getRules() { return m_rules; }

    /**
     * Only the Rule object is changed; the event database receives the list again at the next
     * cacheDataProtectionState or validateRulesByTable call.
     */
    public void enableUnguardedDataRule(boolean on) { m_unguarded.m_enabled = on; }

    /** Hands the rules, with the unguarded-data rule's state, to the event database. */
    public void cacheDataProtectionState()
    {
        // The count RuleSet returns is ignored here; validateRulesByTable returns it.
        ProgramModel.getEventDB().RuleSet(m_rules);
    }

    public boolean unguardedDataIsOn() { return m_unguarded.m_enabled; }

    /** The Run dialog's default for its Detailed (unguarded data) choice. */
    public boolean dataProtectRunDefault() { return m_unguarded.m_enabled; }

    /**
     * How many enabled rules cannot apply to the program set in the EventDB; the rules are handed
     * to it as they are.
     */
    public int validateRulesByTable()
    {
        return ProgramModel.getEventDB().RuleSet(m_rules);
    }

    /** Deadlocks and unguarded data may not come again in a rerun: a live run keeps a trace file. */
    public boolean needLogFile()
    {
        return m_deadlock.m_enabled || m_unguarded.m_enabled;
    }
}
