/*
 * Lists a directory's contents in an AWT dialog and returns the path the user picks, or null when
 * the dialog is closed or cancelled. displayDialog sets the filter and resets the result, lists
 * the starting directory, then shows the dialog; for a modal dialog setVisible returns only after
 * choose() or a cancel hides it. showDirectory rebuilds the list and field for each directory
 * entered, and SymAction decides for each action whether to enter a directory or choose a path.
 * The mode and the executables flag are read at every listing, so they can change between calls.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Chooses a program or a directory. The list shows the directory's subdirectories (ending in
 * "/") and, unless DIRS_ONLY, its files that match the filter, executables only when asked.
 * Double-clicking a directory opens it; double-clicking a file, or OK, chooses the path in the
 * field (in DIRS_ONLY mode, the directory).
 */
public class VTUnixDirectoryDialog extends Dialog
{
    public static final int FILES = 0;
    public static final int DIRS_ONLY = 1;

    /**
     * FILES or DIRS_ONLY; any value other than DIRS_ONLY behaves as FILES.
     */
    protected int m_mode;
    protected boolean m_onlyExecutables;
    /**
     * The directory of the last choice, or the chosen directory itself; "" until something is
     * chosen, and a cancel leaves it unchanged.
     */
    protected String m_directory = "";
    /**
     * The directory now listed, always absolute and normalized; the "../" entry and relative list
     * names are resolved against it.
     */
    private File m_dir;
    private PathMatcher m_filter;
    /**
     * Reset to null at each displayDialog, so a cancel after an earlier choice still returns null.
     */
    private String m_result;

    TextField pathField = new TextField(40);
    List fileList = new List(14);
    Button okButton = new Button("OK");
    Button cancelButton = new Button("Cancel");

    public VTUnixDirectoryDialog(String title, Frame parent, boolean modal, int mode)
    {
        super(parent, title, modal);
        m_mode = mode;
        setFont(Util.getDefaultFont());
        setLayout(new BorderLayout(5, 5));
        add("North", pathField);
        add("Center", fileList);
        add("South", new ButtonPanel(okButton, cancelButton));
        SymAction lSymAction = new SymAction();
        pathField.addActionListener(lSymAction);
        fileList.addActionListener(lSymAction);
        okButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
        fileList.addItemListener(new SymItem());
        // Closing the window hides it without setting m_result, so it counts as a cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                setVisible(false);
            }
        });
        pack();
    }

    public void setOnlyExecutables(boolean only) { m_onlyExecutables = only; }

    /**
     * The chosen path, or null when cancelled.
     */
    public String displayDialog(String title, String file, String filter)
    {
        setTitle(title);
        return displayDialog(file, filter);
    }

    /** Starts in file's directory (or in file, a directory); modal. */
    public String displayDialog(String file, String filter)
    {
        // The filter is a glob on bare file names: "*.c" lists a.c and b.c and hides a.h;
        // directories are always listed whatever the filter says.
        m_filter = FileSystems.getDefault().getPathMatcher("glob:" + filter);
        m_result = null;
        // A null or empty file starts in the process's current directory.
        File f = new File(file == null || file.length() == 0 ? System.getProperty("user.dir") : file);
        if (f.isDirectory())
            showDirectory(f);
        else {
            // A file, or a path that does not exist, lists its parent directory and keeps the full
            // path in the field; showDirectory then climbs further if the parent is missing too.
            showDirectory(f.getAbsoluteFile().getParentFile());
            pathField.setText(f.getAbsolutePath());
        }
        // Modal dialogs block here until hidden, so m_result holds the outcome; a non-modal dialog
        // returns at once, with null.
        setVisible(true);
        return m_result;
    }

    public String getDirectory() { return m_directory; }

    private void showDirectory(File dir)
    {
        // Climbs to the nearest directory that exists; if none does, the listing starts at the
        // root.
        while (dir != null && !dir.isDirectory())
            dir = dir.getParentFile();
        // Normalizing collapses ".." parts, so /a/b/.. shows as /a and entering "../" repeatedly
        // does not lengthen the path.
        m_dir = (dir == null) ? new File("/") : dir.toPath().toAbsolutePath().normalize().toFile();
        pathField.setText(m_dir.getPath());
        fileList.removeAll();
        // Only the root has no parent, so only it lists no "../".
        if (m_dir.getParent() != null)
            fileList.add("../");
        String[] names = m_dir.list();
        // list() gives null for a directory that cannot be read, which leaves just "../" in the
        // list.
        if (names == null)
            return;
        // One sort serves both passes, so subdirectories come first and then files, each group in
        // name order.
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++)
            if (new File(m_dir, names[i]).isDirectory())
                fileList.add(names[i] + "/");
        // DIRS_ONLY stops this loop before its first step, so only subdirectories appear.
        for (int i = 0; m_mode != DIRS_ONLY && i < names.length; i++) {
            File f = new File(m_dir, names[i]);
            // The glob is matched against the bare name, not the full path, so "*.c" works in any
            // directory; canExecute is checked only when setOnlyExecutables(true) was called.
            if (f.isFile() && m_filter.matches(Paths.get(names[i])) && (!m_onlyExecutables || f.canExecute()))
                fileList.add(names[i]);
        }
    }

    private void choose(File f)
    {
        m_result = f.getPath();
        // A chosen file's directory is its parent, a chosen directory is its own; made absolute
        // first so a relative file name still has a parent.
        m_directory = (f.isDirectory() ? f : f.getAbsoluteFile().getParentFile()).getPath();
        setVisible(false);
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if (object == cancelButton) {
                setVisible(false);
                return;
            }
            // The field's text is the target for Enter and OK; a list double-click replaces it
            // with the selected entry.
            File f = new File(pathField.getText().trim());
            if (object == fileList) {
                String name = fileList.getSelectedItem();
                // "../" goes up from the listed directory; any other entry, a subdirectory with
                // its trailing "/" or a file, is taken inside m_dir.
                f = name.equals("../") ? m_dir.getParentFile() : new File(m_dir, name);
            }
            // A directory is entered, except on OK in DIRS_ONLY mode, where it is chosen; a file
            // is chosen only outside DIRS_ONLY; a path that does not exist does nothing and the
            // dialog stays. So in DIRS_ONLY, Enter or a double-click opens a directory and only OK
            // picks it.
            if (f.isDirectory() && (object != okButton || m_mode != DIRS_ONLY))
                showDirectory(f);
            else if (f.isDirectory() || f.isFile() && m_mode != DIRS_ONLY)
                choose(f);
        }
    }

    class SymItem implements ItemListener
    {
        public void itemStateChanged(ItemEvent event)
        {
            String name = fileList.getSelectedItem();
            // getSelectedItem is null when the selection is cleared; otherwise the field follows a
            // single click, so OK then acts on the clicked entry.
            if (name != null)
                pathField.setText(name.equals("../") ? m_dir.getParent() : new File(m_dir, name).getPath());
        }
    }
}
