/*
 * Keeps a single save dialog, created on first use over the control panel frame, that asks for the
 * trace file and has the event database open it for output.
 */
import com.dec.vt.lib.VTException;

import java.awt.FileDialog;
import java.io.File;

/**
 * Asks for the trace file a live run is recorded to, and opens it.
 */
public class LogDialog extends FileDialog
{
    private static LogDialog m_instance;

    private LogDialog()
    {
        super(ControlPanel.getFrame(), "Trace File", FileDialog.SAVE);
    }

    public static LogDialog getInstance()
    {
        if (m_instance == null)
            m_instance = new LogDialog();
        return m_instance;
    }

    /**
     * Asks for a file name and opens it for the EventDB to write: 1 when it is open, 0 when it
     * cannot be written (ask again), -1 when the user cancels.
     */
    public int getFilenameAndOpen()
    {
        // Not chosen in the options: a rule asks for the file.
        if (LogFile.getInstance().getState() == 0)
            MessageHandler.getInstance().handleMessage(getOwner(), new Message(1, "NeedLogForRule"));
        setVisible(true);
        // Cancel leaves getFile null. The dialog is modal, so setVisible returns only once the
        // user has chosen or cancelled.
        if (getFile() == null)
            return -1;
        String file = new File(getDirectory(), getFile()).getPath();
        try {
            ProgramModel.getEventDB().OutputFileOpen(file);
        } catch (VTException e) {
            MessageHandler.getInstance().handleMessage(getOwner(), new Message(0, "CantWriteFile", file), e);
            // The error is shown first, and 0 then lets the caller offer the dialog again.
            return 0;
        }
        return 1;
    }
}
